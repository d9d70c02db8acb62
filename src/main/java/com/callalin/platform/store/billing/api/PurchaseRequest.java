/*
 * Sends purchase data for a stamp: the stamp id and the purchase data string are both required,
 * and they are posted as form fields to the "purchase" API through StampApiRequest.
 */
package com.callalin.platform.store.billing.api;

import android.support.v4.util.ArrayMap;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.volley.Request;

import java.util.Map;

public class PurchaseRequest {

    private static final String TAG = PurchaseRequest.class.getName();

    public static void request(String stampId, String purchaseData, StampApiRequest.Callback apiCallback) {

        // A null or empty value in either argument sends the callback a parameter error and skips
        // the network call; the purchase data is forwarded as given, without parsing.
        if (Utility.isNullOrEmpty(stampId) || Utility.isNullOrEmpty(purchaseData)) {
            Constants.ErrorCode errorCode = Constants.ErrorCode.ParameterInvalidError;
            apiCallback.onError(new StampApiError(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage()));
            Logger.d(TAG, "Parameter is invalid. stampId:" + stampId + "   purchaseData:" + purchaseData);
            return;
        }

        Map<String, String> postParams = new ArrayMap<>();
        postParams.put("stamp_id", stampId);                        // NN, required
        postParams.put("purchase_data", purchaseData);              // NN, required

        StampApiRequest.request(Request.Method.POST, "purchase", postParams, apiCallback);
    }
}
