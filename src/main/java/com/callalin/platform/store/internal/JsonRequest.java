/*
 * The constructor decides where the params go. For GET they are added to the URL at construction
 * and getParams returns null, so no body is sent. For POST the URL is used as given, and
 * Request.getBody form-encodes the params. The answer's bytes are decoded as UTF-8 and parsed into
 * a JSONObject; a parse failure becomes a VolleyError that reaches the error listener.
 */
package com.callalin.platform.store.internal;

import android.net.Uri;

import com.callalin.platform.volley.NetworkResponse;
import com.callalin.platform.volley.Request;
import com.callalin.platform.volley.Response;
import com.callalin.platform.volley.VolleyError;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store api call: the params go as a form body (POST) or as the query (GET), and the answer is
 * parsed as a JSON object.
 */
public class JsonRequest extends Request<JSONObject> {

    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final Response.Listener<JSONObject> listener;

    public JsonRequest(int method, String url, Map<String, String> headers, Map<String, String> params,
                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // withQuery is static because the URL must be complete before super runs, when no instance
        // fields exist yet.
        super(method, method == Method.GET ? withQuery(url, params) : url, errorListener);
        this.headers = headers;
        this.params = params;
        this.listener = listener;
    }

    private static String withQuery(String url, Map<String, String> params) {
        // Null params leave the URL unchanged, and params with null values are skipped, as
        // encodeParameters also does for POST bodies.
        if (params == null) {
            return url;
        }
        // appendQueryParameter percent-encodes names and values, so {q: "a b"} adds "?q=a%20b".
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.build().toString();
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        // Returns null for GET so the params already in the URL are not also sent as a body.
        return getMethod() == Method.GET ? null : params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // No cache entry is attached, since the Cache here keeps none.
            return Response.success(new JSONObject(new String(response.data, StandardCharsets.UTF_8)), null);
        } catch (JSONException e) {
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
