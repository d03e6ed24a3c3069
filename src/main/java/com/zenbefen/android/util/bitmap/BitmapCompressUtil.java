/*
 * Writes a bitmap as a lossless PNG at the given path, creating its parent folders first. It
 * answers at once on the caller's thread: success with the path when compress reports true, failed
 * when it reports false or the file cannot be written.
 */
package com.zenbefen.android.util.bitmap;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapCompressUtil {
    public interface ISaveImageListener {
        void success(String path);

        void failed();
    }

    public static void saveBitmapToSD(String path, Bitmap bitmap, ISaveImageListener listener) {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                listener.success(path);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        listener.failed();
    }
}
