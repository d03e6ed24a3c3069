/*
 * Fetches an image with a GET and decodes it on the worker thread. A body that does not decode, or
 * a failed request, reaches onLoadFailed, and both answers run on the main thread.
 */
package com.zenbefen.android.factory.util.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.inter.LoadingImageListener;

public class ImageLoaderUtil {
    /** Answers later on the main thread, never from inside this call. */
    public static void loadingImg(Context context, String url, LoadingImageListener listener) {
        DataRequestUtil.fetch(url, null, in -> {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? listener::onLoadFailed : () -> listener.onResourceReady(bitmap);
        }, error_info -> listener.onLoadFailed());
    }
}
