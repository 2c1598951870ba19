package com.aliyun.common.gl;

import android.view.Surface;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * An EGL10 display with one OpenGL ES 2.0 context (RGBA8888, usable with window and PBuffer
 * surfaces). All calls must come from the thread that made it current.
 */
public class EGLCore {
    /**
     * EGL10 has neither constant. The first is the context attribute that selects the GLES
     * version; the second is the config bit for GLES 2.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    private EGL10 mEGL;
    private EGLDisplay mEGLDisplay = EGL10.EGL_NO_DISPLAY;
    private EGLConfig mEGLConfig;
    private EGLContext mEGLContext = EGL10.EGL_NO_CONTEXT;

    /**
     * @param sharedContext context to share textures with, or null for none
     * @param flags no flags are defined; callers pass 0
     */
    public EGLCore(EGLContext sharedContext, int flags) {
        mEGL = (EGL10) EGLContext.getEGL();
        mEGLDisplay = mEGL.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // eglInitialize writes the EGL major and minor version into the array; they are not read.
        if (mEGLDisplay == EGL10.EGL_NO_DISPLAY || !mEGL.eglInitialize(mEGLDisplay, new int[2])) {
            throw new RuntimeException("unable to initialize EGL10: " + mEGL.eglGetError());
        }
        int[] attribs = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT | EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };
        // Only one matching config is asked for, and that one is kept.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // eglChooseConfig can succeed with zero matches, so the count is checked as well.
        if (!mEGL.eglChooseConfig(mEGLDisplay, attribs, configs, 1, numConfigs) || numConfigs[0] < 1) {
            throw new RuntimeException("no RGBA8888 GLES2 EGL config: " + mEGL.eglGetError());
        }
        mEGLConfig = configs[0];
        // Sharing lets textures made in sharedContext be drawn in this context too.
        mEGLContext = mEGL.eglCreateContext(mEGLDisplay, mEGLConfig,
                sharedContext == null ? EGL10.EGL_NO_CONTEXT : sharedContext,
                new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
        if (mEGLContext == null || mEGLContext == EGL10.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed: " + mEGL.eglGetError());
        }
    }

    /**
     * An offscreen surface, e.g. 1x1, that lets the context be current before any window exists.
     */
    public EGLSurface createPBufferSurface(int width, int height) {
        int[] attribs = {EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE};
        // Width and height are in pixels.
        return checkSurface(mEGL.eglCreatePbufferSurface(mEGLDisplay, mEGLConfig, attribs));
    }

    /**
     * A surface drawing into the given window Surface, e.g. a SurfaceView's.
     */
    public EGLSurface createWindowSurface(Surface surface) {
        return checkSurface(mEGL.eglCreateWindowSurface(mEGLDisplay, mEGLConfig, surface,
                new int[]{EGL10.EGL_NONE}));
    }

    private EGLSurface checkSurface(EGLSurface surface) {
        if (surface == null || surface == EGL10.EGL_NO_SURFACE) {
            throw new RuntimeException("EGL surface creation failed: " + mEGL.eglGetError());
        }
        return surface;
    }

    /**
     * Makes the context current on this thread, drawing to and reading from the surface.
     */
    public void makeCurrent(EGLSurface surface) {
        // The same surface is used for both drawing and reading.
        if (!mEGL.eglMakeCurrent(mEGLDisplay, surface, surface, mEGLContext)) {
            throw new RuntimeException("eglMakeCurrent failed: " + mEGL.eglGetError());
        }
    }

    public void releaseSurface(EGLSurface surface) {
        // If the surface is still current, EGL only marks it and destroys it once it is no longer
        // current.
        mEGL.eglDestroySurface(mEGLDisplay, surface);
    }

    /**
     * Unbinds and destroys the context and lets the display go; the object is unusable afterwards.
     */
    public void release() {
        // Skipped after a first release, so calling release() twice does nothing the second time.
        if (mEGLDisplay != EGL10.EGL_NO_DISPLAY) {
            // The context is unbound first so it is not left current on this thread when
            // destroyed.
            mEGL.eglMakeCurrent(mEGLDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            mEGL.eglDestroyContext(mEGLDisplay, mEGLContext);
            mEGL.eglTerminate(mEGLDisplay);
        }
        mEGLDisplay = EGL10.EGL_NO_DISPLAY;
        mEGLContext = EGL10.EGL_NO_CONTEXT;
    }
}
