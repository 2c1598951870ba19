package com.privera.xiugao.bean;

/**
 * 混音配置
 */

public class AudioSettingInfo {
    //是否使用该音频
    public boolean isSet;
    //本地路径
    public String filePath;
    //第一层音量
    public int volFirst;
    //第二层音量
    public int volSecond;
}
