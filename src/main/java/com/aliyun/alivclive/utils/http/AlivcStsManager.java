package com.aliyun.alivclive.utils.http;

import android.app.Activity;
import android.util.Log;

import com.aliyun.alivclive.room.userlist.AlivcLiveUserInfo;
import com.aliyun.alivclive.setting.manager.AlivcLiveUserManager;
import com.aliyun.svideo.base.utils.SignUtils;
import com.privera.xiugao.api.Api;
import com.privera.xiugao.bean.StsToken;
import com.privera.xiugao.utils.RxUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import rx.functions.Action1;

/**
 * Holds the STS credentials the live room signs its requests with, and fetches new ones from the
 * app backend when they are missing or about to expire.
 */
public class AlivcStsManager {

    private static final String TAG = "AlivcStsManager";

    /**
     * A token that expires within this time counts as expired, so it is not used up mid-request.
     */
    private static final long EXPIRE_MARGIN_MS = 5 * 60 * 1000;

    private static AlivcStsManager sInstance;

    private StsToken mStsToken;

    public static synchronized AlivcStsManager getInstance() {
        if (sInstance == null) {
            sInstance = new AlivcStsManager();
        }
        return sInstance;
    }

    /**
     * Starts a refresh when the held token is not valid. Does not wait for it.
     */
    public void checkSts(Activity activity) {
        // While the token is invalid, each call starts another fetch; a fetch already running is
        // not joined.
        if (!isValid()) {
            AlivcLiveUserInfo userInfo = AlivcLiveUserManager.getInstance().getUserInfo(activity);
            // userId may be null when no user is held; it is only logged.
            refreshStsToken(userInfo != null ? userInfo.getUserId() : null);
        }
    }

    /**
     * True when a token is held and its Expiration (UTC, yyyy-MM-dd'T'HH:mm:ss'Z') is more than the
     * margin away.
     */
    public boolean isValid() {
        if (mStsToken == null || mStsToken.Expiration == null) {
            return false;
        }
        // A new format is made on each call because SimpleDateFormat is not thread-safe. The 'Z'
        // is a literal, so the UTC zone has to be set explicitly.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date expiration = format.parse(mStsToken.Expiration);
            // Expiry 10 minutes ahead gives 600000 > 300000, so the token is valid. Exactly 5
            // minutes ahead is not.
            return expiration.getTime() - System.currentTimeMillis() > EXPIRE_MARGIN_MS;
        } catch (ParseException e) {
            // An unparseable Expiration counts as expired, so checkSts will refetch.
            return false;
        }
    }

    /**
     * Fetches a new token from getSecurityToken in the background and keeps it when it arrives. The
     * backend issues the token for the app, so userId is only logged.
     */
    public void refreshStsToken(String userId) {
        refreshStsToken(userId, null);
    }

    /**
     * As refreshStsToken(userId), then hands the new token to onRefreshed, if given, on the main
     * thread.
     */
    public void refreshStsToken(String userId, final Action1<StsToken> onRefreshed) {
        Log.d(TAG, "refreshStsToken: " + userId);
        // One timestamp and signature pair per fetch.
        String[] sign = SignUtils.getSign();
        Api.getInstance().getService().getStsToken(sign[0], sign[1])
                .compose(RxUtils.<StsToken>applySchedulers())
                .subscribe(new Action1<StsToken>() {
                    @Override
                    public void call(StsToken stsToken) {
                        // Each reply replaces the held token, so when fetches overlap the last one
                        // to arrive wins.
                        mStsToken = stsToken;
                        if (onRefreshed != null) {
                            onRefreshed.call(stsToken);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the old token stays held and onRefreshed is not called.
                        // Nothing here retries.
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * The held token, or null before the first refresh.
     */
    public StsToken getStsToken() {
        return mStsToken;
    }
}
