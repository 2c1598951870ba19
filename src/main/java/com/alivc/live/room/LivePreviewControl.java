package com.alivc.live.room;

import com.alivc.live.base.IAlivcBase;

/**
 * 预览设置
 */
public interface LivePreviewControl extends IAlivcBase,BeautyControl,CameraControl,MuteControl {

}
