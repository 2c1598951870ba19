// Stands in for the Aliyun live push SDK's AlivcLivePusher (camera, encoder and RTMP push; not
// served by any registry). There is no camera, encoder or RTMP connection here: it keeps the push
// state callers read, accepts each step only in the states the SDK accepts it in (throwing
// IllegalStateException otherwise), and calls the listeners on the main looper in the SDK's
// order. Nothing is sent on the wire.
package com.alivc.live.pusher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.alivc.component.custom.AlivcLivePushCustomDetect;
import com.alivc.component.custom.AlivcLivePushCustomFilter;

/**
 * Previews the camera into a view and pushes it to an RTMP URL. The life cycle is init,
 * startPreview, startPush, then pause and resume, stopPush, stopPreview and destroy.
 */
public class AlivcLivePusher {

    /** Zoom and exposure range of the stand-in camera. */
    private static final int MAX_ZOOM = 10;
    private static final int MIN_EXPOSURE = -12;
    private static final int MAX_EXPOSURE = 12;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AlivcLivePushStats mStatus = AlivcLivePushStats.IDLE;
    private AlivcLivePushInfoListener mInfoListener;
    private AlivcLivePushNetworkListener mNetworkListener;
    private AlivcLivePushErrorListener mErrorListener;
    private AlivcLivePushCustomFilter mCustomFilter;
    private AlivcLivePushCustomDetect mCustomDetect;
    private int mExposure;

    public void setLivePushInfoListener(AlivcLivePushInfoListener listener) {
        mInfoListener = listener;
    }

    public void setLivePushNetworkListener(AlivcLivePushNetworkListener listener) {
        mNetworkListener = listener;
    }

    /**
     * Nothing here can fail the way a camera or encoder does, so this listener is never called.
     */
    public void setLivePushErrorListener(AlivcLivePushErrorListener listener) {
        mErrorListener = listener;
    }

    public AlivcLivePushStats getCurrentStatus() {
        return mStatus;
    }

    /**
     * The config's camera, encoder and mirror settings have no device to drive here.
     */
    public void init(Context context, AlivcLivePushConfig config) {
        checkStatus(AlivcLivePushStats.IDLE);
        mStatus = AlivcLivePushStats.INIT;
    }

