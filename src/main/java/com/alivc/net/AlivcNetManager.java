/*
 * Sends GET and POST requests over HTTP or HTTPS and hands each result to an HttpResponse
 * listener, while a background task keeps a clock offset against an NTP server. A manager builds
 * its parameter and signing helpers from the credentials it is given. GETs merge the public
 * parameters with the caller's into a signed URL, while POSTs send the URL and body as given.
 * Outside debug mode each manager owns a scheduled pool that runs requests, posts listener
 * callbacks and reruns the shared time task every five seconds. In debug mode no pool is made,
 * requests and callbacks run on the caller's thread, and the time task is not scheduled. release
 * shuts the pool down, and finalize calls it.
 */
package com.alivc.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

public class AlivcNetManager {

    private static String TAG = "AlivcNetManager";
    public static String STATUS_CODE = "StatusCode";
    public static String ERROR_STR = "ResponseStr";
    /**
     * Marks a failure with no HTTP status: an exception, a URL that did not open the expected
     * connection type, or the starting value before a status is read.
     */
    private static final int HTTP_UNKNOWN_ERROR = -1;
    /**
     * Passed to the SNTP client on each of the time task's three attempts.
     */
    private static final int NTP_TIME_OUT_MILLISECOND = 1000;
    private AlivcPublicParams publicParamTool;
    private SignedUrlBuilder httpParamsTool;
    /**
     * Static, so every manager's pool writes the same value and every reader sees the latest write
     * from any of them. It stays 0 until a measurement succeeds.
     */
    protected static long mServerDiffTime;
    private static final int THREAD_POOL_DEFAULT_SIZE = 10;
    private ScheduledExecutorService mExecutorService;
    /**
     * Class-wide and read both when a manager is constructed and on each request, so it is meant
     * to be set before any manager is built.
     */
    private static boolean sDebugMode;
    private static boolean sDailyMode;
    /**
     * 10,000 ms, used for both the connect and the read timeout of every request.
     */
    private static final int CONNECTION_TIMEOUT = 10 * 1000;

    /**
     * Static, so the pool that runs it does not keep the manager reachable and finalize can
     * release a manager that was dropped without release.
     */
    private static final Runnable mServerTimeTask = new Runnable() {
        @Override
        public void run() {
            // Up to three tries, stopping at the first positive time. If all three fail, the
            // offset from an earlier run is kept. Example: a local clock of 10,500 ms against a
            // server time of 10,000 ms stores 500, so server time is local time minus the offset.
            for (int i = 0; i < 3; ++i) {
                long time = getTimeFromNtpServer("time.pool.aliyun.com");
                if (time > 0) {
                    long localTime = System.currentTimeMillis();
                    mServerDiffTime = localTime - time;
                    break;
                }
            }
        }
    };

    /**
     * The local clock's offset from the server's (local minus server), as mServerTimeTask last
     * measured it.
     */
    public static long getServerDiffTime() {
        return mServerDiffTime;
    }

