package com.callalin.platform.volley;

/**
 * Indicates that there was a client error.
 *
 */
@SuppressWarnings("serial")
public class ClientError extends ServerError {
  /**
   * Being a ServerError subtype, client errors also reach any handler that checks for ServerError.
   */
  public ClientError() {
  }

  public ClientError(NetworkResponse networkResponse) {
    super(networkResponse);
  }
}
