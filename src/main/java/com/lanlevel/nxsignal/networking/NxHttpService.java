/*
 * Runs each POST on a shared cached pool of daemon threads and reports back through the handler on
 * that worker thread, not on the caller's. A failure to open the connection gives the failed
 * callback. Any later I/O error still gives the successful callback, with the task left without a
 * response.
 */
package com.lanlevel.nxsignal.networking;

import com.lanlevel.nxsignal.logging.NxLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends JSON bodies by POST on a background thread and reports each outcome to the task handler.
 */
public class NxHttpService {

    private static final String TAG = "NxHttpService";
    private static final int TIMEOUT_MILLIS = 15000;
    private static NxHttpService sharedInstance = null;

    /**
     * The daemon threads, all named by TAG, don't keep the process alive. The cached pool reuses
     * an idle thread when one exists and otherwise makes a new one.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    public static synchronized NxHttpService getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NxHttpService();
        }
        return sharedInstance;
    }

    public void sendPostJson(final String url, final String jsonBody, final NxHttpTaskHandler handler,
                             Object companionData) {
        final NxHttpTask task = new NxHttpTask(url, companionData);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection;
                try {
                    // A malformed URL also fails here, because the catch takes every Exception.
                    connection = (HttpURLConnection) new URL(url).openConnection();
                } catch (Exception e) {
                    NxLogger.error(TAG, "[sendPostJson] Cannot make a request to %s: %s", url, e.toString());
                    handler.handleFailedHttpTaskCallback(task);
                    return;
                }
                try {
                    connection.setRequestMethod("POST");
                    // Both timeouts are 15000 ms, so a stalled request can hold its thread for
                    // about 15 s while connecting and again for up to 15 s per read.
                    connection.setConnectTimeout(TIMEOUT_MILLIS);
                    connection.setReadTimeout(TIMEOUT_MILLIS);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(jsonBody.getBytes("UTF-8"));
                    out.close();
                    int statusCode = connection.getResponseCode();
                    // Codes of 400 and above carry their body on the error stream. That stream can
                    // be null, and readString turns null into "".
                    InputStream in = statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
                    task.setResponse(statusCode, readString(in));
                } catch (IOException e) {
                    // The task stays invalid, with status 0 and no body, and still reaches the
                    // successful callback below.
                    NxLogger.error(TAG, "[sendPostJson] No response from %s: %s", url, e.toString());
                } finally {
                    connection.disconnect();
                }
                // Runs after disconnect, so handlers read only the status and body stored in the
                // task.
                handler.handleSuccessfulHttpTaskCallback(task);
            }
        });
    }

    private static String readString(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        // Decoding only after the whole body is buffered keeps intact a multi-byte UTF-8 character
        // that is split across two 4096-byte chunks.
        return buffer.toString("UTF-8");
    }
}