    /**
     * Starts the preview: the custom detect and filter are created, then onPreviewStarted and
     * onFirstFramePreviewed follow.
     */
    public void startPreview(SurfaceView view) {
        checkStatus(AlivcLivePushStats.INIT);
        mStatus = AlivcLivePushStats.PREVIEWED;
        if (mCustomDetect != null) {
            mCustomDetect.customDetectCreate();
        }
        if (mCustomFilter != null) {
            mCustomFilter.customFilterCreate();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInfoListener != null) {
                    mInfoListener.onPreviewStarted(AlivcLivePusher.this);
                    mInfoListener.onFirstFramePreviewed(AlivcLivePusher.this);
                }
            }
        });
    }

    /**
     * Stops the preview (not allowed while pushing) and destroys the custom filter and detect.
     */
    public void stopPreview() {
        checkStatus(AlivcLivePushStats.PREVIEWED);
        mStatus = AlivcLivePushStats.INIT;
        destroyCustom();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInfoListener != null) {
                    mInfoListener.onPreviewStoped(AlivcLivePusher.this);
                }
            }
        });
    }

    /**
     * Starts pushing the preview to an rtmp:// URL; onPushStarted and onFirstAVFramePushed follow.
     */
    public void startPush(String url) {
        checkUrl(url);
        checkStatus(AlivcLivePushStats.PREVIEWED);
        mStatus = AlivcLivePushStats.PUSHED;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInfoListener != null) {
                    mInfoListener.onPushStarted(AlivcLivePusher.this);
                    mInfoListener.onFirstAVFramePushed(AlivcLivePusher.this);
                }
            }
        });
    }

    /**
     * Stops a running or paused push and goes back to previewing.
     */
    public void stopPush() {
        if (mStatus != AlivcLivePushStats.PAUSED) {
            checkStatus(AlivcLivePushStats.PUSHED);
        }
        mStatus = AlivcLivePushStats.PREVIEWED;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInfoListener != null) {
                    mInfoListener.onPushStoped(AlivcLivePusher.this);
                }
            }
        });
    }

    /**
     * Pauses a running push; the SDK then pushes the config's pause image.
     */
    public void pause() {
        checkStatus(AlivcLivePushStats.PUSHED);
        mStatus = AlivcLivePushStats.PAUSED;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInfoListener != null) {
                    mInfoListener.onPushPauesed(AlivcLivePusher.this);
                }
            }
        });
    }

    public void resume() {
        checkStatus(AlivcLivePushStats.PAUSED);
        mStatus = AlivcLivePushStats.PUSHED;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInfoListener != null) {
                    mInfoListener.onPushResumed(AlivcLivePusher.this);
                }
            }
        });
    }

    /**
     * Reconnects a running push to the given rtmp:// URL: onReconnectStart, then
     * onReconnectSucceed.
     */
    public void reconnectPushAsync(String url) {
        checkUrl(url);
        checkStatus(AlivcLivePushStats.PUSHED);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNetworkListener != null) {
                    mNetworkListener.onReconnectStart(AlivcLivePusher.this);
                    mNetworkListener.onReconnectSucceed(AlivcLivePusher.this);
                }
            }
        });
    }

    /**
     * Releases everything from any state, without events; pending events are dropped.
     */
    public void destroy() {
        if (mStatus != AlivcLivePushStats.IDLE && mStatus != AlivcLivePushStats.INIT) {
            destroyCustom();
        }
        mHandler.removeCallbacksAndMessages(null);
        mStatus = AlivcLivePushStats.IDLE;
    }

    /**
     * Sets the filter run on each preview frame; it is created when the preview starts, so it
     * must be set before that.
     */
    public void setCustomFilter(AlivcLivePushCustomFilter filter) {
        checkNotPreviewing();
        mCustomFilter = filter;
    }

    /**
     * Sets the face detect run on each preview frame; like the filter, before the preview starts.
     */
    public void setCustomDetect(AlivcLivePushCustomDetect detect) {
        checkNotPreviewing();
        mCustomDetect = detect;
    }

    /**
     * Turns beauty on or off, which the SDK passes on to the custom filter while previewing.
     */
    public void setBeautyOn(boolean on) {
        if (mCustomFilter != null && mStatus != AlivcLivePushStats.IDLE && mStatus != AlivcLivePushStats.INIT) {
            mCustomFilter.customFilterSwitch(on);
        }
    }

    public int getCurrentExposure() {
        return mExposure;
    }

    public void setExposure(int exposure) {
        mExposure = exposure;
    }

    public int getSupportedMaxExposure() {
        return MAX_EXPOSURE;
    }

    public int getSupportedMinExposure() {
        return MIN_EXPOSURE;
    }

    public int getMaxZoom() {
        return MAX_ZOOM;
    }

    // There is no camera, microphone or encoder to drive, so these settings change nothing.

    public void setZoom(int zoom) {
    }

    public void switchCamera() {
    }

    public void focusCameraAtAdjustedPoint(float x, float y, boolean autoFocus) {
    }

    public void setAutoFocus(boolean autoFocus) {
    }

    public void setFlash(boolean on) {
    }

    public void setMute(boolean mute) {
    }

    public void setPreviewMode(AlivcPreviewDisplayMode mode) {
    }

    public void changeResolution(AlivcResolutionEnum resolution) {
    }

    public void setBeautyWhite(int value) {
    }

    public void setBeautyBuffing(int value) {
    }

    public void setBeautyCheekPink(int value) {
    }

    public void setBeautyRuddy(int value) {
    }

    public void setBeautySlimFace(int value) {
    }

    public void setBeautyShortenFace(int value) {
    }

    public void setBeautyBigEye(int value) {
    }

    private void destroyCustom() {
        if (mCustomFilter != null) {
            mCustomFilter.customFilterDestroy();
        }
        if (mCustomDetect != null) {
            mCustomDetect.customDetectDestroy();
        }
    }

    private void checkStatus(AlivcLivePushStats expected) {
        if (mStatus != expected) {
            throw new IllegalStateException("status error current state is " + mStatus);
        }
    }

    private void checkNotPreviewing() {
        if (mStatus != AlivcLivePushStats.IDLE && mStatus != AlivcLivePushStats.INIT) {
            throw new IllegalStateException("set it before the preview starts, current state is " + mStatus);
        }
    }

    private static void checkUrl(String url) {
        if (url == null || !url.startsWith("rtmp://")) {
            throw new IllegalArgumentException("illegal push url " + url);
        }
    }
}
