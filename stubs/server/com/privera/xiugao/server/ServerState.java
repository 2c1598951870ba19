/*
 * Stands in for the app's backend and the VOD service: the state both answer from (members and
 * their balances, videos, likes, follows, gifts, reports, live rooms, issued STS tokens), held in
 * memory and seeded from seed.json beside this file.
 */
package com.privera.xiugao.server;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The backend's data and the rules of each endpoint. The seed fields are read by Gson under the
 * names seed.json uses; everything else starts empty. Each endpoint method returns the answer the
 * server sends, in the app beans' shape; every method is synchronized because the HTTP server
 * answers on several threads.
 */
public class ServerState {

    /** How long an issued STS token stays valid: one hour, the STS default. */
    static final long STS_LIFETIME_MS = 60 * 60 * 1000;

    String app_id;
    /** Prefix of a video's comment page; the video id is appended. */
    String comment_url;
    List<Member> members = new ArrayList<>();
    List<Video> videos = new ArrayList<>();
    /** Member id to the ids of the videos that member likes. */
    Map<String, Set<String>> likes = new HashMap<>();
    /** Member id to the ids of the members that member follows. */
    Map<String, Set<String>> follows = new HashMap<>();
    List<Gift> gifts = new ArrayList<>();
    List<ReportCategory> report_categories = new ArrayList<>();
    List<Room> rooms = new ArrayList<>();

    private final transient List<Map<String, String>> mReports = new ArrayList<>();
    private final transient List<GiftGiven> mGiftsGiven = new ArrayList<>();
    private final transient Map<String, Sts> mTokens = new HashMap<>();
    /** Videos whose upload is open, by VOD id, and the auth each upload's PUTs must carry. */
    private final transient Map<String, Video> mUploads = new HashMap<>();
    private final transient Map<String, String> mUploadAuths = new HashMap<>();
    private final transient SecureRandom mRandom = new SecureRandom();
    private transient int mNextRoomId = 30001;

    static class Member {
        String id;
        String nickname;
        String profile_photo;
        int balance;
        /** 1 when the member is a verified host who may broadcast. */
        int is_live;
    }

    static class Video {
        /** The backend's own row id. */
        String id;
        /** The VOD video id; the app passes it around as Video.video_id and VideoInfo.video_url. */
        String video_id;
        String member_id;
        String video_title;
        double duration;
        int comment;
        int is_show;
        transient boolean deleted;
    }

    static class Gift {
        String id;
        String gift_name;
        String gift_money;
        String gift_icon;
    }

    static class ReportCategory {
        String id;
        String category_name;
    }

    static class Room {
        String AnchorId;
        String RoomId;
        String AppId;
        String CreateTime;
        String ForbidStream;
        String hosts_id;
        String cover;
        String nickname;
        String profile_photo;
        String member_id;
        /** Set while the anchor's show has ended: from its quit until it enters as host again. */
        transient boolean closed;
    }

    /** A gift paid for by one member and credited to another, for a video or a live host. */
    public static class GiftGiven {
        public String member_id;
        public String to_member_id;
        public String gift_id;
        public int money;
        public String video_id;
        public String hosts_id;
    }

    /** An STS token as issued: the three parts the caller signs with and when they expire. */
    public static class Sts {
        public int StatusCode = 200;
        public String AccessKeyId;
        public String AccessKeySecret;
        public String SecurityToken;
        public String Expiration;
        transient long expiresAt;
    }

    /** The envelope of every backend answer but getSecurityToken: BaseData {code, msg, data}. */
    static class Answer {
        int code;
        String msg;
        Object data;

