package com.alivc.live.base;

import com.alivc.log.AlivcLogLevel;

/**
 * Lifecycle contract shared by the SDK components; release ends the instance.
 */
public interface IAlivcBase {
    /**
     * 启动SDK
     */
    public void resume();

    /**
     * 暂停SDK
     */
    public void pause();

    /**
     * 释放实例
     */
    public void release();

    /**
     * // SDK Log日志打印开关
     * @param enable
     */
    public void setLogEnable(boolean enable);

    /**
     * 配置Log等级
     * @param level
     */
    public void setLogLevel(AlivcLogLevel level);

}
