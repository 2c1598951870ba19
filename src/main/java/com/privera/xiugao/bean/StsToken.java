/*
 * Holds a status code and four strings for temporary access keys, and makes them Parcelable. The
 * int is written first, then the four strings, and the protected constructor reads them back in
 * that sequence.
 */
package com.privera.xiugao.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 阿里云用户信息
 */

public class StsToken implements Parcelable {
    public int StatusCode;
    public String AccessKeyId;
    public String AccessKeySecret;
    public String SecurityToken;
    public String Expiration;

    /**
     * Reading the int before the strings is required: a parcel has no field names, so any change
     * in order misreads every later value.
     */
    protected StsToken(Parcel in) {
        StatusCode = in.readInt();
        AccessKeyId = in.readString();
        AccessKeySecret = in.readString();
        SecurityToken = in.readString();
        Expiration = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(StatusCode);
        dest.writeString(AccessKeyId);
        dest.writeString(AccessKeySecret);
        dest.writeString(SecurityToken);
        dest.writeString(Expiration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StsToken> CREATOR = new Creator<StsToken>() {
        @Override
        public StsToken createFromParcel(Parcel in) {
            return new StsToken(in);
        }

        @Override
        public StsToken[] newArray(int size) {
            return new StsToken[size];
        }
    };
}
