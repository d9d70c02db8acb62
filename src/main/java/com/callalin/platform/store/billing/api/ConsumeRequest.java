/*
 * Validates and sends a consume call for a stamp: the stamp id and the consume type are both
 * required, and they go as POST form fields to the "consume" API through StampApiRequest.
 */
package com.callalin.platform.store.billing.api;

import android.support.v4.util.ArrayMap;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.volley.Request;

import java.util.Map;

public class ConsumeRequest {

    private static final String TAG = ConsumeRequest.class.getName();

    public static void request(String stampId, String consumeType, StampApiRequest.Callback apiCallback) {

        // If either value is null or empty, the callback gets a parameter error whose code message
        // fills both text fields, and no request is made.
        if (Utility.isNullOrEmpty(stampId) || Utility.isNullOrEmpty(consumeType)) {
            Constants.ErrorCode errorCode = Constants.ErrorCode.ParameterInvalidError;
            apiCallback.onError(new StampApiError(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage()));
            Logger.d(TAG, "Parameter is invalid. stampId:" + stampId + "  consumeType:" + consumeType);
            return;
        }

        Map<String, String> postParams = new ArrayMap<>();
        postParams.put("stamp_id", stampId);
        postParams.put("consume_type", consumeType);                         // NN, required

        StampApiRequest.request(Request.Method.POST, "consume", postParams, apiCallback);
    }
}
