// Stands in for the Aliyun live push SDK's AlivcLivePushStats (not served by any registry).
package com.alivc.live.pusher;

/**
 * States of an AlivcLivePusher: IDLE until init, INIT until preview, PREVIEWED while previewing,
 * PUSHED while pushing and PAUSED while a push is paused.
 */
public enum AlivcLivePushStats {
    IDLE,
    INIT,
    PREVIEWED,
    PUSHED,
    PAUSED
}
