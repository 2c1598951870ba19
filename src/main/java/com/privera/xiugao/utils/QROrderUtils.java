package com.privera.xiugao.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves links as QR code pictures in the gallery.
 */
public class QROrderUtils {

    /**
     * Renders a 600x600 QR code of url, saves it as a PNG in DCIM and tells the media scanner,
     * so it shows up in the gallery.
     *
     * @return the saved file, or null if the code could not be made or written
     */
    public static File savePicture(Context context, String url) {
        Bitmap bitmap;
        try {
            // Throws WriterException when the contents cannot be encoded, e.g. when they are too
            // long; that case is handled below.
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 600, 600);
            bitmap = new BarcodeEncoder().createBitmap(matrix);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        File folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        // The result is ignored. A missing folder shows up as an IOException when the file is
        // opened.
        folder.mkdirs();
        // The time in milliseconds keeps repeated saves from overwriting each other.
        File file = new File(folder, "qr_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // The scan is asynchronous, so the picture may appear in the gallery a little later.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        return file;
    }
}
