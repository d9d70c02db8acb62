/*
 * Asks the billing server to issue a stamp for a user and product. The three JSON arguments are
 * logged, turned into strings and encoded by Utility.base64EncodeStr. They are then posted to the
 * "issue" API through StampApiRequest, together with the ids, fixed user and market types, and the
 * issue type.
 */
package com.callalin.platform.store.billing.api;

import android.support.v4.util.ArrayMap;

import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.volley.Request;

import java.util.Map;

import org.json.JSONObject;

public class IssueRequest {

    private static final String TAG = IssueRequest.class.getName();

    public static void request(String userId, String productId, String clientId, JSONObject meta, JSONObject payload, JSONObject stampParameters, String issueType, StampApiRequest.Callback apiCallback) {

        // Only the user id and the product id are checked; if either is missing, the callback gets
        // a parameter error and the call stops.
        if (Utility.isNullOrEmpty(userId) || Utility.isNullOrEmpty(productId)) {
            Constants.ErrorCode errorCode = Constants.ErrorCode.ParameterInvalidError;
            apiCallback.onError(new StampApiError(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage()));
            Logger.d(TAG, "Parameter is invalid. userId:" + userId + "productId:" + productId);
            return;
        }

        Logger.d(TAG, "meta:" + meta + ", servicePayload:" + payload + ", stampParameters:" + stampParameters);

        // Each JSON object is serialised with toString before encoding, so meta, payload and
        // stampParameters must not be null at this point.
        String gameMeta = Utility.base64EncodeStr(meta.toString());
        String servicePayload = Utility.base64EncodeStr(payload.toString());
        String stampPayload = Utility.base64EncodeStr(stampParameters.toString());

        Map<String, String> postParams = new ArrayMap<>();
        postParams.put("user_id", userId);                                   // NN, required
        postParams.put("user_type", "toy");
        postParams.put("market_type", "gps");
        postParams.put("product_id", productId);                             // NN, required
        // clientId and issueType are not validated and are passed through as given.
        postParams.put("client_id", clientId);
        postParams.put("issue_type", issueType);
        postParams.put("game_meta", gameMeta);                               // meta => game_meta
        postParams.put("service_payload", servicePayload);                   // payload => service_payload
        postParams.put("stamp_payload", stampPayload);                       // stampParameters => stamp_payload

        StampApiRequest.request(Request.Method.POST, "issue", postParams, apiCallback);
    }
}
