/*
 * Lists the server regions; custom IM and Lvb hosts live on the enum constant itself, so a value
 * set once is seen everywhere that constant is used.
 */
package com.alivc.live.room.interactive.config;

public enum AlivcLiveRegion {

    REGION_SHANGHAI(0), REGION_SINGAPORE(1),REGION_USERDEFINE(2);

    private int mRank;
    private String mIMHost;
    private String mLvbHost;

    AlivcLiveRegion(int rank) {
        mRank = rank;
    }

    public String getUserDefineIMHost(){
        return mIMHost;
    }

    public String getUserDefineLvbHost(){
        return mLvbHost;
    }

    /**
     * Accepted only for rank 2 (REGION_USERDEFINE); the fixed regions ignore it and their hosts
     * stay null.
     */
    public void setUserDefineIMHost(String host){
        if(2 == mRank)
            mIMHost = host;
    }

    public void setUserDefineLvbHost(String host){
        if(2 == mRank)
            mLvbHost = host;
    }
}
