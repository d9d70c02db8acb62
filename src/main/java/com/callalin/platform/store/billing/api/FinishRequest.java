/*
 * Finishes a stamp by posting its token, with a fixed finish type, to the "finish" API through
 * StampApiRequest.
 */
package com.callalin.platform.store.billing.api;

import android.support.v4.util.ArrayMap;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.volley.Request;

import java.util.Map;

public class FinishRequest {

    private static final String TAG = FinishRequest.class.getName();

    public static void request(String stampToken, StampApiRequest.Callback apiCallback) {

        // Only the token is checked; if it is null or empty, the callback receives a parameter
        // error and nothing is sent.
        if (Utility.isNullOrEmpty(stampToken)) {
            Constants.ErrorCode errorCode = Constants.ErrorCode.ParameterInvalidError;
            apiCallback.onError(new StampApiError(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage()));
            Logger.d(TAG, "Parameter is invalid. stampToken:" + stampToken);
            return;
        }

        Map<String, String> postParams = new ArrayMap<>();
        postParams.put("stamp_token", stampToken);
        // The finish type is always "normal"; callers cannot choose another.
        postParams.put("finish_type", "normal");

        StampApiRequest.request(Request.Method.POST, "finish", postParams, apiCallback);
    }
}
