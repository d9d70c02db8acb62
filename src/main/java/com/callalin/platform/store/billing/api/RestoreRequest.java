/*
 * Sends a restore call for a user by posting the user id, with fixed market and user types, to the
 * "restore" API through StampApiRequest.
 */
package com.callalin.platform.store.billing.api;

import android.support.v4.util.ArrayMap;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.volley.Request;

import java.util.Map;

public class RestoreRequest {

    private static final String TAG = RestoreRequest.class.getName();

    public static void request(String userId, StampApiRequest.Callback apiCallback) {

        // An empty or null user id is reported as a store user setting error rather than a
        // parameter error, and no request is sent.
        if (Utility.isNullOrEmpty(userId)) {
            Constants.ErrorCode errorCode = Constants.ErrorCode.StoreUserSettingError;
            apiCallback.onError(new StampApiError(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage()));
            Logger.d(TAG, "Parameter is invalid. userId:" + userId);
            return;
        }

        Map<String, String> postParams = new ArrayMap<>();
        postParams.put("user_id", userId);                        // NN, required
        postParams.put("market_type", "gps");
        postParams.put("user_type", "toy");

        StampApiRequest.request(Request.Method.POST, "restore", postParams, apiCallback);
    }
}
