/*
 * Drives AlivcInteractiveLiveRoom instances against the live-room service and checks two things:
 * the SDK's callbacks, and the service's own record of members, mics, IM connections and URLs.
 * Rooms are built through LiveRoomTestHelper, which keeps every room from newRoom in a shared
 * list. Listener calls are recorded by Events as strings such as "onPlayerStarted 10002" and
 * waited on by their exact text. Every test uses the same room, the first of the service's room
 * ids. tearDown therefore puts back the static log settings and the service settings before
 * releasing the rooms, so one test's state cannot reach the next.
 */
package com.alivc.live.room.interactive.impl;

import static com.alivc.live.room.interactive.impl.LiveRoomTestHelper.APP_ID;
import static com.alivc.live.room.interactive.impl.LiveRoomTestHelper.HOST;
import static com.alivc.live.room.interactive.impl.LiveRoomTestHelper.audience;
import static com.alivc.live.room.interactive.impl.LiveRoomTestHelper.enter;
import static com.alivc.live.room.interactive.impl.LiveRoomTestHelper.host;
import static com.alivc.live.room.interactive.impl.LiveRoomTestHelper.listen;
import static com.alivc.live.room.interactive.impl.LiveRoomTestHelper.newRoom;
import static com.alivc.live.room.interactive.impl.LiveRoomTestHelper.preview;
import static com.alivc.live.room.interactive.impl.LiveRoomTestHelper.report;
import static com.alivc.live.room.interactive.impl.LiveRoomTestHelper.room;
import static com.alivc.live.room.interactive.impl.LiveRoomTestHelper.roomId;
import static com.alivc.live.room.interactive.impl.LiveRoomTestHelper.service;
import static com.alivc.live.room.interactive.impl.LiveRoomTestHelper.surface;
import static com.alivc.live.room.interactive.impl.LiveRoomTestHelper.sts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.alivc.auth.AlivcSts;
import com.alivc.live.base.AlivcCommonError;
import com.alivc.live.base.AlivcCommonSuccess;
import com.alivc.live.base.AlivcEventUtils;
import com.alivc.live.room.LivePlayer;
import com.alivc.live.room.config.AlivcPlayUrlType;
import com.alivc.live.room.config.PlayerConfig;
import com.alivc.live.room.config.RoomConfig;
import com.alivc.live.room.constants.AlivcLiveRole;
import com.alivc.live.room.constants.AlivcResolutionMode;
import com.alivc.live.room.impl.AlivcPlayer;
import com.alivc.live.room.impl.AlivcRoom;
import com.alivc.live.room.interactive.AlivcInteractiveLiveBase;
import com.alivc.live.room.interactive.config.AlivcInteractiveLiveRoomConfig;
import com.alivc.live.room.interactive.impl.LiveRoomTestHelper.Events;
import com.alivc.live.room.interactive.impl.LiveRoomTestHelper.Result;
import com.alivc.live.room.listener.IAlivcAuthListener;
import com.alivc.live.room.model.AlivcPlayInfo;
import com.alivc.live.room.model.AlivcRoomInfo;
import com.alivc.log.AlivcLogLevel;
import com.alivc.net.AlivcNetManager;
import com.privera.xiugao.TestUtil;
import com.privera.xiugao.server.LiveRoomService;
import com.privera.xiugao.server.ServerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A room's life against the live-room service: SDK settings and region, login, entering as host
 * (also in a forbidden room) and as audience, views and the mic list, quitting, reconnecting, a
 * stream that cannot be opened, play URL info and release.
 */
@RunWith(RobolectricTestRunner.class)
public class AlivcInteractiveLiveRoomTest {

    @After
    public void tearDown() throws Exception {
        // Log enabling and the level are static, so a test that turns logging off or raises the
        // level would otherwise change what later tests find in ShadowLog.
        AlivcInteractiveLiveBase.setLogEnable(true);
        AlivcNetManager.setLogEnable(false);
        AlivcInteractiveLiveBase.setLogLevel(AlivcLogLevel.AlivcLogLevelInfo);
        // Undoes the short URL lifetime and the forbid that single tests set on the shared room.
        service().setUrlLifetime(LiveRoomService.URL_LIFETIME_MS);
        service().resumeLive(roomId());
        // releaseAll releases each room the helper opened and, if any enter used the host role,
        // waits until the host is off the service's mic list.
        LiveRoomTestHelper.releaseAll();
    }

