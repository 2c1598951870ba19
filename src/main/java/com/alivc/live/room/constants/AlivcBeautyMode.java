/*
 * Beauty levels from none through professional plus custom CPU, GPU and combined variants, each
 * tagged with a code 0–5.
 */
package com.alivc.live.room.constants;

public enum  AlivcBeautyMode {

    BEAUTY_LEVEL_NONE(0),BEAUTY_LEVEL_STANDARD(1),BEAUTY_LEVEL_PROFESSIONAL(2),BEAUTY_LEVEL_CUSTOM_CPU(3),BEAUTY_LEVEL_CUSTOM_GPU(4),BEAUTY_LEVEL_CUSTOM_CPU_GPU(5);

    private int beautyMode;

    AlivcBeautyMode(int beautyMode) {
        this.beautyMode = beautyMode;
    }

}