    /**
     * Every constructor ends the same way: unless debug mode is set, it starts its own ten-thread
     * pool and schedules the shared time task at once and then every 5000 ms, so each live manager
     * reruns the task on its own schedule. This form passes null to both helpers.
     */
    public AlivcNetManager () {
        publicParamTool = new AlivcPublicParams(null);
        httpParamsTool = new SignedUrlBuilder(null);
        if (!sDebugMode) {
            mExecutorService = new ScheduledThreadPoolExecutor(THREAD_POOL_DEFAULT_SIZE);
            mExecutorService.scheduleAtFixedRate(mServerTimeTask, 0, 5000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * A null secret is rejected before anything is built. The public parameters are built with a
     * null key id.
     */
    public AlivcNetManager(String accessKeySecret) {
        if (accessKeySecret == null) {
            throw new IllegalArgumentException("Illegal secretKey");
        }
        publicParamTool = new AlivcPublicParams(null);
        httpParamsTool = new SignedUrlBuilder(accessKeySecret);
        if (!sDebugMode) {
            mExecutorService = new ScheduledThreadPoolExecutor(THREAD_POOL_DEFAULT_SIZE);
            mExecutorService.scheduleAtFixedRate(mServerTimeTask, 0, 5000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Both values are checked before either helper is built, so a failed call leaves no half-made
     * manager and no pool.
     */
    public AlivcNetManager(String accessKeyId, String accessKeySecret) {
        if (accessKeyId == null || accessKeySecret == null) {
            throw new IllegalArgumentException("Illegal sts");
        }
        publicParamTool = new AlivcPublicParams(accessKeyId);
        httpParamsTool = new SignedUrlBuilder(accessKeySecret);
        if (!sDebugMode) {
            mExecutorService = new ScheduledThreadPoolExecutor(THREAD_POOL_DEFAULT_SIZE);
            mExecutorService.scheduleAtFixedRate(mServerTimeTask, 0, 5000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Sends the full STS credentials through refreshSts, the same path used later to replace them.
     */
    public AlivcNetManager(String accessKeyId, String accessKeySecret, String secretToken, String expireTime) {
        // refreshSts runs first, so a null credential throws before any pool is started.
        refreshSts(accessKeyId, accessKeySecret, secretToken, expireTime);
        if (!sDebugMode) {
            mExecutorService = new ScheduledThreadPoolExecutor(THREAD_POOL_DEFAULT_SIZE);
            mExecutorService.scheduleAtFixedRate(mServerTimeTask, 0, 5000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Read only by doHttpGet, so it affects plain-HTTP GETs and nothing else.
     */
    public static void setDailyMode(boolean isDaily) {
        sDailyMode = isDaily;
    }

    /**
     * A manager built while this is true has no pool. Each request checks the flag again to choose
     * the synchronous path.
     */
    public static void setDebugMode(boolean boolDebug) {
        sDebugMode = boolDebug;
    }

    public static void setLogEnable(boolean enable) {
        if (enable) {
            NetLogger.enable();
        } else  {
            NetLogger.disable();
        }
    }

    /**
     * Returns the client's NTP time on success and -1 on failure, which the time task's time > 0
     * test treats as a miss.
     */
    private static long getTimeFromNtpServer(String ntpServer) {

        AlivcSntpClient client = new AlivcSntpClient();
        boolean success = client.requestTime(ntpServer, NTP_TIME_OUT_MILLISECOND);

        if (success) {
            return client.getNtpTime();
        }

        return -1;
    }

    @Override
    protected void finalize() {
        // Shuts down the pool of a manager that is collected without release having been called.
        release();
    }

    /**
     * The signed URL is built on the caller's thread from the public parameters plus params. The
     * scheme test uses serverUrl, so a URL that starts with neither prefix sends nothing and calls
     * no listener.
     */
    public void httpRequestGet(final String serverUrl, final Map<String, String> params,
                       final HttpResponse response) {

        Map<String, String> allParams = publicParamTool.getParams();
        final String url = httpParamsTool.buildSignedUrl(serverUrl, "GET", allParams, params);

        // The request runs and its listener is called on the caller's thread before this method
        // returns.
        if (sDebugMode) {
            if (serverUrl.startsWith("https://")) {
                doHttpsGet(url, response);
            } else if (serverUrl.startsWith("http://")) {
                doHttpGet(url, response);
            }
            return;
        }

        // Runs the request on a pool thread. The request then posts its listener callback to the
        // pool as a separate task.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                if (serverUrl.startsWith("https://")) {
                    doHttpsGet(url, response);
                } else if (serverUrl.startsWith("http://")) {
                    doHttpGet(url, response);
                }
            }
        });
    }

    /**
     * serverUrl and requestData are sent exactly as given. Unlike GET, no public parameters or
     * signature are added.
     */
    public void httpRequestPost(final String serverUrl, final String requestData,
                                final HttpResponse response) {

        // As with GET, debug mode runs the request on the caller's thread, since a manager built
        // then has no executor.
        if (sDebugMode) {
            if (serverUrl.startsWith("https://")) {
                doHttpsPost(serverUrl, requestData, response);
            } else if (serverUrl.startsWith("http://")) {
                doHttpPost(serverUrl, requestData, response);
            }
            return;
        }

        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                if (serverUrl.startsWith("https://")) {
                    doHttpsPost(serverUrl, requestData, response);
                } else if (serverUrl.startsWith("http://")) {
                    doHttpPost(serverUrl, requestData, response);
                }
            }
        });
    }

    /**
     * A null expireTime is accepted, but the three credential fields must be non-null. Both helpers
     * are replaced together so the key id and the signing secret stay paired.
     */
    public void refreshSts(String accessKeyId, String accessKeySecret,
                           String secretToken, String expireTime) {
        if (accessKeyId == null || accessKeySecret == null || secretToken == null) {
            throw new IllegalArgumentException("Illegal sts");
        }
        publicParamTool = new AlivcPublicParams(accessKeyId, secretToken, expireTime);
        httpParamsTool = new SignedUrlBuilder(accessKeySecret);
    }

    /**
     * After release the executor is null. Later GETs and POSTs in non-debug mode then throw
     * NullPointerException, and the doHttp* paths call listeners synchronously. Calling release
     * again is harmless.
     */
    public void release() {
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService = null;
        }
    }

    public void setSpecifiedVersion(String version) {
        publicParamTool.setSpecifiedVersion(version);
    }

    /**
     * Fetches url with GET over HTTPS. A 200 body goes to onSendSucResponse, and any other status
     * goes to onSendFail with its error body. When a pool exists, callbacks are posted to it, so
     * the listener runs on another pool thread rather than the request thread. Without a pool they
     * run here.
     */
    private void doHttpsGet(final String url, final HttpResponse responseListener) {
        NetLogger.log(TAG, "Https Get : " + url);

        HttpsURLConnection httpUrlConnection = null;
        int responseCode = HTTP_UNKNOWN_ERROR;
        InputStream responseIs = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader responseBr = null;
        try {
            URL requestUrl = new URL(url);
            URLConnection connection = requestUrl.openConnection();
            // A URL that does not open an HTTPS connection is reported here only when both a
            // listener and a pool exist. Otherwise the cast below throws ClassCastException, which
            // the catch reports with code -1.
            if (!(connection instanceof HttpsURLConnection) && responseListener != null
                    && mExecutorService != null) {
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        responseListener.onSendFail(HTTP_UNKNOWN_ERROR, "url illegal !");
                    }
                });
                return;
            }
            httpUrlConnection = (HttpsURLConnection) requestUrl.openConnection();
            // 连接超时
            httpUrlConnection.setRequestMethod("GET");
            httpUrlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            httpUrlConnection.setReadTimeout(CONNECTION_TIMEOUT);
            httpUrlConnection.connect();

            String eachLine;
            final StringBuilder response = new StringBuilder();

            // Only 200 counts as success. Any other code, including other 2xx codes, takes the
            // failure branch.
            responseCode = httpUrlConnection.getResponseCode();
            if (responseCode == 200) {
                // get response
                responseIs = httpUrlConnection.getInputStream();
                inputStreamReader = new InputStreamReader(responseIs);
                responseBr = new BufferedReader(inputStreamReader);
                // readLine drops line breaks, so a body with the lines "a" and "b" is delivered as
                // "ab".
                while ((eachLine = responseBr.readLine()) != null) {
                    response.append(eachLine);
                }
                NetLogger.log(TAG, "Https Get Success: " + response.toString());

                if (mExecutorService != null && responseListener != null) {
                    mExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            responseListener.onSendSucResponse(response.toString());
                        }
                    });
                } else if (responseListener != null)  {
                    responseListener.onSendSucResponse(response.toString());
                }
            } else {
                // get error message
                responseIs = httpUrlConnection.getErrorStream();
                // An error without a body has no stream; it is reported with an empty message.
                if (responseIs != null) {
                    inputStreamReader = new InputStreamReader(responseIs);
                    responseBr = new BufferedReader(inputStreamReader);
                    while ((eachLine = responseBr.readLine()) != null) {
                        response.append(eachLine);
                    }
                }
                NetLogger.log(TAG, "Https Get failed: " + response.toString());

                // A final copy is needed because responseCode is reassigned and so cannot be
                // captured by the anonymous Runnable.
                final int finalResponseCode = responseCode;
                if (mExecutorService != null && responseListener != null) {
                    mExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            responseListener.onSendFail(finalResponseCode, response.toString());
                        }
                    });
                } else if (responseListener != null)  {
                    responseListener.onSendFail(finalResponseCode, response.toString());
                }
            }
        } catch (Exception e) {
            // Every failure is reported with -1 and the exception's message, which may be null.
            // This covers a malformed URL, a connect or read timeout of 10 s, and a broken stream.
            NetLogger.log(TAG, "Https Get exception: " + e.getMessage());
            if (mExecutorService != null && responseListener != null) {
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        responseListener.onSendFail(HTTP_UNKNOWN_ERROR, e.getMessage());
                    }
                });
            } else if (responseListener != null)  {
                responseListener.onSendFail(HTTP_UNKNOWN_ERROR, e.getMessage());
            }
        } finally {
            // Runs on every exit, including the early return. It closes the stream, both readers
            // and the connection, and ignores close errors so one failure does not skip the rest.
            if (responseIs != null) {
                try {
                    responseIs.close();
                } catch (IOException e) {

                }
            }

            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {

                }
            }

            if (responseBr != null) {
                try {
                    responseBr.close();
                } catch (IOException e) {

                }
            }
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
    }

    /**
     * Follows the same flow as doHttpsGet over plain HTTP, with two differences. In daily mode it
     * overrides the Host header. A URL that does not open an HTTP connection is reported straight
     * to the listener rather than through the pool.
     */
    private void doHttpGet(final String url, final HttpResponse responseListener) {
        NetLogger.log(TAG, "Http Get : " + url);

        HttpURLConnection httpUrlConnection = null;
        int responseCode = HTTP_UNKNOWN_ERROR;
        InputStream responseIs = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader responseBr = null;
        try {
            // 设置允许Host字段
            if (sDailyMode) {
                // Sets the JVM-wide property that governs restricted headers such as Host, which
                // is set below. The property is never reset, so it also holds for later
                // connections anywhere in the process.
                System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
            }

            URL requestUrl = new URL(url);
            URLConnection urlConnection = requestUrl.openConnection();
            if (!(urlConnection instanceof HttpURLConnection) && responseListener != null) {
                responseListener.onSendFail(HTTP_UNKNOWN_ERROR, "illegal url");
                return;
            }

            httpUrlConnection = (HttpURLConnection) requestUrl.openConnection();
            if (sDailyMode) {
                // Picks one of two fixed Host values depending on whether the URL contains the
                // fixed address. The request goes to the URL's address while naming that host.
                String host = url.contains("100.67.64.48") ? "vod.cn-hangzhou.aliyuncs.com" :
                        "live.aliyuncs.com";
                httpUrlConnection.setRequestProperty("Host", host);
            }
            httpUrlConnection.setRequestMethod("GET");
            httpUrlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            httpUrlConnection.setReadTimeout(CONNECTION_TIMEOUT);
            httpUrlConnection.connect();

            String eachLine;
            final StringBuilder response = new StringBuilder();

            // The same rule as the HTTPS path: only 200 is success, and an error body may be
            // empty.
            responseCode = httpUrlConnection.getResponseCode();
            if (responseCode == 200) {
                // get response
                responseIs = httpUrlConnection.getInputStream();
                inputStreamReader = new InputStreamReader(responseIs);
                responseBr = new BufferedReader(inputStreamReader);
                while ((eachLine = responseBr.readLine()) != null) {
                    response.append(eachLine);
                }
                NetLogger.log(TAG, "Http Get Success: " + response.toString());

                if (mExecutorService != null && responseListener != null) {
                    mExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            responseListener.onSendSucResponse(response.toString());
                        }
                    });
                } else if (responseListener != null)  {
                    responseListener.onSendSucResponse(response.toString());
                }
            } else {
                // get error message
                responseIs = httpUrlConnection.getErrorStream();
                // An error without a body has no stream; it is reported with an empty message.
                if (responseIs != null) {
                    inputStreamReader = new InputStreamReader(responseIs);
                    responseBr = new BufferedReader(inputStreamReader);
                    while ((eachLine = responseBr.readLine()) != null) {
                        response.append(eachLine);
                    }
                }
                NetLogger.log(TAG, "Http Get failed: " + response.toString());
                // A final copy for the anonymous Runnable, as in doHttpsGet.
                final int finalResponseCode = responseCode;
                if (mExecutorService != null && responseListener != null) {
                    mExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            responseListener.onSendFail(finalResponseCode, response.toString());
                        }
                    });
                } else if (responseListener != null)  {
                    responseListener.onSendFail(finalResponseCode, response.toString());
                }
            }
        } catch (Exception e) {
            NetLogger.log(TAG, "Http Get exception: " + e.getMessage());
            // With a pool the failure is posted to it; without one, the listener is called here on
            // the requesting thread.
            if (mExecutorService != null && responseListener != null) {
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        responseListener.onSendFail(HTTP_UNKNOWN_ERROR, e.getMessage());
                    }
                });
            } else if (responseListener != null) {
                responseListener.onSendFail(HTTP_UNKNOWN_ERROR, e.getMessage());
            }
        } finally {
            if (responseIs != null) {
                try {
                    responseIs.close();
                } catch (IOException e) {

                }
            }

            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {

                }
            }

            if (responseBr != null) {
                try {
                    responseBr.close();
                } catch (IOException e) {

                }
            }
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
    }

    /**
     * Static, so it never uses the pool. Every callback runs on whatever thread calls this method:
     * a pool thread, or the caller in debug mode. Only the exception path is logged.
     */
    private static void doHttpsPost(final String url, final String requestData,
                                   final HttpResponse responseListener) {
        HttpsURLConnection httpUrlConnection = null;
        int responseCode = HTTP_UNKNOWN_ERROR;
        InputStream responseIs = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader responseBr = null;
        try {
            URL requestUrl = new URL(url);
            URLConnection connection = requestUrl.openConnection();
            // With no listener, a URL that does not open an HTTPS connection reaches the cast
            // below, and the resulting exception is caught and only logged.
            if (!(connection instanceof HttpsURLConnection) && responseListener != null) {
                responseListener.onSendFail(HTTP_UNKNOWN_ERROR, "illegal url");
                return;
            }
            httpUrlConnection = (HttpsURLConnection) requestUrl.openConnection();
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            httpUrlConnection.setReadTimeout(CONNECTION_TIMEOUT);
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setDoInput(true);
            OutputStream out = httpUrlConnection.getOutputStream();
            // getBytes uses the platform default charset. getOutputStream has already opened the
            // connection, so the connect call that follows has no further effect.
            out.write(requestData.getBytes());
            httpUrlConnection.connect();

            String eachLine;
            final StringBuilder response = new StringBuilder();

            responseCode = httpUrlConnection.getResponseCode();
            // As with GET, only 200 is success. The body loses its line breaks, and a failure
            // without an error stream is reported with an empty message.
            if (responseCode == 200) {
                // get response
                responseIs = httpUrlConnection.getInputStream();
                inputStreamReader = new InputStreamReader(responseIs);
                responseBr = new BufferedReader(inputStreamReader);
                while ((eachLine = responseBr.readLine()) != null) {
                    response.append(eachLine);
                }
                if (responseListener != null) {
                    responseListener.onSendSucResponse(response.toString());
                }
            } else {
                // get error message
                responseIs = httpUrlConnection.getErrorStream();
                // An error without a body has no stream; it is reported with an empty message.
                if (responseIs != null) {
                    inputStreamReader = new InputStreamReader(responseIs);
                    responseBr = new BufferedReader(inputStreamReader);
                    while ((eachLine = responseBr.readLine()) != null) {
                        response.append(eachLine);
                    }
                }
                if (responseListener != null) {
                    responseListener.onSendFail(responseCode, response.toString());
                }
            }
        } catch (Exception e) {
            NetLogger.log(TAG, "Http post exception: " + e.getMessage());
            if (responseListener != null) {
                // Timeouts, malformed URLs and write failures all end here with -1 and the
                // exception's message.
                responseListener.onSendFail(HTTP_UNKNOWN_ERROR, e.getMessage());
            }
        } finally {
            if (responseIs != null) {
                try {
                    responseIs.close();
                } catch (IOException e) {

                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {

                }
            }
            if (responseBr != null) {
                try {
                    responseBr.close();
                } catch (IOException e) {

                }
            }
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
    }

    /**
     * The plain-HTTP twin of doHttpsPost. It also logs non-200 replies, and it does not apply the
     * daily-mode Host override that doHttpGet uses.
     */
    private static void doHttpPost(final String url, final String requestData,
                                  final HttpResponse responseListener) {

        HttpURLConnection httpUrlConnection = null;
        int responseCode = HTTP_UNKNOWN_ERROR;
        InputStream responseIs = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader responseBr = null;
        try {
            URL requestUrl = new URL(url);
            URLConnection urlConnection = requestUrl.openConnection();
            // With no listener, a URL that does not open an HTTP connection falls through to the
            // cast, and the exception is caught and only logged.
            if (!(urlConnection instanceof HttpURLConnection) && responseListener != null) {
                responseListener.onSendFail(HTTP_UNKNOWN_ERROR, "illegal url");
                return;
            }
            httpUrlConnection = (HttpURLConnection) requestUrl.openConnection();
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            httpUrlConnection.setReadTimeout(CONNECTION_TIMEOUT);
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setDoInput(true);
            OutputStream out = httpUrlConnection.getOutputStream();
            // Sent in the platform default charset. The connection is already open once the output
            // stream is obtained.
            out.write(requestData.getBytes());
            httpUrlConnection.connect();

            String eachLine;
            final StringBuilder response = new StringBuilder();

            responseCode = httpUrlConnection.getResponseCode();
            if (responseCode == 200) {
                // get response
                responseIs = httpUrlConnection.getInputStream();
                inputStreamReader = new InputStreamReader(responseIs);
                responseBr = new BufferedReader(inputStreamReader);
                while ((eachLine = responseBr.readLine()) != null) {
                    response.append(eachLine);
                }
                if (responseListener != null) {
                    responseListener.onSendSucResponse(response.toString());
                }
            } else {
                // get error message
                responseIs = httpUrlConnection.getErrorStream();
                // An error without a body has no stream; it is reported with an empty message.
                if (responseIs != null) {
                    inputStreamReader = new InputStreamReader(responseIs);
                    responseBr = new BufferedReader(inputStreamReader);
                    while ((eachLine = responseBr.readLine()) != null) {
                        response.append(eachLine);
                    }
                }
                NetLogger.log(TAG, "Http Get failed: " + response.toString());

                if (responseListener != null) {
                    responseListener.onSendFail(responseCode, response.toString());
                }
            }
        } catch (Exception e) {
            NetLogger.log(TAG, "Http post exception: " + e.getMessage());
            if (responseListener != null) {
                responseListener.onSendFail(HTTP_UNKNOWN_ERROR, e.getMessage());
            }
        } finally {
            // Closes the reply stream, both readers and the connection on every exit, and ignores
            // close errors.
            if (responseIs != null) {
                try {
                    responseIs.close();
                } catch (IOException e) {

                }
            }

            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {

                }
            }

            if (responseBr != null) {
                try {
                    responseBr.close();
                } catch (IOException e) {

                }
            }
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
    }

    /**
     * Receives every outcome. errCode is the HTTP status of a non-200 reply, or -1 when no status
     * was obtained. errMsg is then the error body, possibly empty, or an exception message,
     * possibly null.
     */
    public interface HttpResponse {
        void onSendFail(int errCode, String errMsg);

        void onSendSucResponse(String responseStr);
    }
}
