package com.callalin.platform.volley;

/**
 * Indicates that there was a server error.
 *
 */
@SuppressWarnings("serial")
public class ServerError extends VolleyError {
  public ServerError() {
  }

  /**
   * Carries the server's response so handlers can inspect it.
   */
  public ServerError(NetworkResponse networkResponse) {
    super(networkResponse);
  }
}
