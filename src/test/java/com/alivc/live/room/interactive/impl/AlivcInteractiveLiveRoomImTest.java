/*
 * Runs hosts and audience members of one room through LiveRoomTestHelper under Robolectric and
 * checks the callbacks each one records: mic and stream changes, kick-out and forbid notices, chat
 * with its history, like counts and a chat report. Events keeps callbacks as text, such as
 * "onPlayerStarted " plus the user, and the tests wait on these strings through await. Result
 * turns a callback-style call into a blocking one.
 */
package com.alivc.live.room.interactive.impl;

import static com.alivc.live.room.interactive.impl.LiveRoomTestHelper.HOST;
import static com.alivc.live.room.interactive.impl.LiveRoomTestHelper.audience;
import static com.alivc.live.room.interactive.impl.LiveRoomTestHelper.enter;
import static com.alivc.live.room.interactive.impl.LiveRoomTestHelper.host;
import static com.alivc.live.room.interactive.impl.LiveRoomTestHelper.room;
import static com.alivc.live.room.interactive.impl.LiveRoomTestHelper.roomId;
import static com.alivc.live.room.interactive.impl.LiveRoomTestHelper.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alivc.interactive.model.AlivcChatHistoryMsg;
import com.alivc.interactive.report.ChatEventReport;
import com.alivc.live.base.AlivcCommonError;
import com.alivc.live.base.AlivcCommonSuccess;
import com.alivc.live.base.AlivcEventReportPublicParam;
import com.alivc.live.room.constants.AlivcLiveRole;
import com.alivc.live.room.interactive.config.AlivcInteractiveLiveRoomConfig;
import com.alivc.live.room.interactive.impl.LiveRoomTestHelper.Events;
import com.alivc.live.room.interactive.impl.LiveRoomTestHelper.Result;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * What members hear of each other over the IM channel: mics and streams, kick-outs and forbids,
 * chat and likes; and kick-out with its cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class AlivcInteractiveLiveRoomImTest {

    @After
    public void tearDown() throws Exception {
        // Resumes live on roomId() through the service, the counterpart of the forbidLive call in
        // the kick-out test, then releases every room the helper made.
        service().resumeLive(roomId());
        LiveRoomTestHelper.releaseAll();
    }

    @Test
    public void theAudienceFollowsTheMicListAndTheStreamState() throws Exception {
        String roomId = roomId();
        Events events = new Events();
        // The audience joins before the host, so the host's arrival must reach it as an up-mic
        // notice and then as a started player.
        audience(roomId, "20201", events);
        AlivcInteractiveLiveRoom host = host(roomId, new Events());
        events.await("onNotifyUpMic " + HOST);
        events.await("onPlayerStarted " + HOST);

        // Clearing the record makes the next onPlayerStarted await need a fresh event, not the one
        // already seen.
        events.calls.clear();
        // A false stream state stops the audience's player for the host; true starts it again.
        service().streamStateChange(roomId, HOST, false);
        events.await("onPlayerStopped " + HOST);
        service().streamStateChange(roomId, HOST, true);
        events.await("onPlayerStarted " + HOST);
        // Quitting with no callback still sends the down-mic notice to the audience.
        host.quit(null);
        events.await("onNotifyDownMic " + HOST);
    }

    @Test
    public void kickoutReachesTheKickedAndTheOthersAndAForbidStopsThePush() throws Exception {
        String roomId = roomId();
        Events hostEvents = new Events();
        AlivcInteractiveLiveRoom host = host(roomId, hostEvents);
        Events events = new Events();
        audience(roomId, "20202", events);
        events.await("onPlayerStarted " + HOST);

        host.kickout("20202", "刷屏", 60, null);
        // Both the kicked user and the host get the notice, with the user id and the reason.
        events.await("onNotifyKickoutUser 20202 刷屏");
        hostEvents.await("onNotifyKickoutUser 20202 刷屏");
        // Forbidding the room reaches the host as onForbidStream with the reason, followed by the
        // push stopping.
        service().forbidLive(roomId, "违规内容");
        hostEvents.await("onForbidStream 违规内容");
        hostEvents.await("onPushStoped");
    }

    @Test
    public void aKickedOutUserIsRefusedUntilTheKickoutIsCancelled() throws Exception {
        String roomId = roomId();
        AlivcInteractiveLiveRoom host = host(roomId, new Events());
        Events events = new Events();
        audience(roomId, "20203", events);

        // Waits for the kick-out to succeed; the kicked member then gets an IM-token-out-of-date
        // SDK error.
        new Result<AlivcCommonSuccess>().await(callback -> host.kickout("20203", "刷屏", 600, callback));
        events.await("onSDKError " + AlivcCommonError.ALIVC_ERROR_IM_TOKEN_OUT_OF_DATE);
        // Entering again as the same user through a new room is refused with the
        // not-authorized-to-enter error.
        AlivcCommonError refused = enter(room(new AlivcInteractiveLiveRoomConfig()), roomId, "20203",
                AlivcLiveRole.ROLE_AUDIENCE).awaitFailure();
        assertEquals(AlivcCommonError.ALIVC_ERROR_ROOM_NOT_AUTHORIZED_ENTER_ROOM, refused.getErrorCode());
        new Result<AlivcCommonSuccess>().await(callback -> host.cancelKickout("20203", callback));
        // After cancelKickout has succeeded, the same user can enter again.
        audience(roomId, "20203", new Events());
    }

    @Test
    public void chatIsSentReceivedAndKeptInTheHistory() throws Exception {
        String roomId = roomId();
        Events hostEvents = new Events();
        AlivcInteractiveLiveRoom host = host(roomId, hostEvents);
        AlivcInteractiveLiveRoom audience = audience(roomId, "20204", new Events());

        new Result<AlivcCommonSuccess>().await(callback -> audience.sendChatMessage("主播好", null, callback));
        // The host hears the sender, the text and a null extra.
        hostEvents.await("onNotifyChatMsg 20204 主播好 null");
        // The newest history entry, at the end of the list, is the message just sent.
        List<AlivcChatHistoryMsg> history = new Result<List<AlivcChatHistoryMsg>>().await(host::getHistoryChatMessage);
        AlivcChatHistoryMsg last = history.get(history.size() - 1);
        assertEquals("20204", last.userId);
        assertEquals("主播好", last.content);
    }

    @Test
    public void aChatSendReportWithoutItsInfoIsStillSent() throws Exception {
        // A null info argument still produces the 2025 report.
        ChatEventReport.reportChatSend(new AlivcEventReportPublicParam(RuntimeEnvironment.getApplication(),
                LiveRoomTestHelper.APP_ID), null);
        assertTrue(LiveRoomTestHelper.reported("2025"));
    }

    @Test
    public void likesReachTheRoomAndAddUpInTheCount() throws Exception {
        String roomId = roomId();
        Events hostEvents = new Events();
        host(roomId, hostEvents);
        AlivcInteractiveLiveRoom audience = audience(roomId, "20205", new Events());
        // Counts are checked against the starting value: with 10 before, sending 3 must give the
        // host onNotifyLike 13 and make getLikeCount return 13.
        long before = new Result<Long>().await(audience::getLikeCount);

        new Result<AlivcCommonSuccess>().await(callback -> audience.sendLike(3, callback));
        hostEvents.await("onNotifyLike " + (before + 3));
        assertEquals(before + 3, (long) new Result<Long>().await(audience::getLikeCount));
    }
}
