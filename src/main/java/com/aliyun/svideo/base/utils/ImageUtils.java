package com.aliyun.svideo.base.utils;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image file helpers.
 */
public class ImageUtils {

    /**
     * Copies the content behind a content:// Uri, such as a picked gallery image, into the file.
     */
    public static void convertContentURI(ContentResolver resolver, Uri uri, File file) {
        // Both streams are closed by try-with-resources. A failed copy is only printed and can
        // leave a partial file.
        try (InputStream in = resolver.openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 only at the end. A read can return fewer bytes than the buffer
            // holds, so only len bytes are written.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
