/*
 * Describes one video entry: its address, poster, counts and the viewer's like and follow flags,
 * and lets Android pass it between components as a Parcelable. The protected constructor reads
 * twelve values in the same order that writeToParcel writes them, and CREATOR rebuilds instances
 * from a parcel.
 */
package com.privera.xiugao.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoInfo implements Parcelable {

    /**
     * id: ‘视频ID’，
     video_url: '视频地址',
     profile_photo: '用户头像地址',
     video_title: '视频标题',
     zan：'点攒次数',
     is_zan：'是否赞（1-赞，0-未赞）',
     is_focus：'是否关注（1-关注，0-未关注）',
     is_show：'是否显示关注按钮（1-显示，0-不显示）',
     comment_url：'评论地址',
     nickname: '昵称'，
     member_id：'用户ID'，
     comment：’评论数量‘
     */
    public StsToken token;
    public String id;
    public String video_url;
    public String profile_photo;
    public String video_title;
    /**
     * The like count here and comment below are kept as text; nothing in this class parses them as
     * numbers.
     */
    public String zan;
    /**
     * These three flags are plain ints, so any value other than the 1 and 0 listed above is stored
     * unchanged.
     */
    public int is_zan;
    public int is_focus;
    public int is_show;
    public String comment_url;
    public String nickname;
    public String member_id;
    public String comment;

    /**
     * The fixed order is five strings (id to zan), then the three int flags, then four strings
     * (comment_url to comment). writeToParcel must produce exactly this sequence, or values land
     * in the wrong fields.
     */
    protected VideoInfo(Parcel in) {
        id = in.readString();
        video_url = in.readString();
        profile_photo = in.readString();
        video_title = in.readString();
        zan = in.readString();
        is_zan = in.readInt();
        is_focus = in.readInt();
        is_show = in.readInt();
        comment_url = in.readString();
        nickname = in.readString();
        member_id = in.readString();
        comment = in.readString();
    }

    /**
     * Mirrors the constructor value for value; the flags use writeInt so they come back as ints
     * and not as strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(video_url);
        dest.writeString(profile_photo);
        dest.writeString(video_title);
        dest.writeString(zan);
        dest.writeInt(is_zan);
        dest.writeInt(is_focus);
        dest.writeInt(is_show);
        dest.writeString(comment_url);
        dest.writeString(nickname);
        dest.writeString(member_id);
        dest.writeString(comment);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
