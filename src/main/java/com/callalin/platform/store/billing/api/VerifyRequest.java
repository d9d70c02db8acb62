/*
 * Sends a verify call for a stamp token and product id through StampApiRequest, and reports bad
 * input to the callback without making any request. Both values must be non-empty. Otherwise the
 * callback receives a ParameterInvalidError whose message fills both message slots, and the method
 * returns early.
 */
package com.callalin.platform.store.billing.api;

import android.support.v4.util.ArrayMap;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.internal.Utility;

import java.util.Map;

import kr.co.callalin.mdev.log.NXLog;

public class VerifyRequest {

    private static final String TAG = VerifyRequest.class.getName();

    public static void request(final String stampToken, final String productId, StampApiRequest.Callback callback) {
        // Both values are checked before anything is built, so invalid input never reaches
        // StampApiRequest.
        if (Utility.isNullOrEmpty(productId) || Utility.isNullOrEmpty(stampToken)) {
            Constants.ErrorCode errorCode = Constants.ErrorCode.ParameterInvalidError;
            callback.onError(new StampApiError(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage()));
            NXLog.debug(TAG + " Parameter is invalid. productId:" + productId + ", stampToken:" + stampToken);
            return;
        }
        // The two values travel as form fields, matching the url-encoded content type set in the
        // headers below.
        Map<String, String> params = new ArrayMap<>();
        params.put("stamp_token", stampToken);
        params.put("product_id", productId);
        Map<String, String> headers = new ArrayMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("X-Toy-Ticket", "tts.ne1.XXXXXX");
        // 1 = POST
        StampApiRequest.request(1, "verify", params, "api/v1", headers, callback);
    }
}
