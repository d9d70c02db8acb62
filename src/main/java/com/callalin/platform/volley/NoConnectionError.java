package com.callalin.platform.volley;

/**
 * Indicates that there was a network error when connecting to the server.
 *
 */
@SuppressWarnings("serial")
public class NoConnectionError extends NetworkError {
  /**
   * A NetworkError subtype, so handlers for NetworkError receive this too.
   */
  public NoConnectionError() {
    super();
  }

  public NoConnectionError(Throwable reason) {
    super(reason);
  }
}