    @Test
    public void sdkSettingsAndTheUserDefinedRegion() throws Exception {
        String roomId = roomId();
        AlivcInteractiveLiveBase.setLogEnable(true);
        // Entering makes the SDK's first HTTP request, and its logged line shows the request went
        // to the endpoint the helper set on the user-defined region.
        AlivcInteractiveLiveRoom room = audience(roomId, "20101", new Events());
        assertTrue(service().members(roomId).contains("20101"));
        assertTrue(ShadowLog.getLogsForTag("AlivcNetManager").get(0).msg
                .startsWith("Http Get : " + System.getProperty("alivc.live.endpoint") + "?"));

        // With SDK logging off and the level at warn, the network log must stay empty, while
        // analytics events still appear under AlivcEventReport carrying the level as "ll=warn".
        AlivcInteractiveLiveBase.setLogEnable(false);
        AlivcInteractiveLiveBase.setLogLevel(AlivcLogLevel.AlivcLogLevelWarn);
        ShadowLog.clear();
        // getLikeCount serves only as a request made after the logs were cleared.
        new Result<Long>().await(room::getLikeCount);
        assertTrue(ShadowLog.getLogsForTag("AlivcNetManager").isEmpty());
        String report = ShadowLog.getLogsForTag("AlivcEventReport").get(0).msg;
        assertTrue(report, report.contains("&ll=warn&") && report.contains("&av=v1.2.0&"));
        // cdnIp is compared with what AlivcEventUtils computes for the same application, so the
        // assertion does not depend on the machine's address.
        assertTrue(report, report.contains("&cdnIp=" + AlivcEventUtils.getIp(RuntimeEnvironment.getApplication()) + "&"));
        assertEquals("v1.2.0", AlivcInteractiveLiveBase.getSDKVersion());
    }

    @Test
    public void initLoginLogoutAndStsRefreshWithTheAuthListener() throws Exception {
        Events events = new Events();
        AlivcInteractiveLiveRoom room = newRoom();
        // The auth listener is set before init, so a warning during login is recorded.
        room.setAuthListener(events.of(IAlivcAuthListener.class));
        room.init(RuntimeEnvironment.getApplication(), LiveRoomTestHelper.APP_ID, new AlivcInteractiveLiveRoomConfig());
        AlivcSts first = sts();
        // Credentials whose expiration is 1.5 s away make the SDK warn that they are close to
        // expiring; endingIn changes only the expiration.
        room.login(endingIn(first, 1500));
        events.await("onStsTokenCloseExpire");
        room.logout();
        // Sleeping past the 1.5 s expiry after logout shows that exactly one auth callback arrived
        // and nothing followed the logout.
        Thread.sleep(2500);
        assertEquals(Arrays.asList("onStsTokenCloseExpire"), events.calls);

        // The first key is expired on the server before refreshSts, so the enter below runs on the
        // fresh credentials.
        ServerStandIn.shared().state().expireToken(first.getStsAccessKey());
        room.refreshSts(sts());
        enter(room, roomId(), "20102", AlivcLiveRole.ROLE_AUDIENCE).await();
    }

    @Test
    public void hostEntersPushingOnMicWithTheImChannelUpBeforeTheCallback() throws Exception {
        String roomId = roomId();
        Events events = new Events();
        AlivcInteractiveLiveRoom room = room(new AlivcInteractiveLiveRoomConfig());
        listen(room, events);
        preview(room);
        LiveRoomService service = service();
        // A one-element array lets the anonymous callback set a flag that the test reads after
        // await.
        boolean[] imUp = new boolean[1];
        Result<AlivcRoomInfo> entered = new Result<AlivcRoomInfo>() {
            @Override
            public void onSuccess(AlivcRoomInfo info) {
                // IM is checked inside onSuccess, before the result is recorded, which proves the
                // channel was up when the enter callback ran, not merely some time later.
                imUp[0] = service.imConnected(roomId, HOST);
                super.onSuccess(info);
            }
        };
        AlivcRoomInfo info = enter(room, roomId, HOST, AlivcLiveRole.ROLE_HOST, entered).await();
        assertTrue(events.calls.contains("onPushStarted"));
        assertTrue(info.pushInfo.rtmp.startsWith("rtmp://127.0.0.1:"));
        // Event 2010 carries the push URL URI-encoded in its args, so it is matched against
        // Uri.encode of the same URL.
        assertTrue(report("2010").contains("&args=url=" + Uri.encode(info.pushInfo.rtmp) + "&resolution="));
        assertEquals(Arrays.asList(HOST), service().mics(roomId));
        assertTrue(imUp[0]);
    }

