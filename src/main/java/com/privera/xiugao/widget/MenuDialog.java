package com.privera.xiugao.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.privera.xiugao.R;

/**
 * Bottom sheet offered by the record button: record a new video, import one from the gallery, or
 * cancel.
 */
public class MenuDialog extends Dialog implements View.OnClickListener {
    /**
     * Null until set; clicks then only close the sheet.
     */
    private OnMenuItemClickListener mListener;

    public MenuDialog(Context context) {
        super(context);
        init();
    }

    /**
     * All three items report to this dialog's onClick, which tells them apart by id.
     */
    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_menu, null);
        // This has to come before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        view.findViewById(R.id.recorder).setOnClickListener(this);
        view.findViewById(R.id.editor).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        Window window = getWindow();
        if (window != null) {
            // Full-width sheet at the bottom, like ShareDialog.
            window.setGravity(Gravity.BOTTOM);
            // A null background drops the default dialog frame and its padding, so the sheet can
            // reach the screen edges.
            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams lp = window.getAttributes();
            // setAttributes below is what applies the changed width.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Every choice closes the sheet first; cancel does nothing else.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        // Without a listener, the sheet still closes and nothing else happens.
        if (mListener == null) {
            return;
        }
        if (v.getId() == R.id.recorder) {
            // The listener runs after dismiss, so it may open another screen or dialog.
            mListener.onRecorderClick();
        } else if (v.getId() == R.id.editor) {
            mListener.onEditorClick();
        }
    }

    public interface OnMenuItemClickListener {
        /**
         * 导入: pick a video from the gallery to edit.
         */
        void onEditorClick();

        /**
         * 录制: record a new video.
         */
        void onRecorderClick();
    }
}
