package com.aliyun.svideo.sdk.internal.common.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Cropping a region of an image file to a size, and fitting a whole image into a black frame. */
@RunWith(RobolectricTestRunner.class)
public class BitmapCropperTest {

    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    /** A red 200x100 PNG. */
    private String image() throws Exception {
        // TYPE_INT_RGB has no alpha, so every pixel is opaque red.
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                image.setRGB(x, y, 0xff0000);
            }
        }
        // newFile fails if the file already exists, so image() can run only once per test.
        File file = mTemp.newFile("cover.png");
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    // Tests run in Robolectric's legacy graphics, whose region decoder returns blank pixels and
    // whose canvas draws a bitmap as one colour: sizes and band edges are what can be checked.

    @Test
    public void cropsToTheSizeAndTakesAnEmptyRectAsTheWholeImage() throws Exception {
        String file = image();
        // The right half, 100x100, scaled to 40x30 without keeping its ratio.
        Bitmap bitmap = new BitmapCropper().cropAndScaleFile(file, new Rect(100, 0, 200, 100), 40, 30,
                Bitmap.Config.ARGB_8888);
        assertEquals(40, bitmap.getWidth());
        assertEquals(30, bitmap.getHeight());

        // An empty rect is filled in with the whole image's bounds.
        Rect whole = new Rect();
        bitmap = new BitmapCropper().cropAndScaleFile(file, whole, 50, 25, Bitmap.Config.ARGB_8888);
        assertEquals(new Rect(0, 0, 200, 100), whole);
        // 200x100 scaled to 50 wide.
        assertEquals(50, bitmap.getWidth());
    }

    @Test
    public void letterboxKeepsTheRatioBetweenBlackBands() throws Exception {
        // A 200x100 image fitted into a 100x100 frame.
        Bitmap bitmap = new BitmapCropper().loadLetterboxed(image(), 100, 100, 200, 100,
                Bitmap.Config.ARGB_8888);
        assertEquals(100, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
        // 200x100 scaled to 100x50 and centred: rows 25 to 74 hold the image.
        assertEquals(Color.BLACK, bitmap.getPixel(50, 24));
        assertNotEquals(Color.BLACK, bitmap.getPixel(50, 25));
        assertNotEquals(Color.BLACK, bitmap.getPixel(50, 74));
        assertEquals(Color.BLACK, bitmap.getPixel(50, 75));
    }
}
