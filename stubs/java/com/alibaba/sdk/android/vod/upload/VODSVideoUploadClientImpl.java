// Stands in for the Aliyun VOD upload SDK's VODSVideoUploadClientImpl (not served by any
// registry). The protocol, which the server stand-in answers: a CreateUploadVideo request signed
// with the STS credentials as the VOD player's GetPlayInfo is (VodPlayInfo.signedUrl) gives a
// VideoId, an UploadAddress and an UploadAuth; the cover is then PUT to UploadAddress + ".jpg"
// and the video to UploadAddress + ".mp4", each with the UploadAuth as Authorization header.
// Every error answer is JSON {Code, Message}.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;

import com.alibaba.sdk.android.vod.upload.session.VodSessionCreateInfo;
import com.aliyun.vodplayer.utils.VodPlayInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a short video with its cover to the VOD service.
 */
public class VODSVideoUploadClientImpl {

    private final OkHttpClient mClient = new OkHttpClient();

    public VODSVideoUploadClientImpl(Context context) {
    }

    /**
     * Uploads on a thread of its own and tells the callback there.
     */
    public void uploadWithVideoAndImg(final VodSessionCreateInfo info, final VODSVideoUploadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new TreeMap<>();
                    params.put("Action", "CreateUploadVideo");
                    params.put("Title", info.getSvideoInfo().getTitle());
                    params.put("FileName", new File(info.getVideoPath()).getName());
                    if (info.getSvideoInfo().getUserData() != null) {
                        params.put("UserData", info.getSvideoInfo().getUserData());
                    }
                    JSONObject created = call(new Request.Builder().url(VodPlayInfo.signedUrl(params,
                            info.getAccessKeyId(), info.getAccessKeySecret(), info.getSecurityToken())).build());
                    String address = created.getString("UploadAddress");
                    String auth = created.getString("UploadAuth");
                    JSONObject cover = call(put(address + ".jpg", auth, info.getImagePath(), "image/jpeg"));
                    call(put(address + ".mp4", auth, info.getVideoPath(), "video/mp4"));
                    callback.onUploadSucceed(created.getString("VideoId"), cover.optString("FileURL"));
                } catch (ServiceException e) {
                    callback.onUploadFailed(e.mCode, e.getMessage());
                } catch (IOException | JSONException | RuntimeException e) {
                    callback.onUploadFailed("NoAnswer", String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    private static Request put(String url, String auth, String path, String type) {
        return new Request.Builder().url(url).header("Authorization", auth)
                .put(RequestBody.create(MediaType.parse(type), new File(path))).build();
    }

    /**
     * The JSON answer; an answer with a Code is the service's refusal.
     */
    private JSONObject call(Request request) throws IOException, JSONException, ServiceException {
        try (Response response = mClient.newCall(request).execute()) {
            JSONObject json = new JSONObject(response.body().string());
            if (json.has("Code")) {
                throw new ServiceException(json.getString("Code"), json.optString("Message"));
            }
            return json;
        }
    }

    private static class ServiceException extends Exception {
        final String mCode;

        ServiceException(String code, String message) {
            super(message);
            mCode = code;
        }
    }
}
