// Stands in for the Aliyun live push SDK's AlivcLivePushCustomDetect (not served by any registry).
package com.alivc.component.custom;

/**
 * A face detect the pusher runs on each preview frame before the filter.
 */
public interface AlivcLivePushCustomDetect {

    void customDetectCreate();

    /**
     * Returns the detection result handed on to the filter, 0 for none.
     */
    long customDetectProcess(long inputTexture, int textureWidth, int textureHeight, int textureFmt,
                             int textureRotation, long mctxPtr);

    void customDetectDestroy();
}
