// Stands in for the Aliyun live push SDK's built-in face detect TaoFaceFilter (not served by any
// registry). There are no camera frames here, so it never finds a face.
package com.alivc.live.detect;

import android.content.Context;

import com.alivc.component.custom.AlivcLivePushCustomDetect;

/**
 * Built-in face detect feeding the beauty filter's face reshaping.
 */
public class TaoFaceFilter implements AlivcLivePushCustomDetect {

    public TaoFaceFilter(Context context) {
    }

    @Override
    public void customDetectCreate() {
    }

    /**
     * Returns 0: no face found.
     */
    @Override
    public long customDetectProcess(long inputTexture, int textureWidth, int textureHeight, int textureFmt,
                                    int textureRotation, long mctxPtr) {
        return 0;
    }

    @Override
    public void customDetectDestroy() {
    }
}
