/*
 * Pairs two scaling modes with the integer codes 0 and 1.
 */
package com.alivc.live.room.model;

public enum AlivcLiveScalingMode {
    /**
     视频画面（宽或者高）至少一边缩放至窗口大小;
     视频流内容完全展示
     */
    AlivcLiveScalingModeAspectFit(0),
    /**
     视频画面（宽或者高）至少一边缩放至窗口大小;
     视频流内容可能被裁减
     */
    AlivcLiveScalingModeAspectFitWithCropping(1);

    private int mode;

    AlivcLiveScalingMode(int mode) {
        this.mode = mode;
    }

    /**
     * Returns the fixed code given at construction, 0 for AspectFit and 1 for
     * AspectFitWithCropping.
     */
    public int getScalingMode(){
        return mode;
    }
}
