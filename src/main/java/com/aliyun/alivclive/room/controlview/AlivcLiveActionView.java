/*
 * Inflates a layout of seven action buttons into this frame, shows or hides them for a live role,
 * and forwards each button's click to one listener. Each constructor calls initView, which adds
 * the inflated layout as the only child and registers this view as the click listener of every
 * button. setAlivcLiveRole decides which buttons are visible, and setLiveActionClick supplies the
 * callback target. onClick maps the clicked view's id to the matching OnLiveActionClick method.
 */
package com.aliyun.alivclive.room.controlview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.alivc.live.room.constants.AlivcLiveRole;
import com.aliyun.alivclive.R;

/**
 * Action buttons of the live room, shown according to the user's role.
 */

public class AlivcLiveActionView extends FrameLayout implements View.OnClickListener {

    /**
     * Button references are kept so setAlivcLiveRole can toggle their visibility.
     */
    private View mReconnectBtn;
    private View mShareBtn;
    private View mScallingModeBtn;
    private View mExposureBtn;
    private View mZoomBtn;
    private View mFocusBtn;

    private OnLiveActionClick mLiveActionClick;
    private AlivcLiveRole mAlivcLiveRole;

    public AlivcLiveActionView(Context context) {
        super(context);
        initView(context);

    }

    public AlivcLiveActionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AlivcLiveActionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {

        // Inflated with a null parent, so the layout is attached only by the addView call at the
        // end of this method.
        View rootView = View.inflate(context, R.layout.alivc_live_room_action_layout, null);

        mReconnectBtn = rootView.findViewById(R.id.reconnectBtn);
        mShareBtn = rootView.findViewById(R.id.shareBtn);
        mScallingModeBtn = rootView.findViewById(R.id.scallingModeBtn);
        mExposureBtn = rootView.findViewById(R.id.exposureBtn);
        mZoomBtn = rootView.findViewById(R.id.zoomBtn);
        mFocusBtn = rootView.findViewById(R.id.ajustFocusBtn);


        mReconnectBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mScallingModeBtn.setOnClickListener(this);
        mExposureBtn.setOnClickListener(this);
        mZoomBtn.setOnClickListener(this);
        // The log button is registered without a field, so setAlivcLiveRole never changes its
        // visibility.
        rootView.findViewById(R.id.logEnableBtn).setOnClickListener(this);
        mFocusBtn.setOnClickListener(this);
        addView(rootView);
    }


    public void setAlivcLiveRole(AlivcLiveRole role){
        mAlivcLiveRole = role;

        // Comparing from the constant means a null role falls through to the final branch instead
        // of throwing.
        if (AlivcLiveRole.ROLE_AUDIENCE.equals(role)){
            mReconnectBtn.setVisibility(VISIBLE);
            mShareBtn.setVisibility(VISIBLE);
            mScallingModeBtn.setVisibility(VISIBLE);
            // Audience users keep reconnect, share and scaling mode but lose the exposure, zoom
            // and focus controls.
            mExposureBtn.setVisibility(GONE);
            mZoomBtn.setVisibility(GONE);
            mFocusBtn.setVisibility(GONE);

        }else if (AlivcLiveRole.ROLE_HOST.equals(role)){
            mReconnectBtn.setVisibility(VISIBLE);
            mShareBtn.setVisibility(VISIBLE);
            mScallingModeBtn.setVisibility(VISIBLE);
            mExposureBtn.setVisibility(VISIBLE);
            mZoomBtn.setVisibility(VISIBLE);
            mFocusBtn.setVisibility(VISIBLE);

        } else {
            // Any role other than audience or host, including null, hides this whole view; the
            // child buttons keep whatever visibility they had, and neither branch above sets this
            // view back to visible.
            setVisibility(GONE);
        }
    }


    public void setLiveActionClick(OnLiveActionClick liveActionClick) {
        this.mLiveActionClick = liveActionClick;
    }

    @Override
    public void onClick(View v) {

        // Clicks made before a listener is set are dropped, not queued.
        if (mLiveActionClick != null) {
            // Dispatch is by view id, so each button id must match exactly one branch; an id with
            // no branch is ignored.
            int id = v.getId();
            if (id == R.id.reconnectBtn) {
                mLiveActionClick.onReconnectClick();
            } else if (id == R.id.shareBtn) {
                mLiveActionClick.onShareClick();
            } else if (id == R.id.scallingModeBtn) {
                mLiveActionClick.onScalModeChange();
            } else if (id == R.id.exposureBtn) {
                mLiveActionClick.onExposureAdjust();
            } else if (id == R.id.zoomBtn) {
                mLiveActionClick.onZoomAdjust();
            } else if (id == R.id.logEnableBtn) {
                mLiveActionClick.onLogEnable();
            } else if (id == R.id.ajustFocusBtn) {
                mLiveActionClick.onAdjustFocus();
            }
        }
    }


    /**
     * One callback per button; Android delivers these clicks on the main thread.
     */
    public interface OnLiveActionClick {

        void onReconnectClick();

        void onShareClick();

        void onScalModeChange();

        void onExposureAdjust();

        void onZoomAdjust();

        void onAdjustFocus();

        void onLogEnable();
    }
}
