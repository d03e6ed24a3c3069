/*
 * Static helpers built on appContext, which BaseSimpleActivity.onCreate sets; getString and dip2px
 * need it set first.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class Util {
    public static Context appContext;

    /** The app's folder under the shared picture folder, ending in '/'. */
    public static String getPicSavePath() {
        return Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/compshare/";
    }

    public static String getString(int id) {
        return appContext.getString(id);
    }

    public static void updateGallery(Context context, String path) {
        // Asks the media scanner to index the file so gallery apps list it.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    public static int dip2px(float dp) {
        // Rounds to the nearest pixel: 15 dp at density 2.75 is 41.25, plus 0.5 gives 41.75, and
        // the cast gives 41.
        return (int) (dp * appContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
