package com.privera.xiugao.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Base64;
import android.view.Window;

import com.aliyun.svideo.base.utils.SignUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Small helpers shared by the screens.
 */
public class Utils {

    /**
     * The timestamp and sign query pair every ICService call carries; the same pair as
     * SignUtils.getSign().
     */
    public static String[] getSign() {
        return SignUtils.getSign();
    }

    /**
     * On MIUI, turns the dark status bar text on or off through the window's extra flags; does
     * nothing on other systems.
     */
    public static void setMIUIStatusBarColor(Activity activity, boolean dark) {
        Window window = activity.getWindow();
        try {
            // Reflection is used because this class exists only on MIUI builds; any failure on the
            // way lands in the catch below.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The field is static, so the object passed to getInt is ignored.
            int darkModeFlag = field.getInt(layoutParams);
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            // The mask is always the dark flag, so only that bit changes: it is set when dark and
            // cleared otherwise.
            setExtraFlags.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            // Not MIUI.
        }
    }

    /**
     * The file's bytes as one line of Base64, safe to put in a JS string literal; "" if the file
     * cannot be read.
     */
    public static String getBase64StringFromFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // NO_WRAP keeps the output on one line; the DEFAULT flag would break lines every 76
            // characters.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            // An empty file also gives "", so "" alone does not mean the read failed.
            return "";
        } finally {
            if (in != null) {
                try {
                    // Close runs whether the read succeeded or threw.
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Tints the drawable with the colours given.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // wrap may hand back another Drawable; callers must use the returned one, not the
        // argument.
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrapped, colors);
        return wrapped;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest for non-negative values: 10 dp at density 2.75 is 27.5,
        // plus 0.5 is 28 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
