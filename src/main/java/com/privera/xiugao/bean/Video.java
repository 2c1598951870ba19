/*
 * Minimal video reference: an id string and a title string.
 */
package com.privera.xiugao.bean;

public class Video {
    public String video_id;
    public String video_title;
}
