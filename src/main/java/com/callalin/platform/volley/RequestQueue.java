/*
 * Sends requests without a real queue: add hands each request to a shared thread pool, where
 * performRequest does the HTTP exchange and parseNetworkResponse turns the bytes into a result.
 * Any VolleyError or RuntimeException becomes an error response. The outcome is posted to the main
 * looper, where deliverResponse or deliverError runs. performRequest sorts failures by when they
 * happen: an IOException before a status arrives becomes NoConnectionError, a 4xx becomes
 * ClientError, any other status outside 2xx becomes ServerError, and an IOException while reading
 * becomes NetworkError.
 */
package com.callalin.platform.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A request dispatch queue. Each request is sent over HttpURLConnection on a worker thread, and its
 * answer or error is delivered on the main looper.
 */
public class RequestQueue {

  /**
   * Applied separately to connect and to each read, so one request can take longer than 2.5
   * seconds in total.
   */
  private static final int TIMEOUT_MS = 2500;

  /** Worker threads are shared by every queue and end when idle, so a queue needs no stop. */
  private static final ExecutorService NETWORK = Executors.newCachedThreadPool(new ThreadFactory() {
    @Override
    public Thread newThread(Runnable r) {
      Thread t = new Thread(r, "Volley-Network");
      // Daemon threads do not keep the process alive.
      t.setDaemon(true);
      return t;
    }
  });

  /**
   * Bound to the main looper, so every listener call happens on the main thread, in the order the
   * posts are made.
   */
  private final Handler mDelivery = new Handler(Looper.getMainLooper());

  /** Adds a Request to the dispatch queue. */
  public <T> Request<T> add(final Request<T> request) {
    // Requests run in parallel on the cached pool, so answers may arrive in a different order from
    // the calls to add.
    NETWORK.execute(new Runnable() {
      @Override
      public void run() {
        Response<T> response;
        try {
          response = request.parseNetworkResponse(performRequest(request));
        } catch (VolleyError e) {
          response = Response.error(e);
        } catch (RuntimeException e) {
          response = Response.error(new VolleyError(e));
        }
        final Response<T> delivered = response;
        mDelivery.post(new Runnable() {
          @Override
          public void run() {
            if (delivered.isSuccess()) {
              request.deliverResponse(delivered.result);
            } else {
              request.deliverError(delivered.error);
            }
          }
        });
      }
    });
    return request;
  }

  private static NetworkResponse performRequest(Request<?> request) throws VolleyError {
    HttpURLConnection connection;
    int statusCode;
    try {
      connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
      connection.setConnectTimeout(TIMEOUT_MS);
      connection.setReadTimeout(TIMEOUT_MS);
      connection.setUseCaches(false);
      connection.setRequestMethod(request.getMethod() == Request.Method.POST ? "POST" : "GET");
      for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
        connection.setRequestProperty(header.getKey(), header.getValue());
      }
      // A GET never sends a body, and a POST without params sends none either, because getBody
      // returns null.
      byte[] body = request.getMethod() == Request.Method.POST ? request.getBody() : null;
      if (body != null) {
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", request.getBodyContentType());
        OutputStream out = connection.getOutputStream();
        out.write(body);
        out.close();
      }
      // The request is sent here, and the call blocks until the status line arrives or the timeout
      // passes.
      statusCode = connection.getResponseCode();
    } catch (IOException e) {
      throw new NoConnectionError(e);
    }
    try {
      // Bodies of 4xx and 5xx answers come from the error stream, which can be null; readFully
      // then returns an empty array.
      InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
      byte[] data = readFully(in);
      Map<String, String> headers = new HashMap<>();
      for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
        // The status line appears under a null key and is skipped; for a header with several
        // values, only the first is kept.
        if (header.getKey() != null && !header.getValue().isEmpty()) {
          headers.put(header.getKey(), header.getValue().get(0));
        }
      }
      NetworkResponse networkResponse = new NetworkResponse(statusCode, data, headers);
      // For example, 404 becomes ClientError and 503 becomes ServerError; a 1xx or a 3xx that is
      // not followed also becomes ServerError.
      if (statusCode >= 400 && statusCode <= 499) {
        throw new ClientError(networkResponse);
      } else if (statusCode < 200 || statusCode > 299) {
        throw new ServerError(networkResponse);
      }
      return networkResponse;
    } catch (IOException e) {
      throw new NetworkError(e);
    } finally {
      // Runs whether the read succeeded or threw.
      connection.disconnect();
    }
  }

  private static byte[] readFully(InputStream in) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    if (in != null) {
      byte[] buffer = new byte[4096];
      int count;
      while ((count = in.read(buffer)) != -1) {
        bytes.write(buffer, 0, count);
      }
      in.close();
    }
    return bytes.toByteArray();
  }
}
