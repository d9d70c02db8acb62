/*
 * Opens a session with the billing server by sending the client id and a fixed market type to the
 * "enter" API through StampApiRequest.
 */
package com.callalin.platform.store.billing.api;

import android.support.v4.util.ArrayMap;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.volley.Request;

import java.util.Map;

public class EnterRequest {

    private static final String TAG = EnterRequest.class.getName();

    public static void request(String clientId, StampApiRequest.Callback apiCallback) {

        // A missing client id is reported as a store initialization failure rather than a
        // parameter error; with a null callback the method just returns without sending.
        if (Utility.isNullOrEmpty(clientId)) {
            if (apiCallback != null) {
                Constants.ErrorCode errorCode = Constants.ErrorCode.StoreInitializeFailError;
                apiCallback.onError(new StampApiError(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage()));
                Logger.d(TAG, "Parameter is invalid. clientId:" + clientId);
            }
            return;
        }

        Map<String, String> postParams = new ArrayMap<>();
        postParams.put("market_type", "gps");
        postParams.put("client_id", clientId);

        // Uses GET, while the other calls in this package use POST; the params map is handed over
        // the same way.
        StampApiRequest.request(Request.Method.GET, "enter", postParams, apiCallback);
    }
}
