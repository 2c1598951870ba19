/*
 * Runs a dedicated render thread with an EGL context. On that thread it creates the SurfaceTexture
 * a camera writes into and attaches EGL window surfaces to a SurfaceView's Surface. Public methods
 * only post messages to CameraRenderHandler, so EGL and GL work runs on that one thread in posting
 * order. init must come first: it starts the thread and queues context setup ahead of any later
 * message, and obtainInputSurfaceTextureAsync and setRendererOutput throw until it has run. The
 * holder callbacks create or release the output surface as the view's Surface comes and goes, and
 * release posts a quit and waits for the thread to end.
 */
package com.qu.preview;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.aliyun.common.gl.EGLCore;

import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class CameraRender implements SurfaceTexture.OnFrameAvailableListener, SurfaceHolder.Callback {
    /**
     * Created in init; the frame and holder callbacks post through it, so they rely on init having
     * run.
     */
    private Handler mRenderHandler = null;

    private HandlerThread mRenderThread;
    /**
     * Message codes handled by CameraRenderHandler.
     */
    private static final int MESSAGE_RENDER_THREAD_INIT = 1;
    private static final int MESSAGE_CREATE_TEXTURE = 2;
    private static final int MESSAGE_CREATE_OUTPUT_EGL_SURFACE = 3;
    private static final int MESSAGE_RELEASE_OUTPUT_EGL_SURFACE = 4;
    private static final int MESSAGE_RENDER_DRAW = 5;
    private static final int MESSAGE_RENDER_THREAD_QUIT = 6;

    private SurfaceTexture mSurfaceTexture;

    /**
     * RELEASED and INITED gate init and release, so each runs once per cycle; the flag changes on
     * the caller's thread, before the render thread has done its setup.
     */
    private static final int RENDERER_RELEASED = 1;
    private static final int RENDERER_INITED = 2;
    private int mRenderStatus = RENDERER_RELEASED;

    private EGLCore mEGLCore;

    /**
     * A 1x1 pbuffer made current whenever no window surface is, so the context always has a
     * surface to draw on.
     */
    private EGLSurface mPBufferSurface;
    private EGLSurface mRenderOutputSurface;

    /**
     * Name of the external OES texture behind mSurfaceTexture; it is deleted on quit.
     */
    private int mOESTextureID = 0;

    /**
     * Orders the posting of output-surface messages against surfaceDestroyed and against surface
     * creation on the render thread.
     */
    private Object mSurfaceLock = new Object();

    public CameraRender() {

    }

    public void init() {

        if (mRenderStatus == RENDERER_RELEASED) {
            mRenderThread = new HandlerThread("CameraRender");
            mRenderThread.start();

            mRenderHandler = new CameraRenderHandler(mRenderThread.getLooper());
            mRenderStatus = RENDERER_INITED;
            // Sent first, so the EGL context exists before any texture or surface message is
            // handled.
            mRenderHandler.obtainMessage(MESSAGE_RENDER_THREAD_INIT).sendToTarget();

        } else {
            Log.e("AliYunLog", "CameraRender already be initialized");
        }

    }

    public void release() {

        if (mRenderStatus == RENDERER_INITED) {
            // Messages already queued are still handled before the quit.
            mRenderHandler.obtainMessage(MESSAGE_RENDER_THREAD_QUIT).sendToTarget();
            try {
                // Blocks the caller until the render thread has released EGL and ended its looper.
                mRenderThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            //释放相关资源
            mSurfaceTexture = null;
            // Set only after the join, so the next init starts a fresh thread and a new texture.
            mRenderStatus = RENDERER_RELEASED;

        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Only posts a message, so handling stays on the render thread whatever thread delivers
        // the frame callback.
        mRenderHandler.obtainMessage(MESSAGE_RENDER_DRAW).sendToTarget();
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mRenderHandler.obtainMessage(MESSAGE_CREATE_OUTPUT_EGL_SURFACE, holder.getSurface()).sendToTarget();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {


    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (mSurfaceLock) {
            // Drops pending create and release messages, so a create queued for this Surface
            // cannot run after it is gone.
            mRenderHandler.removeMessages(MESSAGE_CREATE_OUTPUT_EGL_SURFACE);
            mRenderHandler.removeMessages(MESSAGE_RELEASE_OUTPUT_EGL_SURFACE);
            // Release is posted only when an output surface was already made; a create still in
            // the queue was removed above.
            if (mRenderOutputSurface != null) {
                mRenderHandler.obtainMessage(MESSAGE_RELEASE_OUTPUT_EGL_SURFACE).sendToTarget();
            }

        }
    }

    public void obtainInputSurfaceTextureAsync(OnSurfaceTextureAvailableCallback callback) {
        if (mRenderStatus != RENDERER_INITED) {
            throw new RuntimeException("CameraRender is not initialized.");
        }

        // An existing texture is handed back at once on the caller's thread; otherwise the
        // callback runs later on the render thread.
        if (mSurfaceTexture != null) {
            callback.onSurfaceTextureAvailable(mSurfaceTexture);
            return;
        }
        mRenderHandler.obtainMessage(MESSAGE_CREATE_TEXTURE, callback).sendToTarget();
    }

    public void setRendererOutput(SurfaceView surfaceView) {

        if (mRenderStatus != RENDERER_INITED) {
            throw new RuntimeException("CameraRender is not initialized.");
        }

        synchronized (mSurfaceLock) {
            if (surfaceView.getHolder().getSurface() != null) {
                // Queued now in case the view's Surface is already live; the handler checks
                // isValid before using it.
                mRenderHandler.obtainMessage(MESSAGE_CREATE_OUTPUT_EGL_SURFACE, surfaceView.getHolder().getSurface()).sendToTarget();
            }
        }
        // Registered after queuing, so later create and destroy events from the holder drive the
        // output surface.
        surfaceView.getHolder().addCallback(this);

    }


    protected class CameraRenderHandler extends Handler {

        public CameraRenderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MESSAGE_RENDER_THREAD_INIT:
                    mEGLCore = new EGLCore(null, 0);
                    // The context is made current on a 1x1 pbuffer, so GL calls work before any
                    // window surface exists.
                    mPBufferSurface = mEGLCore.createPBufferSurface(1, 1);
                    mEGLCore.makeCurrent(mPBufferSurface);
                    break;

                case MESSAGE_RENDER_DRAW:
                    break;

                case MESSAGE_CREATE_TEXTURE:
                    // Created on the render thread, where the context is current; the callback
                    // also runs on that thread.
                    mSurfaceTexture = createSurfaceTexture();
                    ((OnSurfaceTextureAvailableCallback) msg.obj).onSurfaceTextureAvailable(mSurfaceTexture);
                    // The frame listener is attached after the callback, so frame messages start
                    // only once the texture has been handed out.
                    mSurfaceTexture.setOnFrameAvailableListener(CameraRender.this);
                    break;

                case MESSAGE_CREATE_OUTPUT_EGL_SURFACE:

                    synchronized (mSurfaceLock) {
                        Surface surface = (Surface) msg.obj;
                        // An invalid Surface is skipped, which leaves whatever surface was current
                        // before still in use.
                        if (surface.isValid()) {
                            mRenderOutputSurface = mEGLCore.createWindowSurface(surface);
                            mEGLCore.makeCurrent(mRenderOutputSurface);
                        }
                    }
                    break;
                case MESSAGE_RELEASE_OUTPUT_EGL_SURFACE:
                    // The pbuffer is made current first, so the window surface is no longer
                    // current when it is released.
                    mEGLCore.makeCurrent(mPBufferSurface);
                    mEGLCore.releaseSurface(mRenderOutputSurface);
                    break;
                case MESSAGE_RENDER_THREAD_QUIT:
                    if (mEGLCore != null) {
                        // Keeps a surface current while the texture is deleted and the context
                        // torn down.
                        mEGLCore.makeCurrent(mPBufferSurface);
                        // The surface texture and its OES texture go before the context they live in.
                        if (mSurfaceTexture != null) {
                            mSurfaceTexture.release();
                            GLES20.glDeleteTextures(1, new int[]{mOESTextureID}, 0);
                        }
                        mEGLCore.release();
                    }
                    // Ends the looper, which lets the join in release return.
                    mRenderThread.quit();
                    break;
                default:
                    break;
            }
        }
    }

    public interface OnSurfaceTextureAvailableCallback {
        void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture);
    }


    private SurfaceTexture createSurfaceTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mOESTextureID = textures[0];
        // Bound as an external OES texture, the target that SurfaceTexture frames are sampled
        // through.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mOESTextureID);
        // Linear filtering for minification and magnification, with clamp-to-edge on both axes.
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return new SurfaceTexture(mOESTextureID);
    }
}
