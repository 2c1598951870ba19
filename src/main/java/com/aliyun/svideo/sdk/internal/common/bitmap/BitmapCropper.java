/*
 * Produces a Bitmap of a requested size from an image file in one of two ways: cutting a rectangle
 * out of the image and stretching it to the output size, or fitting the image inside a black
 * frame. The crop path first reads only the file's bounds and widens an empty rectangle to the
 * whole image. It then tries a region decoder and, if one cannot be made, decodes the whole file
 * and cuts in memory. Each path recycles its intermediate bitmaps and returns null when decoding
 * yields nothing.
 */
package com.aliyun.svideo.sdk.internal.common.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.aliyun.common.utils.BitmapUtil;

import java.io.IOException;

/**
 * 图片裁剪的工具类
 */
public class BitmapCropper {
    private static final String LOG_TAG = "com.aliyun.svideo.sdk.internal.common.a.a";

    /**
     * The caller's Rect is overwritten in place when it is empty. The rectangle is in source pixel
     * coordinates, and width and height must be positive, since createScaledBitmap rejects a size
     * of zero or less.
     */
    public Bitmap cropAndScaleFile(String fileName, Rect rect, int width, int height, Bitmap.Config config) {
        float outputRatio = width * 1.0F / height;
        float rectRatio = rect.width() * 1.0F / rect.height();
        // This is an exact float comparison. A 300x200 rect (1.5) with 600x400 output (1.5) passes
        // quietly, while 600x300 output only logs a warning and still stretches the image.
        if (outputRatio != rectRatio) {
            Log.w("AliYunLog", "Cutting area and the output ratio is inconsistent， pictures will be tensile deformation.");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = config;
        // With inJustDecodeBounds set, this call returns no pixels and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(fileName, options);
        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;
        if (rect.width() <= 0 || rect.height() <= 0) {
            rect.left = 0;
            rect.right = srcWidth;
            rect.top = 0;
            rect.bottom = srcHeight;
        }
        // The options must be reset before they are reused, or the later decodes would again
        // return no pixels; inPreferredConfig carries over.
        options.inJustDecodeBounds = false;
        BitmapRegionDecoder decoder = null;
        try {
            // If this throws, the decoder stays null and the whole-file fallback below is taken
            // instead.
            decoder = BitmapRegionDecoder.newInstance(fileName, true);
        } catch (IOException e) {
            Log.e(LOG_TAG, "generate crop image file failed", e);
        }

        Bitmap cropped;
        // 优先使用区域解析器，失败时整图解码后再裁剪
        if (decoder != null) {
            cropped = decoder.decodeRegion(rect, options);
            if (null == cropped) {
                Log.e(LOG_TAG, "invalid input path");
                // The decoder is recycled on both exits of this branch, including this failure
                // path.
                decoder.recycle();
                return null;
            }
            // Passing false disables filtering, so scaling uses nearest-neighbour sampling.
            Bitmap bitmap = Bitmap.createScaledBitmap(cropped, width, height, false);
            cropped.recycle();
            decoder.recycle();
            return bitmap;
        } else {
            cropped = BitmapUtil.safeDecodeFile(fileName, options);
            if (cropped == null) {
                return null;
            }
            // 先抠图
            Bitmap tmp = Bitmap.createBitmap(cropped, rect.left, rect.top, rect.width(), rect.height());
            Bitmap bitmap = null;
            if (tmp != null) {
                // 拉伸
                bitmap = Bitmap.createScaledBitmap(tmp, width, height, false);
                tmp.recycle();
            }
            // 回收原始图片
            cropped.recycle();
            return bitmap;
        }
    }

    /**
     * Scales a maxWidth x maxHeight box by the smaller of width/maxWidth and height/maxHeight and
     * centres it on a black width x height canvas. For example, with width 720, height 1280 and
     * max 1080x1080: wd=0.667 and hd=1.185, so the box is 720x720 and is drawn at (0, 280).
     */
    public Bitmap loadLetterboxed(String fileName, int width, int height, int maxWidth, int maxHeight, Bitmap.Config config) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        Canvas canvas = new Canvas();

        int newWidth, newHeight;
        float wd = width * 1.0f / maxWidth;
        float hd = height * 1.0f / maxHeight;

        if (wd > hd) {
            newWidth = (int) (maxWidth * hd);
            newHeight = (int) (maxHeight * hd);
        } else {
            newWidth = (int) (maxWidth * wd);
            newHeight = (int) (maxHeight * wd);
        }

        // This is the reciprocal of the shrink ratio, truncated: 0.667 gives 1 and 0.25 gives 4.
        // Ratios above 1 give 0, which the decoder treats as no subsampling.
        opts.inSampleSize = (int) (1F / Math.min(wd, hd));
        Bitmap bitmap = BitmapFactory.decodeFile(fileName, opts);
        if (bitmap == null) {
            Log.e(LOG_TAG, "invalid input path");
            return null;
        } else if(newWidth > 0 && newHeight > 0) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);

            Bitmap canvasBitmap = Bitmap.createBitmap(width, height, config);
            canvasBitmap.eraseColor(Color.BLACK);
            canvas.setBitmap(canvasBitmap);
            // Integer division centres the image, with any odd leftover pixel going to the right
            // or bottom bar.
            canvas.drawBitmap(scaled, (width - newWidth) / 2, (height - newHeight) / 2, null);
            bitmap.recycle();
            scaled.recycle();
            return canvasBitmap;
        }
        return null;
    }

}
