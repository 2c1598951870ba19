/*
 * Wraps an AlivcLivePusher behind the AlivcLivePusherBase room interface. It keeps the config,
 * push URL and preview view, and turns room-level resolution and scaling enums into the pusher's
 * own enums. The constructor creates the pusher and registers three anonymous listeners. These
 * pass pusher events on to the listeners the caller sets, and they finish the per-operation
 * callbacks kept in mEventCallback. Calls are expected in this order: construct, init,
 * setLocalView before startPreview, setPushUrl before startPush. Several camera and beauty setters
 * act only while the status is PREVIEWED or PUSHED (two also accept PAUSED) and otherwise return
 * without doing anything.
 */
package com.alivc.live.room.impl;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;

import com.alivc.component.custom.AlivcLivePushCustomDetect;
import com.alivc.component.custom.AlivcLivePushCustomFilter;
import com.alivc.live.base.AlivcCommonError;
import com.alivc.live.base.AlivcCommonSuccess;
import com.alivc.live.base.IAlivcCallback;
import com.alivc.live.base.IAlivcErrorListener;
import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum;
import com.alivc.live.pusher.AlivcLivePushError;
import com.alivc.live.pusher.AlivcLivePushErrorListener;
import com.alivc.live.pusher.AlivcLivePushInfoListener;
import com.alivc.live.pusher.AlivcLivePushNetworkListener;
import com.alivc.live.pusher.AlivcLivePushStats;
import com.alivc.live.pusher.AlivcLivePusher;
import com.alivc.live.pusher.AlivcPreviewDisplayMode;
import com.alivc.live.pusher.AlivcResolutionEnum;
import com.alivc.live.room.AlivcLivePusherBase;
import com.alivc.live.room.config.PusherConfig;
import com.alivc.live.room.constants.AlivcResolutionMode;
import com.alivc.live.room.listener.IAlivcConnectionListener;
import com.alivc.live.room.listener.IAlivcPusherNotifyListener;
import com.alivc.live.room.model.AlivcBeautyParams;
import com.alivc.live.room.model.AlivcLiveScalingMode;
import com.alivc.live.room.view.AlivcSurfaceView;
import com.alivc.log.AlivcLog;
import com.alivc.log.AlivcLogLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Room-level pusher that holds no threads of its own; every result of an asynchronous operation
 * comes back through the listener fields declared at the end of the class.
 */
public class AlivcPusher extends AlivcLivePusherBase {

    private final static String TAG = "AlivcPusher";

    /**
     * Keys for mEventCallback: each names the pending operation whose completion a pusher event
     * reports.
     */
    protected enum PushEventName{
        LIVE_PUSH_START_PREVIEW,
        LIVE_PUSH_START_PUSH,
        LIVE_PUSH_STOP_PUSH,
        LIVE_PUSH_STOP_PREVIEW
    }


    private AlivcLivePusher mLivePusher = null;
    private PusherConfig mAlivcPusherConfig = null;
    private String mUrl = null;
    /**
     * Set only by setLocalView; startPreview dereferences it without a null check, so setLocalView
     * must run first or startPreview throws NullPointerException.
     */
    public AlivcSurfaceView mPreviewView = null;
    /**
     * Last zoom that setZoom actually applied; it is not read back from the pusher, so it stays 0
     * until a setZoom call lands in PREVIEWED or PUSHED.
     */
    private int mCurrentZoom = 0;

    /**
     * At most one callback per event; a later non-null callback replaces the earlier one, a null
     * callback leaves the old entry in place, and success handlers read entries with get rather
     * than remove, so an entry stays registered after it fires.
     */
    private Map<PushEventName, IAlivcCallback<AlivcCommonSuccess, AlivcCommonError>> mEventCallback = new HashMap<>();

    private IAlivcPusherNotifyListener mPushNotifyListener = null;
    private IAlivcConnectionListener mPushNetworkNotifyListener =null;
    private IAlivcErrorListener mPushErrorListener = null;

