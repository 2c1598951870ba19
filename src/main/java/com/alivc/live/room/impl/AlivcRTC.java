/*
 * Empty abstract class adding nothing to AlivcLivePreviewBase.
 */
package com.alivc.live.room.impl;

import com.alivc.live.room.AlivcLivePreviewBase;

public abstract class AlivcRTC  extends AlivcLivePreviewBase{
}