    @Test
    public void quitAsAudienceAndAsHost() throws Exception {
        String roomId = roomId();
        Events hostEvents = new Events();
        AlivcInteractiveLiveRoom host = host(roomId, hostEvents);
        Events events = new Events();
        AlivcInteractiveLiveRoom audience = audience(roomId, "20104", events);
        // Waiting until the audience plays the host means the onPlayerStopped awaited later can
        // only come from quit.
        events.await("onPlayerStarted " + HOST);
        assertTrue(service().members(roomId).contains("20104"));

        new Result<AlivcCommonSuccess>().await(audience::quit);
        events.await("onPlayerStopped " + HOST);
        // The audience quits first and its player stops, then the host quits and its push stops.
        new Result<AlivcCommonSuccess>().await(host::quit);
        hostEvents.await("onPushStoped");
        // After both quits the service lists neither user as a member, and the host is off the mic
        // list.
        assertFalse(service().members(roomId).contains("20104"));
        assertFalse(service().members(roomId).contains(HOST));
        assertFalse(service().mics(roomId).contains(HOST));
    }

    @Test
    public void aHostEnteringAForbiddenRoomIsToldAndCanQuitIt() throws Exception {
        String roomId = roomId();
        // The reason text is stored with the forbid; tearDown's resumeLive lifts it for the other
        // tests.
        service().forbidLive(roomId, "违规内容");
        Events events = new Events();
        AlivcInteractiveLiveRoom room = room(new AlivcInteractiveLiveRoomConfig());
        listen(room, events);
        preview(room);

        // enter fails with the forbid-push code, and the notify listener also gets onForbidStream
        // with a null argument, which Events records as "null".
        AlivcCommonError refused = enter(room, roomId, HOST, AlivcLiveRole.ROLE_HOST).awaitFailure();
        assertEquals(AlivcCommonError.ALIVC_ERROR_ROOM_FORBID_PUSH_STREAM, refused.getErrorCode());
        events.await("onForbidStream null");
        // Quit still succeeds after a refused enter and takes the host out of the members.
        new Result<AlivcCommonSuccess>().await(room::quit);
        assertFalse(service().members(roomId).contains(HOST));
    }

    @Test
    public void quittingWhileThePlayerReconnectsStopsIt() throws Exception {
        String roomId = roomId();
        host(roomId, new Events());
        Events events = new Events();
        AlivcInteractiveLiveRoom audience = audience(roomId, "20107", events);
        events.await("onPlayerStarted " + HOST);

        // reconnect(null) starts a reconnect with no callback; a quit made right away must still
        // stop the player.
        audience.reconnect(null);
        new Result<AlivcCommonSuccess>().await(audience::quit);
        events.await("onPlayerStopped " + HOST);
    }

    @Test
    public void aStartOnAStreamThatCannotBeOpenedFails() throws Exception {
        // A player used on its own, outside any room.
        AlivcPlayer player = new AlivcPlayer();
        player.init(RuntimeEnvironment.getApplication(), new PlayerConfig());
        // The URL has an empty host, so the stream cannot be opened and startPlay must end in
        // onFailure.
        player.setPlayUrl("http:///live/stream.flv", null);

        Result<LivePlayer> started = new Result<>();
        player.startPlay(started);
        started.awaitFailure();
        player.release();
    }

    @Test
    public void aViewBoundToAMicAfterEnteringPlaysItOnTheNextMicList() throws Exception {
        String roomId = roomId();
        AlivcInteractiveLiveRoom host = host(roomId, new Events());
        Events events = new Events();
        AlivcInteractiveLiveRoom audience = room(new AlivcInteractiveLiveRoomConfig());
        listen(audience, events);
        // Unlike the helper's audience(), this one enters with no remote view, so nothing plays on
        // entry.
        enter(audience, roomId, "20108", AlivcLiveRole.ROLE_AUDIENCE).await();

        // The view is bound to the host's uid after entering; playback has to come from a later
        // mic list, not from this call.
        audience.setRemoteView(HOST, surface());
        // The host goes up the mic again after its reconnect, so the room hears the mic list.
        host.reconnect(null);
        events.await("onPlayerStarted " + HOST);
    }

