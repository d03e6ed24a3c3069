/*
 * Runs each HTTP request on a shared thread pool. fetch opens the connection, checks for a 200
 * reply and hands the body stream to a Reader on the worker thread. The Reader returns the
 * callback, which fetch posts to the main looper, so parsing and file writes stay off the main
 * thread while listeners run on it. An IOException becomes an error callback, posted the same way.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zenbefen.android.util.HGLNet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's HTTP requests: each runs off the main thread and answers on it. */
public class DataRequestUtil {
    /**
     * Creates threads as requests arrive and reuses idle ones.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    public interface Reader {
        /**
         * Called with the open body stream; the returned Runnable runs later on the main thread.
         */
        Runnable read(InputStream in) throws IOException;
    }

    public static DataRequestUtil getInstance(Context context) {
        return new DataRequestUtil();
    }

    public void post(String url, HGLNet.SuccessResponseListener success, HGLNet.ErrorResponseListener error,
                     Map<String, Object> params) {
        // Null values are skipped and each pair ends in '&', so {id=42, title=null} sends
        // "id=42&"; only values are encoded.
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (param.getValue() != null) {
                form.append(param.getKey()).append('=').append(Uri.encode(param.getValue().toString())).append('&');
            }
        }
        fetch(url, form.toString(), in -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(in, body);
            return () -> success.successResponse(body.toString());
        }, error);
    }

    public void downLoad(String url, String folder, String name, HGLNet.FileResponseListener fileListener,
                         HGLNet.ErrorResponseListener error, Map<String, Object> params) {
        fetch(url, null, in -> {
            File file = new File(folder, name);
            try (OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
            return () -> fileListener.successResponse(file);
        }, error);
    }

    public static void fetch(String url, String form, Reader reader, HGLNet.ErrorResponseListener error) {
        executor.execute(() -> {
            Runnable answer;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (form != null) {
                    // Writing a body makes the request a POST; with a null form it stays a GET.
                    connection.setDoOutput(true);
                    connection.getOutputStream().write(form.getBytes("UTF-8"));
                }
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // A 404, for example, reaches the error listener as "java.io.IOException:
                    // <url> answered 404".
                    throw new IOException(url + " answered " + connection.getResponseCode());
                }
                try (InputStream in = connection.getInputStream()) {
                    answer = reader.read(in);
                }
            } catch (IOException e) {
                answer = () -> error.errorResponse(e.toString());
            }
            new Handler(Looper.getMainLooper()).post(answer);
        });
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
