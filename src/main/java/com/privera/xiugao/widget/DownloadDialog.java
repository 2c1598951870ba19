/*
 * Shows a title-less download dialog. It inflates the download layout, binds its views, and gives
 * its window a translucent rounded background over a light dim.
 */
package com.privera.xiugao.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import butterknife.ButterKnife;

import com.privera.xiugao.R;
import com.privera.xiugao.utils.GsDrawable;
import com.privera.xiugao.utils.Utils;

public class DownloadDialog extends Dialog {
    private String TAG = "DownloadDialog";

    public DownloadDialog(@NonNull Context context) {
        super(context);
        init();
    }

    public void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_download, null);
        // Must run before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        // Binding comes after setContentView so the views exist.
        ButterKnife.bind(this);
        Window window = getWindow();
        if (window != null) {
            // ARGB black at alpha 0x54 (84/255, about a third opaque).
            GsDrawable drawable = new GsDrawable.Builder().solidColor(0x54000000).
                    radius(Utils.dip2px(getContext(), 8.0f)).build();
            window.setBackgroundDrawable(drawable);
            window.setDimAmount(.25f);
        }
    }

    public void setProgress(int progress) {
    }

}
