/*
 * Stands in for the app's backend (every ICService endpoint and live_give_gift) and the VOD
 * service (GetPlayInfo, uploads and the video files), in one HTTP server on this machine; and,
 * with LiveRoomService, the live-room service and its MQTT broker.
 */
package com.privera.xiugao.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Routes the requests. Backend calls are "/<endpoint>": timestamp and sign are read from the query
 * only and checked as SignUtils makes them; the other fields come from the query for GET
 * endpoints and from the form body for POST ones. "/vod/?Action=GetPlayInfo" answers a signed
 * play-info request for an issued STS token, and "/vod/file/<vid>.mp4" (or .jpg, the cover) serves
 * the file. "/vod/?Action=CreateUploadVideo" opens an upload, whose files are PUT to
 * "/vod/upload/<vid>.jpg" and ".mp4". "/live/?Action=..." is the live-room API (LiveRoomService).
 * Start it with {@link #start(int)}, or from the shell with
 * the port as argument.
 */
public class ServerStandIn {

    /** The seed, read relative to the working directory (the project root under Maven). */
    static final String SEED = "stubs/server/seed.json";

    /** The salt SignUtils.getSign puts before the timestamp. */
    static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";

    /** The endpoints called with GET. */
    static final List<String> GET_ENDPOINTS = Arrays.asList("video_list", "DescribeRoomList",
            "getSecurityToken", "getReportCategory");

    /** The endpoints called with a form POST. */
    static final List<String> POST_ENDPOINTS = Arrays.asList("videoinfo", "get_video_gift_list", "apple_pay",
            "android_pay", "video_info_zan", "member_video_list", "video_info_focus", "video_give_gift",
            "live_give_gift", "xihuan_video_list", "is_hosts", "video_delete", "video_show", "CreateRoom",
            "report_video");

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final ServerState mState;
    private final File mVideoDir;
    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private LiveRoomService mLive;

    private ServerStandIn(HttpServer server, ExecutorService executor, ServerState state, File videoDir) {
        mServer = server;
        mExecutor = executor;
        mState = state;
        mVideoDir = videoDir;
    }

    /**
     * Loads the seed, makes the seeded videos' files if missing and starts serving on 127.0.0.1.
     * Port 0 picks a free port.
     */
    public static ServerStandIn start(int port) throws IOException, InterruptedException {
        ServerState state = ServerState.load(new File(SEED));
        File videoDir = new File(System.getProperty("java.io.tmpdir"), "xiugao-server-videos");
        state.makeVideoFiles(videoDir);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        ServerStandIn standIn = new ServerStandIn(server, executor, state, videoDir);
        standIn.mLive = LiveRoomService.start(state, server.getAddress().getPort());
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    private static ServerStandIn sShared;

    /**
     * The one server of this run, started on a free port the first time, with the app pointed at
     * it: Api.BASE_URL reads xiugao.baseUrl and the VOD stand-ins read aliyun.vod.endpoint;
     * alivc.live.endpoint and alivc.live.imHost are the live-room API and broker, the hosts of
     * AlivcLiveRegion.REGION_USERDEFINE.
     */
    public static synchronized ServerStandIn shared() throws IOException, InterruptedException {
        if (sShared == null) {
            sShared = start(0);
            System.setProperty("xiugao.baseUrl", sShared.baseUrl());
            System.setProperty("aliyun.vod.endpoint", sShared.vodEndpoint());
            System.setProperty("alivc.live.endpoint", sShared.baseUrl() + "live/");
            System.setProperty("alivc.live.imHost", sShared.mLive.brokerUri());
        }
        return sShared;
    }

    public static void main(String[] args) throws Exception {
        ServerStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(standIn.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public String vodEndpoint() {
        return baseUrl() + "vod/";
    }

    public ServerState state() {
        return mState;
    }

    public LiveRoomService live() {
        return mLive;
    }

    /** The file served for a seeded video. */
    public File videoFile(String videoId) {
        return new File(mVideoDir, videoId + ".mp4");
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
        mLive.stop();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/vod/file/")) {
                serveFile(exchange, path.substring("/vod/file/".length()));
            } else if (path.startsWith("/vod/upload/")) {
                receiveUpload(exchange, path.substring("/vod/upload/".length()));
            } else if ((path.equals("/vod/") || path.equals("/vod")) && "CreateUploadVideo".equals(query.get("Action"))) {
                createUploadVideo(exchange, query);
            } else if (path.equals("/vod/") || path.equals("/vod")) {
                playInfo(exchange, query);
            } else if (path.equals("/live/")) {
                LiveRoomService.Reply reply = mLive.answer(query);
                reply.body.put("RequestId", requestId());
                send(exchange, reply.status, reply.body);
            } else {
                backend(exchange, path.substring(1), query);
            }
        } finally {
            exchange.close();
        }
    }

    private void backend(HttpExchange exchange, String endpoint, Map<String, String> query) throws IOException {
        String timestamp = query.get("timestamp");
        String sign = query.get("sign");
        if (timestamp == null || sign == null || !sign.equals(md5(SIGN_SALT + timestamp))) {
            send(exchange, 200, ServerState.fail("签名错误"));
            return;
        }
        boolean get = GET_ENDPOINTS.contains(endpoint);
        if (!get && !POST_ENDPOINTS.contains(endpoint)) {
            send(exchange, 404, ServerState.fail("接口不存在"));
            return;
        }
        if (!exchange.getRequestMethod().equals(get ? "GET" : "POST")) {
            send(exchange, 405, ServerState.fail("请求方式错误"));
            return;
        }
        Map<String, String> fields = get ? query
                : parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        send(exchange, 200, answer(endpoint, fields));
    }

    /**
     * The answer of one backend endpoint. A gift's price is taken from
     * the catalogue, so the money field the client sends along is not used.
     */
    private Object answer(String endpoint, Map<String, String> f) {
        switch (endpoint) {
            case "video_list":
                return mState.videoList();
            case "videoinfo":
                return mState.videoInfo(f.get("video_id"), f.get("member_id"));
            case "get_video_gift_list":
                return mState.giftList(f.get("member_id"));
            case "apple_pay":
            case "android_pay":
                return mState.recharge(f.get("member_id"), f.get("money"));
            case "video_info_zan":
                return mState.toggleLike(f.get("member_id"), f.get("video_url"));
            case "member_video_list":
                return mState.memberVideoList(f.get("member_id"));
            case "video_info_focus":
                return mState.toggleFollow(f.get("member_id"), f.get("focus_member_id"));
            case "video_give_gift":
                return mState.giveGift(f.get("member_id"), f.get("video_id"), null, f.get("gift_id"));
            case "live_give_gift":
                return mState.giveGift(f.get("member_id"), null, f.get("hosts_id"), f.get("gift_id"));
            case "xihuan_video_list":
                return mState.likedVideoList(f.get("member_id"));
            case "is_hosts":
                return mState.isHosts(f.get("member_id"));
            case "video_delete":
                return mState.deleteVideo(f.get("member_id"), f.get("video_id"));
            case "video_show":
                return mState.setShow(f.get("member_id"), f.get("video_id"), f.get("is_show"));
            case "DescribeRoomList":
                return mState.roomList();
            case "CreateRoom":
                return mState.createRoom(f.get("member_id"));
            case "getSecurityToken":
                return mState.issueSts();
            case "getReportCategory":
                return mState.reportCategories();
            case "report_video":
                return mState.report(f);
            default:
                throw new IllegalArgumentException(endpoint);
        }
    }

    /**
     * GetPlayInfo: checks the STS key and token were issued and have not expired, then the
     * signature made with that token's secret, then answers the video's base info and its mp4.
     */
    /**
     * Checks a signed VOD request: the parameters named and the signing ones are present, the STS
     * was issued by getSecurityToken and is still valid, and the signature matches its secret.
     * Answers the error and returns false when a check fails.
     */
    private boolean checkSigned(HttpExchange exchange, Map<String, String> query, String... names) throws IOException {
        List<String> required = new ArrayList<>(Arrays.asList(names));
        required.addAll(Arrays.asList("AccessKeyId", "SecurityToken", "Timestamp", "SignatureNonce", "Signature"));
        for (String name : required) {
            if (query.get(name) == null) {
                sendVodError(exchange, 400, "MissingParameter", "The input parameter " + name + " is missing.");
                return false;
            }
        }
        ServerState.Sts sts = mState.validSts(query.get("AccessKeyId"), query.get("SecurityToken"));
        if (sts == null) {
            sendVodError(exchange, 403, "InvalidSecurityToken",
                    "The AccessKeyId and SecurityToken were not issued or have expired.");
            return false;
        }
        if (!VodSignature.sign(query, sts.AccessKeySecret).equals(query.get("Signature"))) {
            sendVodError(exchange, 403, "SignatureDoesNotMatch", "The request signature does not match.");
            return false;
        }
        return true;
    }

    private void playInfo(HttpExchange exchange, Map<String, String> query) throws IOException {
        if (!"GetPlayInfo".equals(query.get("Action"))) {
            sendVodError(exchange, 400, "InvalidAction.NotFound", "The specified action is not supported.");
            return;
        }
        if (!checkSigned(exchange, query, "VideoId")) {
            return;
        }
        String videoId = query.get("VideoId");
        ServerState.Video video;
        synchronized (mState) {
            video = mState.video(videoId);
        }
        if (video == null) {
            sendVodError(exchange, 404, "InvalidVideo.NotFound", "The video does not exist.");
            return;
        }
        String duration = String.valueOf(video.duration);
        Map<String, Object> base = new HashMap<>();
        base.put("VideoId", videoId);
        base.put("Title", video.video_title);
        base.put("Duration", duration);
        base.put("CoverURL", vodEndpoint() + "file/" + videoId + ".jpg");
        Map<String, Object> play = new HashMap<>();
        play.put("PlayURL", vodEndpoint() + "file/" + videoId + ".mp4");
        play.put("Duration", duration);
        play.put("Format", "mp4");
        play.put("Size", videoFile(videoId).length());
        Map<String, Object> answer = new HashMap<>();
        answer.put("RequestId", requestId());
        answer.put("VideoBase", base);
        answer.put("PlayInfoList", Collections.singletonMap("PlayInfo", Arrays.asList(play)));
        send(exchange, 200, answer);
    }

    /** Serves <vid>.mp4 or <vid>.jpg of a video that exists and has not been deleted. */
    private void serveFile(HttpExchange exchange, String name) throws IOException {
        int dot = name.lastIndexOf('.');
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".jpg") ? "image/jpeg" : null;
        boolean exists;
        synchronized (mState) {
            exists = dot > 0 && mState.video(name.substring(0, dot)) != null;
        }
        File file = new File(mVideoDir, name);
        if (type == null || !exists || !file.isFile()) {
            sendVodError(exchange, 404, "FileNotFound", "The file does not exist.");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    /**
     * CreateUploadVideo: checks the STS token and signature as GetPlayInfo does, then opens an
     * upload for the member and visibility named in UserData's Extend ({"Extend":{"member_id",
     * "is_show"}}), as the backend reads them from the upload-complete event; is_show defaults
     * to 1. Answers where and with what auth to PUT the files.
     */
    private void createUploadVideo(HttpExchange exchange, Map<String, String> query) throws IOException {
        if (!checkSigned(exchange, query, "Title", "FileName")) {
            return;
        }
        String[] upload = null;
        try {
            JsonObject extend = mGson.fromJson(query.get("UserData"), JsonObject.class).getAsJsonObject("Extend");
            upload = mState.createUpload(extend.get("member_id").getAsString(), query.get("Title"),
                    extend.has("is_show") ? extend.get("is_show").getAsInt() : 1);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | IllegalStateException e) {
            // Left null: no usable member in UserData.
        }
        if (upload == null) {
            sendVodError(exchange, 400, "InvalidParameter.UserData", "UserData names no member.");
            return;
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("RequestId", requestId());
        answer.put("VideoId", upload[0]);
        // UploadAddress and UploadAuth go out as a plain URL and a plain string here, unlike
        // Aliyun VOD's CreateUploadVideo, which returns both Base64-encoded.
        answer.put("UploadAddress", vodEndpoint() + "upload/" + upload[0]);
        answer.put("UploadAuth", upload[1]);
        send(exchange, 200, answer);
    }

    /**
     * A PUT of an open upload's cover (<vid>.jpg) or video (<vid>.mp4) with its UploadAuth. The
     * video's arrival publishes it with the duration ffprobe reads, so member_video_list lists it.
     */
    private void receiveUpload(HttpExchange exchange, String name) throws IOException {
        int dot = name.lastIndexOf('.');
        String ext = dot > 0 ? name.substring(dot + 1) : "";
        String videoId = dot > 0 ? name.substring(0, dot) : name;
        if (!exchange.getRequestMethod().equals("PUT") || !(ext.equals("mp4") || ext.equals("jpg"))
                || !mState.uploadAllowed(videoId, exchange.getRequestHeaders().getFirst("Authorization"))) {
            sendVodError(exchange, 403, "InvalidUploadAuth", "The upload address or auth is not valid.");
            return;
        }
        File part = new File(mVideoDir, videoId + ".part." + ext);
        Files.copy(exchange.getRequestBody(), part.toPath(), StandardCopyOption.REPLACE_EXISTING);
        double duration = ext.equals("mp4") ? probeDuration(part) : 0;
        if (duration < 0) {
            part.delete();
            sendVodError(exchange, 400, "InvalidFile", "The file is not a video.");
            return;
        }
        Files.move(part.toPath(), new File(mVideoDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        if (ext.equals("mp4")) {
            mState.finishUpload(videoId, duration);
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("RequestId", requestId());
        answer.put("FileURL", vodEndpoint() + "file/" + name);
        send(exchange, 200, answer);
    }

    /** The duration in seconds ffprobe reads from a media file, or -1 when it reads none. */
    private static double probeDuration(File file) throws IOException {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", file.getPath()).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        try {
            return process.waitFor() == 0 ? Double.parseDouble(output) : -1;
        } catch (InterruptedException | NumberFormatException e) {
            return -1;
        }
    }

    private void sendVodError(HttpExchange exchange, int status, String code, String message) throws IOException {
        Map<String, Object> error = new HashMap<>();
        error.put("RequestId", requestId());
        error.put("Code", code);
        error.put("Message", message);
        send(exchange, status, error);
    }

    private void send(HttpExchange exchange, int status, Object answer) throws IOException {
        byte[] body = mGson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String requestId() {
        return UUID.randomUUID().toString().toUpperCase(Locale.US);
    }

    /** Decodes a query string or form body into its fields. */
    static Map<String, String> parse(String raw) throws UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return fields;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }

    /** Lowercase hex MD5 of the UTF-8 bytes, as SignUtils.MD5 gives it. */
    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
