package com.callalin.platform.volley;

import java.util.Map;

/**
 * Data and headers returned from the network.
 */
public class NetworkResponse {

  public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
    this.statusCode = statusCode;
    this.data = data;
    this.headers = headers;
  }

  /** The HTTP status code. */
  public final int statusCode;

  /** Raw data from this response. */
  public final byte[] data;

  /** Response headers. */
  public final Map<String, String> headers;
}