    /**
     * Field initializers run before this body, so the three listener objects passed below are
     * already built when they are registered.
     */
    public AlivcPusher() {
        mCurrentZoom = 0;
        mLivePusher = new AlivcLivePusher();
        mLivePusher.setLivePushInfoListener(mLivePusherInfoListner);
        mLivePusher.setLivePushNetworkListener(mLivePusherNetworkListener);
        mLivePusher.setLivePushErrorListener(mLivePusherErrorListner);
    }

    @Override
    public void changePushResolutionMode(AlivcResolutionMode mode) {
        if (mLivePusher != null) {
            if (mode.equals(AlivcResolutionMode.RESOLUTION_180P)) {
                mLivePusher.changeResolution(AlivcResolutionEnum.RESOLUTION_180P);
            } else if (mode.equals(AlivcResolutionMode.RESOLUTION_240P)) {
                mLivePusher.changeResolution(AlivcResolutionEnum.RESOLUTION_240P);
            } else if (mode.equals(AlivcResolutionMode.RESOLUTION_360P)) {
                mLivePusher.changeResolution(AlivcResolutionEnum.RESOLUTION_360P);
            } else if (mode.equals(AlivcResolutionMode.RESOLUTION_480P)) {
                mLivePusher.changeResolution(AlivcResolutionEnum.RESOLUTION_480P);
            } else if (mode.equals(AlivcResolutionMode.RESOLUTION_540P)) {
                mLivePusher.changeResolution(AlivcResolutionEnum.RESOLUTION_540P);
            } else if (mode.equals(AlivcResolutionMode.RESOLUTION_720P)) {
                mLivePusher.changeResolution(AlivcResolutionEnum.RESOLUTION_720P);
            }
        }
    }

    @Override
    public void focusCameraAtAdjustedPoint(float normalizeX, float normalizeY, boolean autoFocus) {
        if (mLivePusher == null) {
            throw new IllegalStateException("you should init first !");
        }
        AlivcLivePushStats status = mLivePusher.getCurrentStatus();
        if (status == AlivcLivePushStats.PREVIEWED || status == AlivcLivePushStats.PUSHED) {
            mLivePusher.focusCameraAtAdjustedPoint(normalizeX, normalizeY, autoFocus);
        }
    }

    /**
     * Reports the camera in use: the config's camera type, which switchCamera keeps up to date.
     * Before init it falls back to the front camera.
     */
    @Override
    public AlivcLivePushCameraTypeEnum getCurrentCameraType() {
        AlivcLivePushCameraTypeEnum result;
        if (mAlivcPusherConfig != null) {
            result = mAlivcPusherConfig.getCameraType();
        }else {
            result = AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT;
        }
        return result;
    }

    /**
     * Returns 0 when there is no pusher instead of querying it.
     */
    @Override
    public int getCurrentExposure() {
        int result = 0;
        if (mLivePusher != null) {
            result = mLivePusher.getCurrentExposure();
        }
        return result;
    }

    @Override
    public int getCurrentZoom() {
        return mCurrentZoom;
    }

    /**
     * Returns -1 unless the pusher is PREVIEWED or PUSHED, so a caller can tell "camera not
     * running" apart from a real maximum.
     */
    @Override
    public int getMaxZoom() {
        if (mLivePusher == null) {
            throw new IllegalStateException("you should init first !");
        }
        int max_zoom = -1;
        AlivcLivePushStats status = mLivePusher.getCurrentStatus();
        if (status == AlivcLivePushStats.PREVIEWED || status == AlivcLivePushStats.PUSHED) {
            max_zoom = mLivePusher.getMaxZoom();
        }
        return max_zoom;
    }

    /**
     * Both arguments are checked before any state changes, so a rejected call leaves the previous
     * config in place.
     */
    @Override
    public void init(Context context, PusherConfig alivcPusherConfig) {
        if (context == null) {
            throw new IllegalArgumentException("illegal context !");
        }
        if (alivcPusherConfig == null) {
            throw new IllegalArgumentException("illegal config !");
        }
        mAlivcPusherConfig = alivcPusherConfig;
        mLivePusher.init(context, mAlivcPusherConfig.getLivePushConfig());
        // Sets the default scaling; setPreviewMode maps every mode except AspectFit to
        // ASPECT_FILL, so AspectFitWithCropping ends up as fill.
        setPreviewMode(AlivcLiveScalingMode.AlivcLiveScalingModeAspectFitWithCropping);
    }

