package com.privera.xiugao.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.privera.xiugao.R;
import com.privera.xiugao.utils.GsDrawable;
import com.privera.xiugao.utils.Utils;

/**
 * A small spinner with a message, shown while a long task such as a download runs.
 */
public class LoadingDialog {

    /**
     * Builds the dialog and shows it at once; the caller keeps it only to dismiss it. It stays
     * cancelable with the back key, so a task that never reports back cannot trap the user.
     */
    public static Dialog createLoadingDialog(Context context, String message) {
        // With a null parent, the root's layout_ attributes are dropped, and the dialog sizes the
        // view instead.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        TextView messageTv = (TextView) view.findViewById(R.id.loading_text);
        messageTv.setText(message);
        Dialog dialog = new Dialog(context);
        // The title feature has to be requested before setContentView, or the window throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Touches outside do not close it; the back key still does.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        // Without a window, the dialog shows with its default frame.
        if (window != null) {
            // Same rounded translucent frame as DownloadDialog.
            GsDrawable drawable = new GsDrawable.Builder().solidColor(0x54000000).
                    radius(Utils.dip2px(context, 8.0f)).build();
            window.setBackgroundDrawable(drawable);
            // The screen behind is dimmed to a quarter.
            window.setDimAmount(.25f);
        }
        dialog.show();
        return dialog;
    }
}
