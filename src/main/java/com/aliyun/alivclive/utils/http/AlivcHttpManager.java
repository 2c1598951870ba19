package com.aliyun.alivclive.utils.http;

import com.aliyun.svideo.base.utils.SignUtils;
import com.privera.xiugao.api.Api;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Sends the live room's own requests to the app backend with OkHttp.
 */
public class AlivcHttpManager {

    private static AlivcHttpManager sInstance;

    /**
     * One client serves every call, so they all share its connection pool and threads.
     */
    private final OkHttpClient mClient = new OkHttpClient();

    public static synchronized AlivcHttpManager getInstance() {
        if (sInstance == null) {
            sInstance = new AlivcHttpManager();
        }
        return sInstance;
    }

    /**
     * Gives a gift from the viewer to the room's host and pays for it from the viewer's balance.
     * Like every backend call, timestamp and sign go in the URL and the rest in the form body. The
     * callback runs on OkHttp's thread.
     */
    public void sendPresent(String userId, String hostsId, String giftId, String money, Callback callback) {
        // sign[0] is the timestamp and sign[1] the signature, both placed in the URL. A fresh pair
        // is made for each request.
        String[] sign = SignUtils.getSign();
        FormBody body = new FormBody.Builder()
                .add("member_id", userId)
                .add("hosts_id", hostsId)
                .add("gift_id", giftId)
                .add("money", money)
                .build();
        Request request = new Request.Builder()
                .url(Api.BASE_URL + "live_give_gift?timestamp=" + sign[0] + "&sign=" + sign[1])
                .post(body)
                .build();
        // Returns at once. The callback must switch to the main thread before it touches any view.
        mClient.newCall(request).enqueue(callback);
    }
}