    /**
     * An IllegalStateException from the pusher is swallowed, so pausing in a state the pusher
     * rejects is a silent no-op for the caller.
     */
    @Override
    public void pause() {
        if (mLivePusher != null) {
            try {
                mLivePusher.pause();
            }catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Reconnects asynchronously to the URL last given to setPushUrl; the outcome is reported
     * through the network listener's onReconnectStart, onReconnectSucceed or onReconnectFail.
     */
    @Override
    public void reconnect(IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        if (mLivePusher == null) {
            throw new IllegalStateException("you should init first!");
        }
        mLivePusher.reconnectPushAsync(mUrl);
    }

    /**
     * Destroys the underlying pusher but keeps the reference and every stored field, including
     * callbacks and listeners.
     */
    @Override
    public void release() {
        if (mLivePusher != null) {
            mLivePusher.destroy();
        }
    }

    @Override
    public void resume() {
        if (mLivePusher != null) {
            try {
                mLivePusher.resume();
            }catch (IllegalStateException e) {
            }
        }
    }

    @Override
    public void setAutoFocus(boolean isAuto) {
        if (mLivePusher == null) {
            throw new IllegalStateException("you should init first !");
        }
        AlivcLivePushStats status = mLivePusher.getCurrentStatus();
        if (status == AlivcLivePushStats.PREVIEWED || status == AlivcLivePushStats.PUSHED) {
            mLivePusher.setAutoFocus(isAuto);
        }

    }

    @Override
    public void setBeautyBeautyParams(AlivcBeautyParams beautyParams) {
        if (mLivePusher == null) {
            throw new IllegalStateException("you should init first !");
        }
        if (beautyParams == null) {
            throw new IllegalArgumentException("illegal beauty params !");
        }
        AlivcLivePushStats status = mLivePusher.getCurrentStatus();
        // All seven values are applied together or none is: outside PREVIEWED and PUSHED the whole
        // set is dropped.
        if (status == AlivcLivePushStats.PREVIEWED || status == AlivcLivePushStats.PUSHED) {
            mLivePusher.setBeautyWhite(beautyParams.beautyWhite);
            mLivePusher.setBeautyBuffing(beautyParams.beautyBuffing);
            mLivePusher.setBeautyCheekPink(beautyParams.beautyCheekPink);
            mLivePusher.setBeautyRuddy(beautyParams.beautyRuddy);
            mLivePusher.setBeautySlimFace(beautyParams.beautySlimFace);
            mLivePusher.setBeautyShortenFace(beautyParams.beautyShortenFace);
            mLivePusher.setBeautyBigEye(beautyParams.beautyBigEye);
        }

    }

    @Override
    public void setBeautyOn(boolean isOn) {
        if (mLivePusher == null) {
            throw new IllegalStateException("you should init first !");
        }
        AlivcLivePushStats status = mLivePusher.getCurrentStatus();
        // Unlike most other setters, beauty can also be toggled while PAUSED.
        if (status == AlivcLivePushStats.PREVIEWED || status == AlivcLivePushStats.PUSHED
                || status == AlivcLivePushStats.PAUSED) {
            mLivePusher.setBeautyOn(isOn);
        }
    }

    @Override
    public void setCustomDetect(AlivcLivePushCustomDetect customDetect) {
        // Errors from the pusher are logged rather than thrown, so the caller gets no signal that
        // the detector was refused.
        try {
            mLivePusher.setCustomDetect(customDetect);
        }catch (IllegalArgumentException | IllegalStateException e){
            AlivcLog.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void setCustomFilter(AlivcLivePushCustomFilter customFilter) {
        try {
            // Same handling as setCustomDetect: rejected filters are only logged.
            mLivePusher.setCustomFilter(customFilter);
        }catch (IllegalArgumentException | IllegalStateException e){
            AlivcLog.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void setErrorListener(IAlivcErrorListener listener) {
        mPushErrorListener = listener;
    }

    @Override
    public void setExposure(int exposure) {
        if (mLivePusher != null) {
            mLivePusher.setExposure(exposure);
        }
    }

    @Override
    public void setFlash(boolean isOpen) {
        if (mLivePusher == null) {
            throw new IllegalStateException("you should init first !");
        }
        AlivcLivePushStats status = mLivePusher.getCurrentStatus();
        if (status == AlivcLivePushStats.PREVIEWED || status == AlivcLivePushStats.PUSHED) {
            mLivePusher.setFlash(isOpen);
        }
    }

    @Override
    public void setLocalView(AlivcSurfaceView view) {
        if (view != null) {
            mPreviewView = view;
        } else {
            throw new IllegalArgumentException("illegal local view");
        }
    }

    @Override
    public void setLogEnable(boolean enable) {

    }

    @Override
    public void setLogLevel(AlivcLogLevel logLevel) {

    }

    @Override
    public void setMute(boolean isMute) {
        if (mLivePusher == null) {
            throw new IllegalStateException("you should init first !");
        }
        AlivcLivePushStats status = mLivePusher.getCurrentStatus();
        // Muting is accepted while PAUSED as well as during preview and push.
        if (status == AlivcLivePushStats.PREVIEWED || status == AlivcLivePushStats.PUSHED
                || status == AlivcLivePushStats.PAUSED) {
            mLivePusher.setMute(isMute);
        }
    }

    @Override
    public void setNetworkListener(IAlivcConnectionListener listener) {
        mPushNetworkNotifyListener = listener;
    }

    @Override
    public void setPreviewMode(AlivcLiveScalingMode mode) {
        if (mLivePusher != null) {
            if (mode.equals(AlivcLiveScalingMode.AlivcLiveScalingModeAspectFit)) {
                mLivePusher.setPreviewMode(AlivcPreviewDisplayMode.ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FIT);
            } else {
                mLivePusher.setPreviewMode(AlivcPreviewDisplayMode.ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FILL);
            }
        }
    }

    @Override
    public AlivcLivePushStats getPushStatus() {
        AlivcLivePushStats result;
        if (mLivePusher != null) {
            result = mLivePusher.getCurrentStatus();
        }else {
            result = AlivcLivePushStats.IDLE;
        }
        return result;
    }

    @Override
    public int getSupportedMaxExposure() {
        int result = 0;
        if (mLivePusher != null) {
            result = mLivePusher.getSupportedMaxExposure();
        }
        return result;
    }

    @Override
    public int getSupportedMinExposure() {
        int result = 0;
        if (mLivePusher != null) {
            result = mLivePusher.getSupportedMinExposure();
        }
        return result;
    }

    @Override
    public void setPushUrl(String url) {
        if (url != null) {
            mUrl = url;
        } else {
            throw new IllegalArgumentException("illegal url !");
        }
    }

    @Override
    public void setPusherNotifyListener(IAlivcPusherNotifyListener listener) {
        mPushNotifyListener = listener;
    }

    @Override
    public void setZoom(int zoom) {
        if (mLivePusher == null) {
            throw new IllegalStateException("you should init first !");
        }
        AlivcLivePushStats status = mLivePusher.getCurrentStatus();
        if (status == AlivcLivePushStats.PREVIEWED || status == AlivcLivePushStats.PUSHED) {
            mLivePusher.setZoom(zoom);
            mCurrentZoom = zoom;
        }
    }

    @Override
    public void startPreview(IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        if (mLivePusher == null) {
            throw new IllegalStateException("you should init first!");
        }

        // Preview may start from INIT or be requested again while PREVIEWED; any other status, for
        // example PUSHED, throws with that status in the message.
        if (mLivePusher.getCurrentStatus() != AlivcLivePushStats.INIT && mLivePusher.getCurrentStatus() != AlivcLivePushStats.PREVIEWED) {
            throw new IllegalStateException("status error current state is " + mLivePusher.getCurrentStatus());
        }

        if (callback != null) {
            // Stored before the surface check so that onPrepared and onPreviewStarted can find it,
            // whichever path ends up starting the preview.
            mEventCallback.put(PushEventName.LIVE_PUSH_START_PREVIEW,callback);
        }

        // If the surface is not ready yet, preview starts from mCallback.onPrepared
        if (mPreviewView.getSurfacePrepared(mCallback)) {
            // A synchronous failure is reported straight to the caller's callback; success arrives
            // later through onPreviewStarted.
            try {
                mLivePusher.startPreview(mPreviewView);
            } catch (IllegalStateException e) {
                if (callback != null) {
                    callback.onFailure(new AlivcCommonError());
                }
            }
        }
    }

    @Override
    public void startPush(IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        if (mLivePusher == null) {
            throw new IllegalStateException("you should init first!");
        }
        // Checked before the callback is stored, so a missing URL leaves mEventCallback unchanged.
        if (mUrl == null) {
            throw new IllegalArgumentException("illegal url");
        }
        if (callback != null) {
            mEventCallback.put(PushEventName.LIVE_PUSH_START_PUSH, callback);
        }
        // Pusher exceptions reach the caller unchanged; the callback stored above stays
        // registered.
        try {
            mLivePusher.startPush(mUrl);
        }catch (IllegalArgumentException | IllegalStateException e) {
          throw e;
        }

    }

    @Override
    public void stopPreview() {
        if (mLivePusher == null) {
            throw new IllegalStateException("you should init first!");
        }
        try {
            mLivePusher.stopPreview();
        }catch (IllegalStateException e) {
            AlivcLog.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void stopPush(IAlivcCallback<AlivcCommonSuccess, AlivcCommonError> callback) {
        if (mLivePusher == null) {
            throw new IllegalStateException("you should init first!");
        }
        try {
            // Stored before stopPush; when stopPush throws IllegalStateException it is dropped
            // again and the caller hears of the failure.
            if (callback != null) {
                mEventCallback.put(PushEventName.LIVE_PUSH_STOP_PUSH, callback);
            }
            mLivePusher.stopPush();
        }catch (IllegalStateException e) {
            AlivcLog.e(TAG, Log.getStackTraceString(e));
            if (callback != null) {
                mEventCallback.remove(PushEventName.LIVE_PUSH_STOP_PUSH);
                callback.onFailure(new AlivcCommonError());
            }
        }
    }

    @Override
    public void switchCamera() {
        if (mLivePusher == null) {
            throw new IllegalStateException("you should init first !");
        }
        AlivcLivePushStats status = mLivePusher.getCurrentStatus();
        if (status == AlivcLivePushStats.PREVIEWED || status == AlivcLivePushStats.PUSHED) {
            mLivePusher.switchCamera();
            mAlivcPusherConfig.setCameraType(getCurrentCameraType() == AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT
                    ? AlivcLivePushCameraTypeEnum.CAMERA_TYPE_BACK : AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT);
        }
    }

    /**
     * Surface listener handed to the preview view in startPreview; it starts the preview once the
     * surface is ready if that could not happen synchronously.
     */
    AlivcSurfaceView.SurfaceListener mCallback = new AlivcSurfaceView.SurfaceListener() {
        @Override
        public void onPrepared(SurfaceHolder holder) {
            // Starts only while the pusher is still INIT, so a surface that becomes ready after
            // the preview has already started does not start it a second time.
            if (mLivePusher.getCurrentStatus() == AlivcLivePushStats.INIT) {
                try {
                    mLivePusher.startPreview(mPreviewView);
                } catch (IllegalStateException e) {
                    // Failure goes to the callback stored by startPreview, if any.
                    if (mEventCallback.get(PushEventName.LIVE_PUSH_START_PREVIEW) != null) {
                        mEventCallback.get(PushEventName.LIVE_PUSH_START_PREVIEW).onFailure(new AlivcCommonError());
                    }
                }
            }
        }

        @Override
        public void onChanged(SurfaceHolder holder, int width, int height) {

        }

        @Override
        public void onDestroy() {

        }
    };

    /**
     * Turns pusher lifecycle events into room-level notifications: preview start and stop and push
     * start and stop finish the stored callbacks, and push and frame events go to
     * mPushNotifyListener when one is set.
     */
    private AlivcLivePushInfoListener mLivePusherInfoListner = new AlivcLivePushInfoListener() {
        @Override
        public void onPreviewStarted(AlivcLivePusher pusher) {
            // Finishes the startPreview callback no matter which path started the preview.
            if (mEventCallback.get(PushEventName.LIVE_PUSH_START_PREVIEW) != null) {
                mEventCallback.get(PushEventName.LIVE_PUSH_START_PREVIEW).onSuccess(new AlivcCommonSuccess());
            }
        }

        @Override
        public void onPreviewStoped(AlivcLivePusher pusher) {
            if (mEventCallback.get(PushEventName.LIVE_PUSH_STOP_PREVIEW) != null) {
                mEventCallback.get(PushEventName.LIVE_PUSH_STOP_PREVIEW).onSuccess(new AlivcCommonSuccess());
            }
        }

        @Override
        public void onPushStarted(AlivcLivePusher pusher) {
            // The lifecycle notifications pass the underlying AlivcLivePusher, while the frame and
            // rate notifications below pass this wrapper.
            if (mPushNotifyListener != null) {
                mPushNotifyListener.onPushStarted(pusher);
            }
            // The push listener is notified before the startPush callback succeeds.
            if (mEventCallback.get(PushEventName.LIVE_PUSH_START_PUSH) != null) {
                mEventCallback.get(PushEventName.LIVE_PUSH_START_PUSH).onSuccess(new AlivcCommonSuccess());
            }
        }

        @Override
        public void onPushPauesed(AlivcLivePusher pusher) {
            if (mPushNotifyListener != null) {
                mPushNotifyListener.onPushPauesed(pusher);
            }
        }

        @Override
        public void onPushResumed(AlivcLivePusher pusher) {
            if (mPushNotifyListener != null) {
                mPushNotifyListener.onPushResumed(pusher);
            }
        }

        @Override
        public void onPushStoped(AlivcLivePusher pusher) {
            if (mPushNotifyListener != null) {
                mPushNotifyListener.onPushStoped(pusher);
            }
            // Finishes the stopPush callback after the push listener has been told.
            if (mEventCallback.get(PushEventName.LIVE_PUSH_STOP_PUSH) != null) {
                mEventCallback.get(PushEventName.LIVE_PUSH_STOP_PUSH).onSuccess(new AlivcCommonSuccess());
            }
        }

        @Override
        public void onPushRestarted(AlivcLivePusher pusher) {
            if (mPushNotifyListener != null) {
                mPushNotifyListener.onPushRestarted(pusher);
            }
        }

        @Override
        public void onFirstFramePreviewed(AlivcLivePusher pusher) {
            if (mPushNotifyListener != null) {
                // Passes the wrapper, not the raw pusher, to the room listener.
                mPushNotifyListener.onFirstFramePreviewed(AlivcPusher.this);
            }

        }

        @Override
        public void onDropFrame(AlivcLivePusher pusher, int countBefore, int countAfter) {
            if (mPushNotifyListener != null) {
                // Frame counts before and after the drop are forwarded unchanged.
                mPushNotifyListener.onDropFrame(AlivcPusher.this, countBefore, countAfter);
            }
        }

        @Override
        public void onAdjustBitRate(AlivcLivePusher pusher, int currentBitrate, int targetBitrate) {
            if (mPushNotifyListener != null) {
                // Current and target bitrate are forwarded as received.
                mPushNotifyListener.onAdjustBitRate(AlivcPusher.this, currentBitrate, targetBitrate);
            }
        }

        @Override
        public void onAdjustFps(AlivcLivePusher pusher, int currentFps, int targetFps) {
            if (mPushNotifyListener != null) {
                // Current and target frame rate are forwarded as received.
                mPushNotifyListener.onAdjustFps(AlivcPusher.this, currentFps, targetFps);
            }
        }

        @Override
        public void onFirstAVFramePushed(AlivcLivePusher pusher) {

        }
    };

    /**
     * Logs each network event at a level matching its severity and forwards it to
     * mPushNetworkNotifyListener when one is set.
     */
    private AlivcLivePushNetworkListener mLivePusherNetworkListener = new AlivcLivePushNetworkListener() {
        @Override
        public void onConnectFail(AlivcLivePusher pusher) {
            AlivcLog.e(TAG, "onConnectFail");
            if (mPushNetworkNotifyListener != null) {
                // Connection events carry the wrapper so room code can tell which pusher is
                // affected.
                mPushNetworkNotifyListener.onConnectFail(AlivcPusher.this);
            }
        }

        @Override
        public void onSendMessage(AlivcLivePusher pusher) {

        }

        @Override
        public void onConnectionLost(AlivcLivePusher pusher) {
            AlivcLog.e(TAG, "onConnectionLost");
            if (mPushNetworkNotifyListener != null) {
                mPushNetworkNotifyListener.onConnectionLost(AlivcPusher.this);
            }
        }

        @Override
        public void onNetworkPoor(AlivcLivePusher pusher) {
            AlivcLog.w(TAG, "onNetworkPoor");
            if (mPushNetworkNotifyListener != null) {
                mPushNetworkNotifyListener.onNetworkPoor(AlivcPusher.this);
            }
        }

        @Override
        public void onNetworkRecovery(AlivcLivePusher pusher) {
            AlivcLog.d(TAG, "onNetworkRecovery");
            if (mPushNetworkNotifyListener != null) {
                mPushNetworkNotifyListener.onNetworkRecovery(AlivcPusher.this);
            }
        }

        // Hands the pusher the renewed URL the listener supplies; null without a listener.
        @Override
        public String onPushURLAuthenticationOverdue(AlivcLivePusher pusher) {
            if (mPushNetworkNotifyListener != null) {
                // The raw pusher, not the wrapper, is passed here, and the listener's return value
                // becomes the pusher's new URL.
                return mPushNetworkNotifyListener.onPushURLAuthenticationOverdue(pusher);
            }
            return null;
        }

        @Override
        public void onReconnectFail(AlivcLivePusher pusher) {
            AlivcLog.e(TAG, "onReconnectFail");
            if (mPushNetworkNotifyListener != null) {
                // The reconnect events are forwarded with no pusher argument.
                mPushNetworkNotifyListener.onReconnectFail();
            }
        }

        @Override
        public void onReconnectStart(AlivcLivePusher pusher) {
            AlivcLog.d(TAG, "onReconnectStart");
            if (mPushNetworkNotifyListener != null) {
                mPushNetworkNotifyListener.onReconnectStart();
            }
        }

        @Override
        public void onReconnectSucceed(AlivcLivePusher pusher) {
            AlivcLog.d(TAG, "onReconnectSucceed");
            if (mPushNetworkNotifyListener != null) {
                mPushNetworkNotifyListener.onReconnectSucceed();
            }
        }

        @Override
        public void onSendDataTimeout(AlivcLivePusher pusher) {
            AlivcLog.e(TAG, "onSendDataTimeout");
            if (mPushNetworkNotifyListener != null) {
                // Logged as an error, like connect failure and connection loss, and forwarded with
                // the wrapper.
                mPushNetworkNotifyListener.onSendDataTimeout(AlivcPusher.this);
            }
        }
    };

    /**
     * Converts each pusher error into an AlivcCommonError carrying the same code and message;
     * without an error listener the error is dropped after conversion is skipped.
     */
    private AlivcLivePushErrorListener mLivePusherErrorListner = new AlivcLivePushErrorListener() {
        @Override
        public void onSystemError(AlivcLivePusher pusher, AlivcLivePushError error) {
            if (mPushErrorListener != null) {
                // System errors and SDK errors go to separate listener methods so the caller can
                // treat them differently.
                mPushErrorListener.onSystemError(AlivcPusher.this,new AlivcCommonError(error.getCode(),error.getMsg()));
            }
        }

        @Override
        public void onSDKError(AlivcLivePusher pusher, AlivcLivePushError error) {
            if (mPushErrorListener != null) {
                mPushErrorListener.onSDKError(AlivcPusher.this,new AlivcCommonError(error.getCode(),error.getMsg()));
            }
        }
    };
}
