/*
 * Checks that AliyunCameraManager1.openCamera opens the android.hardware.Camera whose facing
 * matches the CameraType. It also checks that onOpened comes only once the main looper runs. When
 * no camera has that facing, onError gets error -500009 and a null device. addCamera registers
 * cameras in ShadowCamera's static table, and each test closes what it opened and clears that
 * table.
 */
package com.qu.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

/** Opening the recorder's camera by facing, and the error when no camera has that facing. */
@RunWith(RobolectricTestRunner.class)
public class AliyunCameraManager1Test {

    /**
     * Each device onOpened delivered, in order; the After method closes them all.
     */
    private final List<AliyunCameraDevice> mOpened = new ArrayList<>();
    private final List<Integer> mErrors = new ArrayList<>();

    private final AliyunCameraDevice.StateCallback mCallback = new AliyunCameraDevice.StateCallback() {
        @Override
        public void onOpened(AliyunCameraDevice device) {
            mOpened.add(device);
        }

        @Override
        public void onError(AliyunCameraDevice device, int error) {
            // On error no device is expected, so a non-null one fails the test while the looper
            // runs the callback.
            assertNull(device);
            mErrors.add(error);
        }
    };

    @After
    public void clearCameras() {
        // ShadowCamera's table is static, so the cameras are closed and cleared here, or they
        // would carry over into later tests.
        for (AliyunCameraDevice device : mOpened) {
            device.close();
        }
        ShadowCamera.clearCameraInfo();
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Facing is the only field the manager is expected to match on; the id given here is what
        // getLastOpenedCameraId reports.
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void opensTheCameraOfTheRequestedFacingOnTheMainLooper() {
        // Back camera at id 0 and front at id 1, so the last opened id shows which facing was
        // chosen.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        AliyunCameraManager1 manager = new AliyunCameraManager1();

        manager.openCamera(CameraType.FRONT, mCallback, null);
        // The open is posted to the main looper, so nothing has arrived yet; idle() then delivers
        // it.
        assertTrue(mOpened.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mOpened.size());
        assertNotNull(((AliyunCameraDevice1) mOpened.get(0)).getCamera());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // The front camera is closed before the back one opens, and the second open adds a second
        // device to the list.
        mOpened.get(0).close();
        manager.openCamera(CameraType.BACK, mCallback, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, mOpened.size());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(mErrors.isEmpty());
    }

    @Test
    public void noCameraOfThatFacingReportsError() {
        // Only a back camera exists, so a front request finds none and ends in onError.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        new AliyunCameraManager1().openCamera(CameraType.FRONT, mCallback, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mOpened.isEmpty());
        assertEquals(List.of(-500009), mErrors);
    }
}