        Answer(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    static Answer ok(String msg, Object data) {
        return new Answer(0, msg, data);
    }

    static Answer fail(String msg) {
        return new Answer(1, msg, null);
    }

    /** Reads the seed and fills each room's host fields from its host member. */
    static ServerState load(File seed) throws IOException {
        try (Reader reader = Files.newBufferedReader(seed.toPath(), StandardCharsets.UTF_8)) {
            ServerState state = new Gson().fromJson(reader, ServerState.class);
            for (Room room : state.rooms) {
                state.fillRoom(room, room.hosts_id);
            }
            return state;
        }
    }

    private void fillRoom(Room room, String hostId) {
        Member host = member(hostId);
        room.hosts_id = hostId;
        room.AnchorId = hostId;
        room.member_id = hostId;
        room.AppId = app_id;
        room.nickname = host.nickname;
        room.profile_photo = host.profile_photo;
        if (room.ForbidStream == null) {
            room.ForbidStream = "false";
        }
    }

    /**
     * Makes each seeded video's mp4 and its cover jpg in dir with ffmpeg, unless they are already
     * there from an earlier start.
     */
    void makeVideoFiles(File dir) throws IOException, InterruptedException {
        dir.mkdirs();
        for (Video video : videos) {
            File mp4 = new File(dir, video.video_id + ".mp4");
            if (!mp4.exists()) {
                File part = new File(dir, video.video_id + ".part.mp4");
                ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x568:rate=25", "-f", "lavfi", "-i", "sine=frequency=440",
                        "-t", String.valueOf(video.duration), "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac",
                        "-shortest", part.getPath());
                Files.move(part.toPath(), mp4.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            File jpg = new File(dir, video.video_id + ".jpg");
            if (!jpg.exists()) {
                File part = new File(dir, video.video_id + ".part.jpg");
                ffmpeg("-i", mp4.getPath(), "-frames:v", "1", part.getPath());
                Files.move(part.toPath(), jpg.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void ffmpeg(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.add("-y");
        command.add("-loglevel");
        command.add("error");
        for (String arg : args) {
            command.add(arg);
        }
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("ffmpeg failed: " + command + "\n" + output);
        }
    }

    Member member(String id) {
        for (Member member : members) {
            if (member.id.equals(id)) {
                return member;
            }
        }
        return null;
    }

    /** A video that has not been deleted, by its VOD id. */
    Video video(String videoId) {
        for (Video video : videos) {
            if (video.video_id.equals(videoId) && !video.deleted) {
                return video;
            }
        }
        return null;
    }

    private Gift gift(String id) {
        for (Gift gift : gifts) {
            if (gift.id.equals(id)) {
                return gift;
            }
        }
        return null;
    }

    private static Set<String> setOf(Map<String, Set<String>> map, String key) {
        Set<String> set = map.get(key);
        if (set == null) {
            set = new LinkedHashSet<>();
            map.put(key, set);
        }
        return set;
    }

    private int zanCount(String videoId) {
        int count = 0;
        for (Set<String> liked : likes.values()) {
            if (liked.contains(videoId)) {
                count++;
            }
        }
        return count;
    }

    private static Map<String, String> listEntry(Video video) {
        Map<String, String> entry = new HashMap<>();
        entry.put("video_id", video.video_id);
        entry.put("video_title", video.video_title);
        return entry;
    }

    /** video_list: the public feed, every video that is neither deleted nor hidden. */
    synchronized Answer videoList() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Video video : videos) {
            if (!video.deleted && video.is_show == 1) {
                list.add(listEntry(video));
            }
        }
        return ok("获取成功", list);
    }

    /** member_video_list: every video the member published and has not deleted. */
    synchronized Answer memberVideoList(String memberId) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Video video : videos) {
            if (!video.deleted && video.member_id.equals(memberId)) {
                list.add(listEntry(video));
            }
        }
        return ok("获取成功", list);
    }

    /** xihuan_video_list: the videos the member likes, leaving out others' hidden ones. */
    synchronized Answer likedVideoList(String memberId) {
        List<Map<String, String>> list = new ArrayList<>();
        for (String videoId : setOf(likes, memberId)) {
            Video video = video(videoId);
            if (video != null && (video.is_show == 1 || video.member_id.equals(memberId))) {
                list.add(listEntry(video));
            }
        }
        return ok("获取成功", list);
    }

    /**
     * videoinfo: a video's detail as seen by memberId (who may be unknown, the app sends "1" when
     * logged out), with a fresh STS token to play it.
     */
    synchronized Answer videoInfo(String videoId, String memberId) {
        Video video = video(videoId);
        if (video == null) {
            return fail("视频不存在");
        }
        Member owner = member(video.member_id);
        Map<String, Object> info = new HashMap<>();
        info.put("token", issueSts());
        info.put("id", video.id);
        info.put("video_url", video.video_id);
        info.put("profile_photo", owner.profile_photo);
        info.put("video_title", video.video_title);
        info.put("zan", String.valueOf(zanCount(video.video_id)));
        info.put("is_zan", setOf(likes, memberId).contains(video.video_id) ? 1 : 0);
        info.put("is_focus", setOf(follows, memberId).contains(owner.id) ? 1 : 0);
        info.put("is_show", video.is_show);
        info.put("comment_url", comment_url + video.video_id);
        info.put("nickname", owner.nickname);
        info.put("member_id", owner.id);
        info.put("comment", String.valueOf(video.comment));
        return ok("获取成功", info);
    }

    /** video_info_zan: likes the video, or takes the like back when it is already there. */
    synchronized Answer toggleLike(String memberId, String videoId) {
        if (member(memberId) == null) {
            return fail("用户不存在");
        }
        if (video(videoId) == null) {
            return fail("视频不存在");
        }
        Set<String> liked = setOf(likes, memberId);
        if (liked.remove(videoId)) {
            return ok("取消赞成功", null);
        }
        liked.add(videoId);
        return ok("赞成功", null);
    }

    /** video_info_focus: follows the member, or unfollows when already following. */
    synchronized Answer toggleFollow(String memberId, String focusMemberId) {
        if (member(memberId) == null || member(focusMemberId) == null) {
            return fail("用户不存在");
        }
        Set<String> followed = setOf(follows, memberId);
        if (followed.remove(focusMemberId)) {
            return ok("取消关注成功", null);
        }
        followed.add(focusMemberId);
        return ok("关注成功", null);
    }

    /** get_video_gift_list: the member's balance and the gift catalogue, as HttpResponse.RoomInfoResp. */
    synchronized Answer giftList(String memberId) {
        Member member = member(memberId);
        if (member == null) {
            return fail("用户不存在");
        }
        Map<String, Object> info = new HashMap<>();
        info.put("balance", String.valueOf(member.balance));
        info.put("gift", gifts);
        return ok("获取成功", info);
    }

    /**
     * video_give_gift and live_give_gift: moves the gift's catalogue price from the giver's balance
     * to the video's owner or the live host. Exactly one of videoId and hostsId is set.
     */
    synchronized Answer giveGift(String memberId, String videoId, String hostsId, String giftId) {
        Member giver = member(memberId);
        if (giver == null) {
            return fail("用户不存在");
        }
        Gift gift = gift(giftId);
        if (gift == null) {
            return fail("礼物不存在");
        }
        Member receiver;
        if (videoId != null) {
            Video video = video(videoId);
            if (video == null) {
                return fail("视频不存在");
            }
            receiver = member(video.member_id);
        } else {
            receiver = member(hostsId);
            if (receiver == null || receiver.is_live != 1) {
                return fail("主播不存在");
            }
        }
        int price = Integer.parseInt(gift.gift_money);
        if (giver.balance < price) {
            return fail("秀币余额不足，请充值");
        }
        giver.balance -= price;
        receiver.balance += price;
        GiftGiven given = new GiftGiven();
        given.member_id = memberId;
        given.to_member_id = receiver.id;
        given.gift_id = giftId;
        given.money = price;
        given.video_id = videoId;
        given.hosts_id = hostsId;
        mGiftsGiven.add(given);
        return ok("赠送成功", null);
    }

    /** apple_pay and android_pay: adds a paid recharge of money coins to the member's balance. */
    synchronized Answer recharge(String memberId, String money) {
        Member member = member(memberId);
        if (member == null) {
            return fail("用户不存在");
        }
        int amount;
        try {
            amount = Integer.parseInt(money);
        } catch (NumberFormatException e) {
            return fail("充值金额错误");
        }
        if (amount <= 0) {
            return fail("充值金额错误");
        }
        member.balance += amount;
        return ok("充值成功", null);
    }

    /** is_hosts: whether the member is a verified host, as IsHosts {is_live}. */
    synchronized Answer isHosts(String memberId) {
        Member member = member(memberId);
        if (member == null) {
            return fail("用户不存在");
        }
        Map<String, Integer> data = new HashMap<>();
        data.put("is_live", member.is_live);
        return ok("获取成功", data);
    }

    /** video_delete: the owner deletes the video; it leaves every list and the VOD service. */
    synchronized Answer deleteVideo(String memberId, String videoId) {
        Video video = video(videoId);
        if (video == null) {
            return fail("视频不存在");
        }
        if (!video.member_id.equals(memberId)) {
            return fail("只能删除自己的视频");
        }
        video.deleted = true;
        return ok("删除成功", null);
    }

    /** video_show: the owner shows (1) or hides (0) the video from the public feed. */
    synchronized Answer setShow(String memberId, String videoId, String isShow) {
        Video video = video(videoId);
        if (video == null) {
            return fail("视频不存在");
        }
        if (!video.member_id.equals(memberId)) {
            return fail("只能设置自己的视频");
        }
        video.is_show = "1".equals(isShow) ? 1 : 0;
        return ok("设置成功", null);
    }

    /** DescribeRoomList: every open live room, as RoomResp on one page. */
    synchronized Answer roomList() {
        List<Room> open = new ArrayList<>();
        for (Room room : rooms) {
            if (!room.closed) {
                open.add(room);
            }
        }
        Map<String, Object> resp = new HashMap<>();
        resp.put("RequestId", UUID.randomUUID().toString().toUpperCase(Locale.US));
        resp.put("RoomList", open);
        resp.put("TotalNum", open.size());
        resp.put("TotalPage", open.isEmpty() ? 0 : 1);
        return ok("获取成功", resp);
    }

    /**
     * CreateRoom: opens a new room for a verified host, with the host as AnchorId. A host has one
     * room at a time, so an earlier room of the same host is closed.
     */
    synchronized Answer createRoom(String memberId) {
        Member member = member(memberId);
        if (member == null) {
            return fail("用户不存在");
        }
        if (member.is_live != 1) {
            return fail("您还不是主播");
        }
        for (int i = rooms.size() - 1; i >= 0; i--) {
            if (rooms.get(i).hosts_id.equals(memberId)) {
                rooms.remove(i);
            }
        }
        Room room = new Room();
        room.RoomId = String.valueOf(mNextRoomId++);
        room.CreateTime = utc(System.currentTimeMillis());
        room.cover = member.profile_photo;
        fillRoom(room, memberId);
        rooms.add(room);
        return ok("创建成功", room);
    }

    /** getSecurityToken: a fresh STS token, remembered so the VOD service can check it. */
    synchronized Sts issueSts() {
        Sts sts = new Sts();
        sts.AccessKeyId = "STS." + randomHex(12);
        sts.AccessKeySecret = randomHex(20);
        sts.SecurityToken = randomHex(48);
        sts.expiresAt = System.currentTimeMillis() + STS_LIFETIME_MS;
        sts.Expiration = utc(sts.expiresAt);
        mTokens.put(sts.AccessKeyId, sts);
        return sts;
    }

    /**
     * The issued token with this key id and security token, or null when there is none or it has
     * expired.
     */
    synchronized Sts validSts(String accessKeyId, String securityToken) {
        Sts sts = mTokens.get(accessKeyId);
        if (sts == null || !sts.SecurityToken.equals(securityToken)
                || sts.expiresAt <= System.currentTimeMillis()) {
            return null;
        }
        return sts;
    }

    /**
     * CreateUploadVideo: opens the upload of a new video of the member; it joins the member's
     * videos once its file has arrived (finishUpload). The video id and the upload auth, or null
     * for an unknown member.
     */
    synchronized String[] createUpload(String memberId, String title, int isShow) {
        if (member(memberId) == null) {
            return null;
        }
        Video video = new Video();
        video.video_id = randomHex(16);
        video.member_id = memberId;
        video.video_title = title;
        video.is_show = isShow;
        mUploads.put(video.video_id, video);
        mUploadAuths.put(video.video_id, randomHex(24));
        return new String[]{video.video_id, mUploadAuths.get(video.video_id)};
    }

    /** Whether auth is the upload auth of this video's open upload. */
    synchronized boolean uploadAllowed(String videoId, String auth) {
        return auth != null && auth.equals(mUploadAuths.get(videoId));
    }

    /** The video file of an open upload has arrived: the video is published with the next row id. */
    synchronized void finishUpload(String videoId, double duration) {
        Video video = mUploads.remove(videoId);
        mUploadAuths.remove(videoId);
        video.id = String.valueOf(videos.size() + 1);
        video.duration = duration;
        videos.add(video);
    }

    /** getReportCategory: the report reasons. */
    synchronized Answer reportCategories() {
        return ok("获取成功", report_categories);
    }

    /** report_video: stores a member's report of a video under one of the report reasons. */
    synchronized Answer report(Map<String, String> fields) {
        if (member(fields.get("member_id")) == null) {
            return fail("用户不存在");
        }
        if (video(fields.get("video_url")) == null) {
            return fail("视频不存在");
        }
        boolean known = false;
        for (ReportCategory category : report_categories) {
            known |= category.id.equals(fields.get("category_id"));
        }
        if (!known) {
            return fail("举报类型不存在");
        }
        mReports.add(new HashMap<>(fields));
        return ok("举报成功", null);
    }

    String randomHex(int bytes) {
        byte[] buf = new byte[bytes];
        mRandom.nextBytes(buf);
        StringBuilder hex = new StringBuilder();
        for (byte b : buf) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static String utc(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    // Queries for tests.

    /** The member's coin balance. */
    public synchronized int balance(String memberId) {
        return member(memberId).balance;
    }

    /** The reports stored so far, each with the fields report_video was sent. */
    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(mReports);
    }

    /** The gifts given so far, oldest first. */
    public synchronized List<GiftGiven> giftsGiven() {
        return new ArrayList<>(mGiftsGiven);
    }

    public synchronized boolean isLiked(String memberId, String videoId) {
        return setOf(likes, memberId).contains(videoId);
    }

    public synchronized boolean isFollowing(String memberId, String focusMemberId) {
        return setOf(follows, memberId).contains(focusMemberId);
    }

    /** True when the video is kept out of the public feed (is_show 0). */
    public synchronized boolean isHidden(String videoId) {
        return video(videoId).is_show == 0;
    }

    public synchronized boolean isDeleted(String videoId) {
        for (Video video : videos) {
            if (video.video_id.equals(videoId)) {
                return video.deleted;
            }
        }
        throw new IllegalArgumentException("no video " + videoId);
    }

    /** The ids of the live rooms, open or closed. */
    public synchronized List<String> roomIds() {
        List<String> ids = new ArrayList<>();
        for (Room room : rooms) {
            ids.add(room.RoomId);
        }
        return ids;
    }

    /** Lets the issued STS token with this key id run out, as if its hour had passed. */
    public synchronized void expireToken(String accessKeyId) {
        mTokens.get(accessKeyId).expiresAt = 0;
    }
}
