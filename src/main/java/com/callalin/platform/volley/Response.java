package com.callalin.platform.volley;

/**
 * Encapsulates a parsed response for delivery.
 *
 * @param <T> Parsed type of this response
 */
public class Response<T> {

  /** Callback interface for delivering parsed responses. */
  public interface Listener<T> {
    /** Called when a response is received. */
    public void onResponse(T response);
  }

  /** Callback interface for delivering error responses. */
  public interface ErrorListener {
    /**
     * Callback method that an error has occurred with the provided error.
     */
    public void onErrorResponse(VolleyError error);
  }

  /** Returns a successful response containing the parsed result. */
  public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
    // Success keeps the result and cache entry. A null result still counts as success, because
    // isSuccess checks only the error.
    return new Response<>(result, cacheEntry);
  }

  /**
   * Returns a failed response containing the given error.
   */
  public static <T> Response<T> error(VolleyError error) {
    // Pass a non-null error. isSuccess looks only at this field, so a null error would read as
    // success.
    return new Response<>(error);
  }

  /** Parsed response, or null in the case of error. */
  public final T result;

  /** Cache metadata for this response, or null in the case of error. */
  public final Cache.Entry cacheEntry;

  /** Detailed error information, or null in the case of success. */
  public final VolleyError error;

  /** True if this response was a soft-expired one and a second one MAY be coming. */
  public boolean intermediate = false;

  /**
   * Returns whether this response is considered successful.
   */
  public boolean isSuccess() {
    return error == null;
  }


  private Response(T result, Cache.Entry cacheEntry) {
    this.result = result;
    this.cacheEntry = cacheEntry;
    this.error = null;
  }

  /**
   * Exactly one of result and error is set. Failures never carry cache metadata.
   */
  private Response(VolleyError error) {
    this.result = null;
    this.cacheEntry = null;
    this.error = error;
  }
}
