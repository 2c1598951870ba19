/*
 * Selects server hosts for live and IM traffic by deployment region. Each constant carries a rank
 * and a region tag. getIMHost and getLvbHost branch on the rank, and the user-defined constant
 * returns whatever hosts were stored through its setters.
 */
package com.alivc.live.base;

public enum AlivcLiveEnvironment {
    /**
     * 上海
     */
    ENV_SHANGHAI(0, "sh"),

    /**
     * 新加坡
     */
    ENV_SINGAPORE(1, "sig"),

    /**
     * Daily地址
     */
    ENV_DAILY(2, "daily"),

    /**
     * 预发
     */
    ENV_PRE(3, "pre"),

    /**
     * 用户自己定义环境
     * 需要对setIMHost和setLvbHost赋值才可顺利跑通流程
     */
    ENV_USERDEFINE(4, "udf");

    private AlivcLiveEnvironment(int rank, String region) {
        mEnvRank = rank;
        mEnvRegion = region;
    }

    private int mEnvRank;
    private String mEnvRegion;
    private String mIMHost;
    private String mLvbHost;

    /**
     * Shared by all constants; it only switches the Shanghai live host between HTTPS and plain
     * HTTP.
     */
    private static boolean sUseSSL = true;

    public String getIMHost() {
        // Ranks 1 to 4 pick Singapore, daily, pre-release or the user-set host; any other rank,
        // that is Shanghai at 0, falls through to the default.
        if (mEnvRank == 1) {
            return ENV_SIG_IMHOST;
        }
        if (mEnvRank == 2) {
            return ENV_DAILY_IMHOST;
        }

        if (mEnvRank == 3) {
            return ENV_PRE_IMHOST;
        }

        if (mEnvRank == 4) {
            // Null until setIMHost has been called on this constant.
            return mIMHost;
        }

        return ENV_SH_IMHOST;
    }

    public static void setUseSSL(boolean use) {
        sUseSSL = use;
    }

    public String getLvbHost() {

        if (mEnvRank == 1) {
            return ENV_SIG_HOST;
        }

        if (mEnvRank == 2) {
            return ENV_DAILY_HOST;
        }

        if (mEnvRank == 3) {
            return ENV_PRE_HOST;
        }

        if (mEnvRank == 4) {
            return mLvbHost;
        }

        return sUseSSL ? ENV_SH_LVB_HOST : ENV_SH_LVB_HOST_HTTP;
    }

    @SuppressWarnings("unused")
    public AlivcLiveEnvironment setIMHost(String host) {
        mIMHost = host;
        return this;
    }

    @SuppressWarnings("unused")
    public AlivcLiveEnvironment setLvbHost(String host) {
        mLvbHost = host;
        return this;
    }


    public String getRegion() {
        return mEnvRegion;
    }


    private static final String ENV_DAILY_HOST = "http://203.0.113.10";  //Daily
    private static final String ENV_PRE_HOST = "http://203.0.113.11"; //预发
    private static final String ENV_SH_LVB_HOST = "https://live.aliyuncs.com"; //上海
    private static final String ENV_SIG_HOST = "https://live.ap-southeast-1.aliyuncs.com"; //新加坡
    private static final String ENV_SH_LVB_HOST_HTTP = "http://live.aliyuncs.com"; //上海


    private static final String ENV_SH_IMHOST = "tcp://mqtt-sh.example"; //上海
    private static final String ENV_SIG_IMHOST = "tcp://mqtt-sg.example"; //新加坡
    private static final String ENV_DAILY_IMHOST = "tcp://mqtt-test.example"; //Daily
    private static final String ENV_PRE_IMHOST = "tcp://mqtt-test.example"; //预发

}
