// Stands in for the Aliyun live push SDK's built-in beauty filter TaoBeautyFilter (not served by any
// registry). There is no GL context here to draw in, so frames pass through unchanged.
package com.alivc.live.filter;

import com.alivc.component.custom.AlivcLivePushCustomFilter;

/**
 * Built-in beauty filter: smooths, whitens and reshapes faces in each frame.
 */
public class TaoBeautyFilter implements AlivcLivePushCustomFilter {

    @Override
    public void customFilterCreate() {
    }

    @Override
    public void customFilterUpdateParam(float beautyLevel, float cheekThin, float cheekV, float cheekNarrow,
                                        float cheekShort, float beautyWhite, float beautyBuffing) {
    }

    /**
     * Hands back the input texture, as the filter does when beauty is off.
     */
    @Override
    public int customFilterProcess(int inputTexture, int textureWidth, int textureHeight, long extra) {
        return inputTexture;
    }

    @Override
    public void customFilterDestroy() {
    }

    @Override
    public void customFilterSwitch(boolean on) {
    }
}
