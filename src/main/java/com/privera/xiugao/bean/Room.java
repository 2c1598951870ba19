/*
 * Holds one room entry as ten public string fields and lets Android pass it between components as
 * a Parcelable. writeToParcel writes the fields in declaration order, and the protected
 * constructor reads them back in the same order. CREATOR is the hook the platform calls to rebuild
 * single instances and arrays.
 */
package com.privera.xiugao.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Room implements Parcelable{

    /**
     *"AnchorId":"{被连麦人或PK对象ID}",
     "RoomId":"{房间号ID}",
     "AppId":"{应用ID}",
     "CreateTime":"{创建时间}"
     */
    public String AnchorId;
    public String RoomId;
    public String AppId;
    public String CreateTime;
    public String ForbidStream;
    public String hosts_id;
    public String cover;
    public String nickname;
    public String profile_photo;
    public String member_id;

    /**
     * Parcels carry no field names, so values are read purely by position. Reordering, adding or
     * removing a read here without the same change in writeToParcel shifts every later value into
     * the wrong field.
     */
    protected Room(Parcel in) {
        AnchorId = in.readString();
        RoomId = in.readString();
        AppId = in.readString();
        CreateTime = in.readString();
        ForbidStream = in.readString();
        hosts_id = in.readString();
        cover = in.readString();
        nickname = in.readString();
        profile_photo = in.readString();
        member_id = in.readString();
    }

    /**
     * All ten values go through writeString, so a null field is written as a null string and comes
     * back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(AnchorId);
        dest.writeString(RoomId);
        dest.writeString(AppId);
        dest.writeString(CreateTime);
        dest.writeString(ForbidStream);
        dest.writeString(hosts_id);
        dest.writeString(cover);
        dest.writeString(nickname);
        dest.writeString(profile_photo);
        dest.writeString(member_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Room> CREATOR = new Creator<Room>() {
        @Override
        public Room createFromParcel(Parcel in) {
            return new Room(in);
        }

        @Override
        public Room[] newArray(int size) {
            return new Room[size];
        }
    };
}
