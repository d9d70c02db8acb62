// Stand-in for Google Play's in-app billing service (the app store's product details, purchase and
// consume), which can't be had here. Its catalogue holds the products that the host example or a
// test gives it. A purchase answers unpaid: the user's payment doesn't go through. Only a test may
// install a service whose charge() succeeds.
package com.android.vending.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public interface PurchaseListener {
        /** purchaseData is the purchase's JSON text (INAPP_PURCHASE_DATA), or null when not bought. */
        void onPurchaseFinished(int responseCode, String purchaseData);
    }

    private static InAppBillingService instance = new InAppBillingService();

    public static InAppBillingService getInstance() {
        return instance;
    }

    /** Puts another service in place (a fresh catalogue, or a test's paid service). */
    public static void install(InAppBillingService service) {
        instance = service;
    }

    private final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    private final Map<String, JSONObject> owned = new HashMap<>();

    /** Adds a product to the catalogue; its shown price is formatted from the amount and currency. */
    public void addProduct(String productId, String title, long priceAmountMicros, String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        Currency currency = Currency.getInstance(currencyCode);
        format.setCurrency(currency);
        format.setMinimumFractionDigits(currency.getDefaultFractionDigits());
        format.setMaximumFractionDigits(currency.getDefaultFractionDigits());
        try {
            catalogue.put(productId, new JSONObject()
                    .put("productId", productId)
                    .put("type", "inapp")
                    .put("title", title)
                    .put("description", title)
                    .put("price", format.format(BigDecimal.valueOf(priceAmountMicros, 6)))
                    .put("price_amount_micros", priceAmountMicros)
                    .put("price_currency_code", currencyCode));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The details (JSON text each) of the given ids that the catalogue holds, as DETAILS_LIST. */
    public List<String> getSkuDetails(List<String> productIds) {
        List<String> details = new ArrayList<>();
        for (String productId : productIds) {
            JSONObject product = catalogue.get(productId);
            if (product != null) {
                details.add(product.toString());
            }
        }
        return details;
    }

    /** Runs the purchase of one product; the answer comes later on the main thread. */
    public void purchase(Activity activity, String productId, String developerPayload, final PurchaseListener listener) {
        JSONObject product = catalogue.get(productId);
        int code;
        String data = null;
        if (product == null) {
            code = BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE;
        } else if (!charge(product)) {
            code = BILLING_RESPONSE_RESULT_ERROR;
        } else {
            try {
                String token = UUID.randomUUID().toString();
                JSONObject purchase = new JSONObject()
                        .put("orderId", "GPA." + token.substring(0, 8))
                        .put("packageName", activity.getPackageName())
                        .put("productId", productId)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .put("developerPayload", developerPayload)
                        .put("purchaseToken", token);
                owned.put(token, purchase);
                code = BILLING_RESPONSE_RESULT_OK;
                data = purchase.toString();
            } catch (JSONException e) {
                code = BILLING_RESPONSE_RESULT_ERROR;
            }
        }
        final int responseCode = code;
        final String purchaseData = data;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(responseCode, purchaseData);
            }
        });
    }

    /** Takes the user's payment for the product. Here the payment never goes through. */
    protected boolean charge(JSONObject product) {
        return false;
    }

    /** Consumes an owned purchase so that the product can be bought again. */
    public int consumePurchase(String purchaseToken) {
        return owned.remove(purchaseToken) != null ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }
}
