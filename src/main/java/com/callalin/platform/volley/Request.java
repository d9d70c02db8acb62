package com.callalin.platform.volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * Base class for all network requests.
 *
 * @param <T> The type of parsed response this request expects.
 */
public abstract class Request<T> {

  /** Default encoding for POST parameters. */
  protected static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

  /** Supported request methods. */
  public interface Method {
    int GET = 0;
    int POST = 1;
  }

  private final int mMethod;

  private final String mUrl;

  private final Response.ErrorListener mErrorListener;

  public Request(int method, String url, Response.ErrorListener listener) {
    mMethod = method;
    mUrl = url;
    mErrorListener = listener;
  }

  public int getMethod() {
    return mMethod;
  }

  public String getUrl() {
    return mUrl;
  }

  /** Returns a list of extra HTTP headers to go along with this request. */
  public Map<String, String> getHeaders() {
    return Collections.emptyMap();
  }

  /** Returns the POST parameters of this request, or null for none. */
  protected Map<String, String> getParams() {
    return null;
  }

  public String getBodyContentType() {
    return "application/x-www-form-urlencoded; charset=" + DEFAULT_PARAMS_ENCODING;
  }

  /** Returns the raw POST body, the parameters form-encoded, or null when there are none. */
  public byte[] getBody() {
    Map<String, String> params = getParams();
    if (params == null || params.isEmpty()) {
      return null;
    }
    try {
      return encodeParameters(params, DEFAULT_PARAMS_ENCODING).getBytes(DEFAULT_PARAMS_ENCODING);
    } catch (UnsupportedEncodingException uee) {
      throw new RuntimeException("Encoding not supported: " + DEFAULT_PARAMS_ENCODING, uee);
    }
  }

  /** Form-encodes the parameters; an entry whose value is null is left out. */
  protected static String encodeParameters(Map<String, String> params, String paramsEncoding)
      throws UnsupportedEncodingException {
    StringBuilder encodedParams = new StringBuilder();
    for (Map.Entry<String, String> entry : params.entrySet()) {
      if (entry.getValue() == null) {
        continue;
      }
      if (encodedParams.length() > 0) {
        encodedParams.append('&');
      }
      encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
      encodedParams.append('=');
      encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
    }
    return encodedParams.toString();
  }

  /** Subclasses parse the raw network response here; this runs on a worker thread. */
  protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

  /** Subclasses deliver the parsed response to their listener; this runs on the main thread. */
  protected abstract void deliverResponse(T response);

  /** Delivers error message to the ErrorListener that the Request was initialized with. */
  public void deliverError(VolleyError error) {
    if (mErrorListener != null) {
      mErrorListener.onErrorResponse(error);
    }
  }
}
