package com.privera.xiugao.bean;

/**
 * 是否真人认证
 */

public class IsHosts {
    //是否真人认证
    public int is_live;

}
