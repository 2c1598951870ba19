/*
 * Mutable holder of beauty-filter strengths, each a public int preset to a default, for example 70
 * for beautyWhite.
 */
package com.alivc.live.room.model;

/**
 *美颜参数
 */
public class AlivcBeautyParams {

    public int beautyWhite = 70;
    public int beautyBuffing = 40;
    public int beautyRuddy = 40;
    public int beautyCheekPink = 15;
    public int beautySlimFace = 40;
    public int beautyShortenFace = 50;
    public int beautyBigEye = 30;
}
