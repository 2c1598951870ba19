package com.privera.xiugao.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes the two pictures the download watermark is built from: the member id and the logo.
 */
public class ImgUtils {

    /**
     * Draws "ID:" and the member id in white on a clear 200x60 picture, saves it as
     * xiugao_id.png in the external storage root and returns its path, or null if it could not
     * be written.
     */
    public static String saveIdBitmap(Context context, String memberId) {
        Bitmap bitmap = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(36);
        // The black shadow keeps the white text visible on light frames.
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres the text vertically, since top is negative and bottom positive. For example, top
        // -34 and bottom 9 give (60 - 9 + 34) / 2 = 42.5.
        float baseline = (60 - fm.bottom - fm.top) / 2;
        // A long id is clipped at the 200-pixel width; the text is not scaled to fit.
        canvas.drawText("ID:" + memberId, 4, baseline, paint);
        File file = new File(Environment.getExternalStorageDirectory(), "xiugao_id.png");
        // Overwrites any earlier xiugao_id.png.
        return save(bitmap, file) ? file.getAbsolutePath() : null;
    }

    /**
     * Writes the logo to xiugao_logo.gif in the external storage root. The logo is drawn here:
     * the app name in white on a rounded accent-coloured plate, 356x80. The bytes are PNG;
     * FFmpeg reads the picture by content, not by name.
     *
     * @return true if the file was written
     */
    public static boolean saveLogoBitmap(Context context) {
        Bitmap bitmap = Bitmap.createBitmap(356, 80, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint plate = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The 0xCC alpha makes the plate about 80% opaque.
        plate.setColor(0xCCFF4081);
        canvas.drawRoundRect(new RectF(0, 0, 356, 80), 16, 16, plate);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.WHITE);
        text.setTextSize(48);
        text.setFakeBoldText(true);
        text.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = text.getFontMetrics();
        String name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        // x 178 is half of 356, which centres the name with Align.CENTER. The baseline uses the
        // same formula as the id picture.
        canvas.drawText(name, 178, (80 - fm.bottom - fm.top) / 2, text);
        return save(bitmap, new File(Environment.getExternalStorageDirectory(), "xiugao_logo.gif"));
    }

    private static boolean save(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Recycled on every path, so the bitmap cannot be used after save.
            bitmap.recycle();
        }
    }
}
