/*
 * Validates and sends a stamp cancellation: the stamp id must be non-empty, after which it goes
 * with the cancel type and description as POST form fields to the "cancel" API through
 * StampApiRequest.
 */
package com.callalin.platform.store.billing.api;

import android.support.v4.util.ArrayMap;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.volley.Request;

import java.util.Map;

public class CancelRequest {

    private static final String TAG = CancelRequest.class.getName();

    public static void request(String stampId, String cancelType, String description, StampApiRequest.Callback apiCallback) {

        // An empty or null stamp id is reported to the callback as a parameter error, and nothing
        // is sent; cancelType and description are passed on unchecked.
        if (Utility.isNullOrEmpty(stampId)) {
            Constants.ErrorCode errorCode = Constants.ErrorCode.ParameterInvalidError;
            apiCallback.onError(new StampApiError(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage()));
            Logger.d(TAG, "parameter is invalid.  stampId:" + stampId);
            return;
        }

        Map<String, String> postParams = new ArrayMap<>();
        postParams.put("stamp_id", stampId);                         // NN
        postParams.put("cancel_type", cancelType);
        postParams.put("description", description);

        StampApiRequest.request(Request.Method.POST, "cancel", postParams, apiCallback);
    }
}
