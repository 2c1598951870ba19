/*
 * Drives one room's camera side under Robolectric. Preview waits for the local view's surface;
 * zoom, exposure, flash, focus and camera switching reach the camera; a custom beauty filter and
 * detector follow the beauty calls; and a live host can pause and resume its push. Several checks
 * also require given event codes to have been reported, through the helper's reported.
 */
package com.alivc.live.room.interactive.impl;

import static com.alivc.live.room.interactive.impl.LiveRoomTestHelper.createSurface;
import static com.alivc.live.room.interactive.impl.LiveRoomTestHelper.host;
import static com.alivc.live.room.interactive.impl.LiveRoomTestHelper.listen;
import static com.alivc.live.room.interactive.impl.LiveRoomTestHelper.preview;
import static com.alivc.live.room.interactive.impl.LiveRoomTestHelper.reported;
import static com.alivc.live.room.interactive.impl.LiveRoomTestHelper.room;
import static com.alivc.live.room.interactive.impl.LiveRoomTestHelper.roomId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alivc.component.custom.AlivcLivePushCustomDetect;
import com.alivc.component.custom.AlivcLivePushCustomFilter;
import com.alivc.live.base.AlivcCommonSuccess;
import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum;
import com.alivc.live.room.config.AlivcCameraType;
import com.alivc.live.room.constants.AlivcBeautyMode;
import com.alivc.live.room.interactive.config.AlivcInteractiveLiveRoomConfig;
import com.alivc.live.room.interactive.impl.LiveRoomTestHelper.Events;
import com.alivc.live.room.interactive.impl.LiveRoomTestHelper.Result;
import com.alivc.live.room.model.AlivcBeautyParams;
import com.alivc.live.room.view.AlivcSurfaceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The host's camera side: preview, camera controls, beauty, and pausing and resuming the push while live.
 */
@RunWith(RobolectricTestRunner.class)
public class AlivcInteractiveLiveRoomPushTest {

    @After
    public void tearDown() throws Exception {
        // Releases every room the helper created, so that no room outlives its test.
        LiveRoomTestHelper.releaseAll();
    }

    @Test
    public void previewStartsOnceTheLocalViewHasItsSurface() throws Exception {
        Events events = new Events();
        AlivcInteractiveLiveRoom room = room(new AlivcInteractiveLiveRoomConfig());
        listen(room, events);
        AlivcSurfaceView view = new AlivcSurfaceView(RuntimeEnvironment.getApplication());
        room.setLocalView(view);
        Result<AlivcCommonSuccess> previewed = new Result<>();
        room.startPreview(previewed);
        // Runs all pending main-looper work; with no surface yet, the preview must still have
        // raised no event.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.calls.isEmpty());

        // Giving the view its surface lets the pending preview complete and deliver its first
        // frame.
        createSurface(view);
        previewed.await();
        events.await("onFirstFramePreviewed");
    }

    @Test
    public void cameraControlsReachTheCamera() throws Exception {
        AlivcInteractiveLiveRoomConfig config = new AlivcInteractiveLiveRoomConfig();
        config.setCameraType(AlivcCameraType.BACK);
        AlivcInteractiveLiveRoom room = room(config);
        // Before preview the maximum zoom reads -1.
        assertEquals(-1, room.getMaxZoom());
        preview(room);

        room.setZoom(4);
        room.setExposure(6);
        room.setFlash(true);
        room.setAutoFocus(false);
        room.focusCameraAtAdjustedPoint(0.5f, 0.5f, true);
        assertEquals(AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK, room.getCurrentCameraType());
        room.switchCamera();
        // The zoom of 4 set before the switch is still reported after it.
        assertEquals(AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT, room.getCurrentCameraType());
        assertEquals(4, room.getCurrentZoom());
        // Each of these event codes must have been reported by the camera controls above.
        for (String code : Arrays.asList("2045", "2051", "2046", "2047")) {
            assertTrue(code, reported(code));
        }
    }

    @Test
    public void beautyRunsTheCustomFilterAndDetectWithTheParams() throws Exception {
        AlivcInteractiveLiveRoomConfig config = new AlivcInteractiveLiveRoomConfig();
        config.setBeautyMode(AlivcBeautyMode.BEAUTY_LEVEL_CUSTOM_CPU_GPU);
        AlivcInteractiveLiveRoom room = room(config);
        Events beauty = new Events();
        // One Events records the calls on both the filter and the detector, so the list below
        // gives their combined order.
        room.setCustomFilter(beauty.of(AlivcLivePushCustomFilter.class));
        room.setCustomDetect(beauty.of(AlivcLivePushCustomDetect.class));
        preview(room);

        room.setBeautyOn(false);
        room.setBeautyBeautyParams(new AlivcBeautyParams());
        // The detector is created before the filter, turning beauty off switches the filter off,
        // and setting new params adds no call.
        assertEquals(Arrays.asList("customDetectCreate", "customFilterCreate", "customFilterSwitch false"), beauty.calls);
        assertTrue(reported("2042"));
    }

    @Test
    public void pauseAndResumeWhileLive() throws Exception {
        Events events = new Events();
        // Pause and resume are called on a host in a fresh room, and each must be answered by its
        // own event.
        AlivcInteractiveLiveRoom host = host(roomId(), events);

        host.pause();
        events.await("onPushPauesed");
        host.resume();
        events.await("onPushResumed");
    }
}
