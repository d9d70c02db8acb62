/*
 * Sends one billing-server call and routes its outcome to a Callback. The static request methods
 * build an instance, whose constructor checks that the store is initialized, builds the URL and
 * default headers, and queues a JsonRequest with the instance as both listeners. onResponse then
 * forwards the JSON, and onErrorResponse converts the failure into a StampApiError, both through
 * the stored callback.
 */
package com.callalin.platform.store.billing.api;

import android.support.v4.util.ArrayMap;

import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.JsonRequest;
import com.callalin.platform.volley.RequestQueue;
import com.callalin.platform.volley.Response;
import com.callalin.platform.volley.VolleyError;
import com.callalin.platform.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StampApiRequest implements Response.ErrorListener, Response.Listener<JSONObject> {

    private static final String TAG = "StampApiRequest";

    /**
     * Receives the outcome of a call: parsed JSON on success, or a StampApiError for validation,
     * setup, network or server failures.
     */
    public interface Callback {
        void onResponse(JSONObject response);
        void onError(StampApiError error);
    }

    /**
     * Set only after the initialization check passes; both listener methods read it and skip
     * forwarding when it is null.
     */
    private StampApiRequest.Callback callback;

    public StampApiRequest(int method, String apiName, Map<String, String> params, String serverSubPath, Map<String, String> headers, StampApiRequest.Callback callback) {

        // Without an initialized store, the callback gets a not-initialized error and no request
        // is queued.
        if (!NexonStore.isInitialized()) {
            if (callback != null) {
                Constants.ErrorCode errorCode = Constants.ErrorCode.BillingIabNotInitializedError;
                callback.onError(new StampApiError(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage()));
            }
            return;
        }

        this.callback = callback;

        // create url path & headers

        String scheme = NexonStore.getServerScheme();
        String serverDomain = NexonStore.getServerDomain();
        String urlPath = scheme + "://" + serverDomain + "/" + serverSubPath + "/" + apiName;

        // Caller-supplied headers are used as they are, so the form content type and the ticket
        // header are added only when headers is null.
        if (headers == null) {
            headers = new ArrayMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            headers.put("X-Toy-Ticket", NexonStore.getTicket());
        }

        JsonRequest jsonObjReq = new JsonRequest(method, urlPath, headers, params, this, this);
        RequestQueue queue = Volley.newRequestQueue(NexonStore.getApplicationContext());
        queue.add(jsonObjReq);
    }

    /**
     * Default route: the sub path "sdk/v1" and null headers, so the default headers apply.
     */
    static void request(int method, String apiName, Map<String, String> params, Callback apiCallback) {
        request(method, apiName, params, "sdk/v1", null, apiCallback);
    }

    static void request(int method, String apiName, Map<String, String> params, String serverSubPath, Map<String, String> headers, Callback apiCallback) {
        // Anything thrown while building or queueing the request, whether an Exception or an
        // Error, is logged and reported as an UnknownError carrying the throwable's message and
        // text.
        try {
            new StampApiRequest(method, apiName, params, serverSubPath, headers, apiCallback);
        } catch (Exception e) {
            Logger.d(TAG, "StampApi exception:" + e.toString());
            StampApiError error = new StampApiError(Constants.ErrorCode.UnknownError.getValue(), e.getMessage(), e.toString());
            if (apiCallback != null) apiCallback.onError(error);

        } catch (Error e) {
            Logger.d(TAG, "StampApi error:" + e.toString());
            StampApiError error = new StampApiError(Constants.ErrorCode.UnknownError.getValue(), e.getMessage(), e.toString());
            if (apiCallback != null) apiCallback.onError(error);
       }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        StampApiError stampApiError = null;
        String serverResponse = null;
        try {
            // A response body with a non-200 status is read as UTF-8 JSON, and its error_code,
            // error and error_description become the StampApiError; no response at all, or a 200
            // status, is treated as a network error.
            if (error.networkResponse != null && error.networkResponse.statusCode != 200) {
                serverResponse = new String(error.networkResponse.data, "utf-8");
                JSONObject json = new JSONObject(serverResponse);
                stampApiError = new StampApiError(json.getInt("error_code"), json.getString("error"), json.getString("error_description"));
            } else {
                stampApiError = new StampApiError(Constants.ErrorCode.NetworkError.getValue(), error.getMessage(), error.toString());
            }
        } catch(JSONException e) {
            Logger.d(TAG, "server response string:" + serverResponse + "  exception:" + e.toString());
            stampApiError = new StampApiError(Constants.ErrorCode.InternalParseError.getValue(), e.getMessage(), e.toString());
        } catch(UnsupportedEncodingException e) {
            Logger.d(TAG, "server response string:" + serverResponse + "  exception:" + e.toString());
            stampApiError = new StampApiError(Constants.ErrorCode.InternalParseError.getValue(), e.getMessage(), e.toString());
        }

        Logger.d(TAG, "*** [ error response ]:" + stampApiError.toString());
        if (callback != null) {
            callback.onError(stampApiError);
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        Logger.d(TAG, "*** [ response ]:" + response.toString());
        if (callback != null) {
            callback.onResponse(response);
        }
    }
}
