/*
 * Log levels whose int codes rise with severity from 0 to 3; getLevel is visible within the
 * package to AlivcLog.
 */
package com.alivc.log;

public enum AlivcLogLevel {
    AlivcLogLevelDebug(0),//调试信息
    AlivcLogLevelInfo(1),//关键流程信息
    AlivcLogLevelWarn(2),//警告信息
    AlivcLogLevelError(3);//错误信息

    private int level = 0;

    AlivcLogLevel(int level){
        this.level = level;
    }

    protected int getLevel(){
        return level;
    }
}
