// Stands in for the Aliyun live push SDK's AlivcLivePushErrorListener (not served by any registry).
package com.alivc.live.pusher;

/**
 * Errors of the device (camera, microphone) and of the SDK itself.
 */
public interface AlivcLivePushErrorListener {

    void onSystemError(AlivcLivePusher pusher, AlivcLivePushError error);

    void onSDKError(AlivcLivePusher pusher, AlivcLivePushError error);
}