    @Test
    public void aNewMicWithoutAViewLeavesTheRestOfTheMicListHandled() throws Exception {
        String roomId = roomId();
        AlivcInteractiveLiveRoom host = host(roomId, new Events());
        Events events = new Events();
        audience(roomId, "20109", events);
        events.await("onPlayerStarted " + HOST);
        // A plain AlivcRoom joins in the co-host role; the audience has no view for that uid, only
        // its one view bound to null.
        AlivcRoom coHost = new AlivcRoom();
        coHost.init(APP_ID, new RoomConfig());
        coHost.login(sts());
        new Result<AlivcRoomInfo>().await(callback -> coHost.enter(roomId, "20110", "连麦", AlivcLiveRole.ROLE_MCLINK, callback));
        try {
            // The co-host's up-mic reaches the audience as onNotifyUpMic 20110; the host's later
            // down-mic must still be delivered, showing the viewless mic did not stop the rest of
            // the list being handled.
            new Result<AlivcCommonSuccess>().await(coHost::upMic);
            events.await("onNotifyUpMic 20110");

            new Result<AlivcCommonSuccess>().await(host::quit);
            events.await("onNotifyDownMic " + HOST);
        } finally {
            new Result<AlivcCommonSuccess>().await(coHost::quit);
            coHost.release();
        }
    }

    @Test
    public void reconnectRefreshesPlayAndPushUrlsAboutToExpire() throws Exception {
        String roomId = roomId();
        // A five-second lifetime makes the URLs count as about to expire straight away; tearDown
        // restores the default.
        service().setUrlLifetime(5000);
        Events hostEvents = new Events();
        AlivcInteractiveLiveRoom host = host(roomId, hostEvents);
        Events events = new Events();
        AlivcInteractiveLiveRoom audience = audience(roomId, "20105", events);
        events.await("onPlayerStarted " + HOST);
        // The service's current URLs are kept to be compared after each reconnect.
        String playUrl = service().playUrl(roomId, HOST);
        String pushUrl = service().pushUrl(roomId, HOST);

        audience.reconnect(null);
        events.await("onReconnectSucceed");
        assertNotEquals(playUrl, service().playUrl(roomId, HOST));
        // Counts the host's up-mics seen so far, so the wait below only ends on the one that
        // follows the host's reconnect.
        int upMics = Collections.frequency(events.calls, "onNotifyUpMic " + HOST);
        host.reconnect(null);
        hostEvents.await("onReconnectSucceed");
        assertNotEquals(pushUrl, service().pushUrl(roomId, HOST));
        // The host goes up the mic again after the listener hears of the reconnect; let that reach
        // the service before the teardown's down-mic, which would otherwise race it.
        TestUtil.waitFor("the host's up-mic", () -> Collections.frequency(events.calls, "onNotifyUpMic " + HOST) > upMics);
    }

    @Test
    public void playUrlInfoIsTheAnchorsStream() throws Exception {
        String roomId = roomId();
        host(roomId, new Events());
        AlivcInteractiveLiveRoom audience = audience(roomId, "20106", new Events());

        // The audience's play info must be the host's, and the 540P HTTP-FLV lookup must give the
        // URL the service issued for the host.
        AlivcPlayInfo info = new Result<AlivcPlayInfo>().await(audience::getPlayUrlInfo);
        assertEquals(HOST, info.appUid);
        assertEquals(service().playUrl(roomId, HOST),
                info.getSpecifiedUrl(AlivcResolutionMode.RESOLUTION_540P, AlivcPlayUrlType.HTTP_FLV));
    }

    @Test
    public void releaseLeavesTheMicAndClosesTheImChannel() throws Exception {
        String roomId = roomId();
        AlivcInteractiveLiveRoom host = host(roomId, new Events());
        assertTrue(service().imConnected(roomId, HOST));

        // Release alone, with no quit, must take the host off the mic list and close its IM
        // channel; both happen asynchronously, so the test waits.
        host.release();
        TestUtil.waitFor("the host gone", () -> !service().mics(roomId).contains(HOST)
                && !service().imConnected(roomId, HOST));
    }

    /** The credentials as the app would hold them if the backend said they end in ms. */
    private static AlivcSts endingIn(AlivcSts sts, long ms) {
        // Formatted in UTC to whole seconds with a literal Z, so 12:00:00.400 plus 1500 ms
        // (12:00:01.900) becomes "…T12:00:01Z", which drops the fraction; Locale.US keeps the
        // digits ASCII.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Keys and security token are kept; only the expiration changes.
        return new AlivcSts(sts.getStsAccessKey(), sts.getStsSecretKey(), sts.getStsSecurityToken(),
                utc.format(new Date(System.currentTimeMillis() + ms)));
    }
}
