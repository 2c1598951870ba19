/*
 * Tracks the lifecycle of the view's surface in a SurfaceStatus value and passes each surface
 * event on to one optional listener. Every constructor registers the same holder callback. That
 * callback updates the status before it notifies the listener, so a listener that reads
 * getSurfaceStatus from inside a callback sees the new state. getSurfacePrepared both installs the
 * listener and reports whether a surface already exists, so a caller who attaches late can act at
 * once.
 */
package com.alivc.live.room.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alivc.live.pusher.SurfaceStatus;

public class AlivcSurfaceView extends SurfaceView {
    public interface SurfaceListener{

        void onPrepared(SurfaceHolder holder);

        void onChanged(SurfaceHolder holder, int width, int height);

        void onDestroy();
    }
    /**
     * Holds a single listener; a later getSurfacePrepared call replaces it, and passing null stops
     * the events.
     */
    private SurfaceListener surfaceListener = null;

    private SurfaceStatus mSurfaceStatus = SurfaceStatus.UNINITED;
    public AlivcSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(mCallback);
    }

    public AlivcSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(mCallback);
    }

    public AlivcSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(mCallback);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AlivcSurfaceView(Context context, AttributeSet attrs, int defStyleAttr,
                            int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
        getHolder().addCallback(mCallback);
    }

    /**
     * Field initializers run after the superclass constructor and before the constructor body, so
     * mCallback is already set when each constructor registers it.
     */
    private SurfaceHolder.Callback mCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            // A first creation moves UNINITED to CREATED, while a creation after surfaceDestroyed
            // moves DESTROYED to RECREATED, so callers can tell a first surface from a rebuilt
            // one.
            if (mSurfaceStatus == SurfaceStatus.UNINITED) {
                mSurfaceStatus = SurfaceStatus.CREATED;
            } else if (mSurfaceStatus == SurfaceStatus.DESTROYED) {
                mSurfaceStatus = SurfaceStatus.RECREATED;
            }

            if(null != surfaceListener){
                surfaceListener.onPrepared(surfaceHolder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            // Only a created or recreated surface becomes CHANGED; any other status is left
            // unchanged.
            if (mSurfaceStatus == SurfaceStatus.CREATED || mSurfaceStatus == SurfaceStatus.RECREATED) {
                mSurfaceStatus = SurfaceStatus.CHANGED;
            }
            if(null != surfaceListener){
                surfaceListener.onChanged(surfaceHolder, width, height);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            mSurfaceStatus = SurfaceStatus.DESTROYED;
            if(null != surfaceListener){
                surfaceListener.onDestroy();
            }
        }
    };

    /**
     * 设置surface监听并获取surface是否已就绪
     * @return surface 是否已就绪
     */
    public boolean getSurfacePrepared(SurfaceListener listener){
        surfaceListener = listener;
        return (mSurfaceStatus == SurfaceStatus.CREATED || mSurfaceStatus == SurfaceStatus.RECREATED || mSurfaceStatus == SurfaceStatus.CHANGED);
    }

    public SurfaceStatus getSurfaceStatus(){
        return mSurfaceStatus;
    }
}
