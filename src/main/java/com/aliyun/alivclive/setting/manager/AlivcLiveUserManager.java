package com.aliyun.alivclive.setting.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.aliyun.alivclive.room.userlist.AlivcLiveUserInfo;
import com.google.gson.Gson;

/**
 * Holds the live room's current user and keeps it in SharedPreferences as JSON, so it survives a
 * restart until logout.
 */
public class AlivcLiveUserManager {

    private static final String PREFS_NAME = "alivc_live_user";
    private static final String KEY_USER_INFO = "user_info";

    private static AlivcLiveUserManager sInstance;

    private AlivcLiveUserInfo mUserInfo;

    /**
     * Lazy and synchronized, so concurrent first calls still share one instance.
     */
    public static synchronized AlivcLiveUserManager getInstance() {
        if (sInstance == null) {
            sInstance = new AlivcLiveUserManager();
        }
        return sInstance;
    }

    /**
     * Loads the saved user, if any.
     */
    public void init(Context context) {
        String json = prefs(context).getString(KEY_USER_INFO, null);
        // When nothing is saved, the held user is replaced with null.
        mUserInfo = json != null ? new Gson().fromJson(json, AlivcLiveUserInfo.class) : null;
    }

    public void setUserInfo(Context context, AlivcLiveUserInfo userInfo) {
        mUserInfo = userInfo;
        // The held copy changes at once. apply() writes the prefs in the background.
        prefs(context).edit().putString(KEY_USER_INFO, new Gson().toJson(userInfo)).apply();
    }

    /**
     * The held user; when none is held yet, the saved one is loaded first. Null if neither exists.
     */
    public AlivcLiveUserInfo getUserInfo(Context context) {
        // Loads only while nothing is held, so after logout every call reads the prefs again until
        // a user is set.
        if (mUserInfo == null) {
            init(context);
        }
        return mUserInfo;
    }

    /**
     * Forgets the user, both held and saved.
     */
    public void logout(Context context) {
        mUserInfo = null;
        prefs(context).edit().remove(KEY_USER_INFO).apply();
    }

    private SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the saved user readable only by this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
