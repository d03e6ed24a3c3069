/*
 * Answers from ImageLoaderUtil; onResourceReady receives the decoded Bitmap.
 */
package com.zenbefen.android.inter;

public interface LoadingImageListener {
    <T> void onResourceReady(T bitmap);

    void onLoadFailed();
}
