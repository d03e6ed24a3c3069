/*
 * Listener types for DataRequestUtil's answers: a text body, an error message or a downloaded
 * file, each run on the main thread.
 */
package com.zenbefen.android.util;

import java.io.File;

public class HGLNet {
    public interface SuccessResponseListener {
        void successResponse(String result);
    }

    public interface ErrorResponseListener {
        void errorResponse(String error_info);
    }

    public interface FileResponseListener {
        void successResponse(File file);
    }
}
