package com.alivc.live.room;

import com.alivc.component.custom.AlivcLivePushCustomDetect;
import com.alivc.component.custom.AlivcLivePushCustomFilter;
import com.alivc.live.room.model.AlivcBeautyParams;

/**
 * 美颜操作的抽象接口。
 */
public interface BeautyControl {
    /**
     * 设置美颜参数
     *
     * @param beautyParams 美颜参数
     */
    void setBeautyBeautyParams(AlivcBeautyParams beautyParams);

    /**
     * 美颜开关
     *
     * @param enable true开，false关。
     */
    void setBeautyOn(boolean enable);

    /**
     * 自定义检测模块
     *
     * @param detect 模块实现
     */
    void setCustomDetect(AlivcLivePushCustomDetect detect);

    /**
     * 自定义美颜模块
     *
     * @param filter 模块实现
     */
    void setCustomFilter(AlivcLivePushCustomFilter filter);

}
