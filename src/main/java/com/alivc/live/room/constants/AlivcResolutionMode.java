/*
 * Resolution choices from 180P to 720P, each with an index and a display label.
 */
package com.alivc.live.room.constants;

public enum  AlivcResolutionMode {

    RESOLUTION_180P(0,"180P"),RESOLUTION_240P(1,"240P"),RESOLUTION_360P(2,"360P"),RESOLUTION_480P(3,"480P"), RESOLUTION_540P(4,"540P"),RESOLUTION_720P(5,"720P");

    private int resolution;

    /**
     * Public label text such as "540P", read directly by callers.
     */
    public String mResolutionDesp;

    AlivcResolutionMode( int resolution, String resolutionDesp) {
        this.mResolutionDesp = resolutionDesp;
        this.resolution = resolution;
    }
}
