// Stands in for the Aliyun VOD player SDK's HttpClientUtil (not served by any registry).
package com.aliyun.vodplayer.utils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking HTTP helper; call it off the main thread.
 */
public class HttpClientUtil {

    private static final OkHttpClient sClient = new OkHttpClient();

    /**
     * GETs url and returns the body of whatever the server answered, error statuses included, so
     * callers can read error bodies; null when no answer came (no connection, bad URL).
     */
    public static String doGet(String url) {
        try (Response response = sClient.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
