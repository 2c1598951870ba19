// Stands in for the Aliyun live push SDK's AlivcLivePushCustomFilter (not served by any registry).
package com.alivc.component.custom;

/**
 * A filter the pusher runs on each preview frame's texture, on its GL thread.
 */
public interface AlivcLivePushCustomFilter {

    void customFilterCreate();

    void customFilterUpdateParam(float beautyLevel, float cheekThin, float cheekV, float cheekNarrow,
                                 float cheekShort, float beautyWhite, float beautyBuffing);

    /**
     * Returns the texture holding the filtered frame.
     */
    int customFilterProcess(int inputTexture, int textureWidth, int textureHeight, long extra);

    void customFilterDestroy();

    void customFilterSwitch(boolean on);
}
