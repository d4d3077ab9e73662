/*
 * Each call to get starts its own thread and opens an HttpURLConnection with connect and read
 * timeouts. The whole body is read into memory, and one callback is posted through a Handler on
 * the main looper. A ResultCallback subclass receives either the body or the exception, never
 * both.
 */
package com.branevia.ipbroadcastitc.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET on a worker thread; the result is delivered on the main thread.
 */
public class OkHttpUtils {

    /**
     * Milliseconds, used for both the connect and the read phase, so each phase of a stalled
     * request fails after about 10 s.
     */
    private static final int TIMEOUT = 10000;
    /**
     * Built when the class loads, bound to the main looper, so callbacks run on the UI thread
     * whichever thread called get.
     */
    private static final Handler mDelivery = new Handler(Looper.getMainLooper());

    /**
     * A 2xx reply passes its body, as a UTF-8 String, to onSuccess; any other reply or an I/O
     * error goes to onFailure.
     */
    public static void get(final String url, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    int code = connection.getResponseCode();
                    // A non-2xx status is thrown so it reaches the same catch, and onFailure, as
                    // I/O errors; a 404 becomes "HTTP 404 for " plus the url.
                    if (code < 200 || code >= 300) {
                        throw new IOException("HTTP " + code + " for " + url);
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    in.close();
                    final String body = out.toString("UTF-8");
                    mDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(body);
                        }
                    });
                } catch (final Exception e) {
                    // Catching Exception also routes a failed cast to HttpURLConnection, for a
                    // non-HTTP url, to onFailure.
                    mDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                } finally {
                    // Runs after the success or failure runnable has been queued, not after it has
                    // run.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * From get, the Object passed to onSuccess is always the String body.
     */
    public static abstract class ResultCallback {
        public abstract void onSuccess(Object response);

        public abstract void onFailure(Exception e);
    }
}
