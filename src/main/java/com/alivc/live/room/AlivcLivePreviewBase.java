package com.alivc.live.room;

import com.alivc.live.room.config.ConfigCallback;

/**
 * （Abstract类）预览器，实现 {@link LivePreviewControl}
 */
public abstract class AlivcLivePreviewBase implements LivePreviewControl {

    /**
     * 初始化接口
     * 把初始化所需参数传入预览器
     *
     * @param configCallback 初始化所需的参数配置
     */
    public abstract void init(ConfigCallback configCallback);
}
