/*
 * Runs the app's store calls against two back ends: the app-store billing service for product
 * details and the purchase itself, and a stamp server that records each purchase as a transaction.
 * initialize must run first; it keeps the application context, client id and ticket in static
 * fields and reads the server's scheme and authority from manifest meta-data. requestProducts
 * merges the app store's detail strings into one product per requested id. requestPayment starts a
 * Payment, whose steps chain through callbacks: each step's response starts the next, and an error
 * or the last step ends in reply, which hands every transaction to the listener.
 */
package com.callalin.platform.store;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.android.vending.billing.InAppBillingService;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.billing.PaymentInfo;
import com.callalin.platform.store.billing.api.CancelRequest;
import com.callalin.platform.store.billing.api.ConsumeRequest;
import com.callalin.platform.store.billing.api.EnterRequest;
import com.callalin.platform.store.billing.api.FinishRequest;
import com.callalin.platform.store.billing.api.IssueRequest;
import com.callalin.platform.store.billing.api.PurchaseRequest;
import com.callalin.platform.store.billing.api.RestoreRequest;
import com.callalin.platform.store.billing.api.StampApiError;
import com.callalin.platform.store.billing.api.StampApiRequest;
import com.callalin.platform.store.billing.api.VerifyRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kr.co.callalin.toy.api.result.NXToyBillingResult;
import kr.co.callalin.toy.api.result.NXToyRequestProductsResult;
import kr.co.callalin.toy.api.result.model.NXToyBillingProduct;
import kr.co.callalin.toy.api.result.model.NXToyBillingTransaction;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The store: where the stamp server is (a setting), who calls it (client id and the session's
 * ticket), and the purchase that runs through it: enter, restore, issue, the app-store purchase, then
 * purchase/consume/verify/finish at the stamp server, or cancel when the app-store purchase fails.
 */
public class NexonStore {

    /**
     * The full class name is used as the log tag, which is longer than Android's 23-character tag
     * limit; Logger does not check that limit.
     */
    private static final String TAG = NexonStore.class.getName();

    /** Manifest meta-data: the stamp server's base URL (scheme://host[:port]). */
    public static final String KEY_SERVER_URL = "com.callalin.platform.store.StampServerURL";

    /**
     * Set only by initialize and read through the getters below; before initialize runs they are
     * null, so isInitialized returns false.
     */
    private static Context applicationContext;
    private static String clientId;
    private static String ticket;
    private static String serverScheme;
    private static String serverDomain;

    /** Takes the client id and the session's ticket, and reads the server's address from the setting. */
    public static void initialize(Context context, String clientId, String ticket) {
        // Keeps the application-wide context rather than the caller's, which may be an Activity,
        // in this static field.
        NexonStore.applicationContext = context.getApplicationContext();
        NexonStore.clientId = clientId;
        NexonStore.ticket = ticket;
        try {
            ApplicationInfo info = applicationContext.getPackageManager()
                    .getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle parses as an empty URI, and a missing key as the text
            // "null" from String.valueOf; neither has a scheme, so isInitialized stays false.
            Uri url = Uri.parse(info.metaData == null ? "" : String.valueOf(info.metaData.get(KEY_SERVER_URL)));
            serverScheme = url.getScheme();
            serverDomain = url.getEncodedAuthority();
        } catch (PackageManager.NameNotFoundException e) {
            // The scheme is left as it was; a null domain alone is enough to make isInitialized
            // false.
            serverDomain = null;
        }
    }

    public static boolean isInitialized() {
        // The client id and ticket are not checked, so a null ticket still counts as initialized.
        return applicationContext != null && serverScheme != null && serverDomain != null;
    }

    public static String getServerScheme() {
        return serverScheme;
    }

    public static String getServerDomain() {
        return serverDomain;
    }

    public static String getTicket() {
        return ticket;
    }

    public static String getClientId() {
        return clientId;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /** The app store's details of the given ids; ids that the store lacks come back not found. */
    public static void requestProducts(List<String> productIds, NPListener listener) {
        // A null list is reported to the listener as ParameterInvalidError instead of being
        // thrown, so the listener is still called once.
        if (productIds == null) {
            Constants.ErrorCode errorCode = Constants.ErrorCode.ParameterInvalidError;
            listener.onResult(new NXToyRequestProductsResult(errorCode.getValue(), errorCode.getMessage(), "productIds is null"));
            return;
        }
        // Keyed by productId so the result follows the order of the request, not the store's
        // order; if the store returns an id twice, the last detail wins.
        Map<String, JSONObject> details = new HashMap<>();
        // Each detail is a JSON string; one that does not parse is logged and skipped, so its
        // product comes back not found.
        for (String detail : InAppBillingService.getInstance().getSkuDetails(productIds)) {
            try {
                JSONObject json = new JSONObject(detail);
                details.put(json.getString("productId"), json);
            } catch (JSONException e) {
                Logger.d(TAG, "product detail parse error:" + e);
            }
        }
        // Code 0 with an empty message and description marks success, the same as reply uses.
        NXToyRequestProductsResult result = new NXToyRequestProductsResult(0, "", "");
        result.result.products = new ArrayList<>();
        // One product per requested id, including duplicates; found and the detail fields are set
        // only when the id has a parsed detail.
        for (String productId : productIds) {
            NXToyBillingProduct product = new NXToyBillingProduct();
            product.productId = productId;
            JSONObject json = details.get(productId);
            if (json != null) {
                product.found = true;
                product.title = json.optString("title");
                product.description = json.optString("description");
                product.price = json.optString("price");
                // Amounts are in micros, so a price of 1.99 reads as 1990000; optLong gives 0 when
                // the field is absent.
                product.priceAmountMicros = json.optLong("price_amount_micros");
                product.priceCurrencyCode = json.optString("price_currency_code");
            }
            result.result.products.add(product);
        }
        listener.onResult(result);
    }

    /** Runs one purchase; the listener gets an NXToyBillingResult with this and any unfinished transactions. */
    public static void requestPayment(Activity activity, PaymentInfo paymentInfo, NPListener listener) {
        if (paymentInfo == null) {
            Constants.ErrorCode errorCode = Constants.ErrorCode.ParameterInvalidError;
            listener.onResult(new NXToyBillingResult(errorCode.getValue(), errorCode.getMessage(), "paymentInfo is null"));
            return;
        }
        // Each call builds a fresh Payment; the result reaches the listener from the last callback
        // of the chain, not as a return value.
        new Payment(activity, paymentInfo, listener).enter();
    }

    /**
     * One purchase's state across its callbacks: transactions gathers the unfinished ones from
     * restore, transaction is filled in by each step's response, and purchaseToken carries the
     * app-store token from purchase to consume.
     */
    private static class Payment {
        private final Activity activity;
        private final PaymentInfo info;
        private final NPListener listener;
        private final List<NXToyBillingTransaction> transactions = new ArrayList<>();
        private final NXToyBillingTransaction transaction = new NXToyBillingTransaction();
        /**
         * Stays null if the purchase data does not parse; consume then passes null to the billing
         * service.
         */
        private String purchaseToken;

        Payment(Activity activity, PaymentInfo info, NPListener listener) {
            this.activity = activity;
            this.info = info;
            this.listener = listener;
            // Seeded here so the transaction names its product even when a step fails before any
            // server response is read.
            transaction.productId = info.getProductId();
        }

        /** A stamp api step: an error ends the payment with it; the transaction stays for restore. */
        private abstract class Step implements StampApiRequest.Callback {
            /**
             * Sends every stamp-server error to reply, so each step overrides only onResponse;
             * cancel uses its own callback because it must report the purchase failure whatever
             * the server answers.
             */
            @Override
            public void onError(StampApiError error) {
                reply(error);
            }
        }

        void enter() {
            EnterRequest.request(clientId, new Step() {
                @Override
                public void onResponse(JSONObject response) {
                    restore();
                }
            });
        }

        void restore() {
            // Each object in the response's "transactions" array becomes a separate transaction; a
            // missing array adds none.
            RestoreRequest.request(info.getUserId(), new Step() {
                @Override
                public void onResponse(JSONObject response) {
                    JSONArray list = response.optJSONArray("transactions");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        NXToyBillingTransaction unfinished = new NXToyBillingTransaction();
                        read(unfinished, list.optJSONObject(i));
                        transactions.add(unfinished);
                    }
                    // Restore runs before issue, so the unfinished transactions come ahead of this
                    // purchase in the list that reply hands over.
                    issue();
                }
            });
        }

        void issue() {
            // A null item or character id leaves that key out, because JSONObject.put with a null
            // value removes the key.
            JSONObject stampParameters = new JSONObject();
            try {
                stampParameters.put("item_id", info.getItemId()).put("character_id", info.getCharacterId())
                        .put("is_serverless", info.isServerless());
            } catch (JSONException e) {
                Logger.d(TAG, "stamp parameters:" + e);
            }
            // A null meta or service payload is replaced by an empty object, so IssueRequest
            // always gets an object.
            JSONObject meta = info.getMeta() != null ? info.getMeta() : new JSONObject();
            JSONObject payload = info.getServicePayload() != null ? info.getServicePayload() : new JSONObject();
            IssueRequest.request(info.getUserId(), info.getProductId(), clientId, meta, payload, stampParameters, "normal", new Step() {
                @Override
                public void onResponse(JSONObject response) {
                    // The issue response supplies the stamp id and stamp token that every later
                    // step sends.
                    read(transaction, response);
                    storePurchase();
                }
            });
        }

        void storePurchase() {
            // Needs the stamp id read from issue's response, which is why it runs only from
            // issue's callback.
            InAppBillingService.getInstance().purchase(activity, info.getProductId(), transaction.stampId,
                    new InAppBillingService.PurchaseListener() {
                @Override
                public void onPurchaseFinished(int responseCode, String purchaseData) {
                    // Any code other than OK, whatever its cause, goes to cancel.
                    if (responseCode == InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
                        purchase(purchaseData);
                    } else {
                        cancel(responseCode);
                    }
                }
            });
        }

        /**
         * The description carries the app-store code, for example "app store response code:1" for
         * code 1. The listener gets BillingPurchaseFailError whether the cancel request succeeds
         * or not; an error from the cancel request itself is dropped.
         */
        void cancel(int responseCode) {
            Constants.ErrorCode errorCode = Constants.ErrorCode.BillingPurchaseFailError;
            final StampApiError purchaseError = new StampApiError(errorCode.getValue(), errorCode.getMessage(),
                    "app store response code:" + responseCode);
            CancelRequest.request(transaction.stampId, "purchase_fail", purchaseError.getDescription(), new StampApiRequest.Callback() {
                @Override
                public void onResponse(JSONObject response) {
                    // Reads the response first, so the reported transaction shows the stamp
                    // server's state after the cancel.
                    read(transaction, response);
                    reply(purchaseError);
                }

                @Override
                public void onError(StampApiError error) {
                    reply(purchaseError);
                }
            });
        }

        /**
         * The raw purchase data goes to the stamp server unchanged; only its purchaseToken is kept
         * for consume.
         */
        void purchase(String purchaseData) {
            try {
                purchaseToken = new JSONObject(purchaseData).optString("purchaseToken");
            } catch (JSONException e) {
                Logger.d(TAG, "purchase data parse error:" + e);
            }
            PurchaseRequest.request(transaction.stampId, purchaseData, new Step() {
                @Override
                public void onResponse(JSONObject response) {
                    read(transaction, response);
                    consume();
                }
            });
        }

        void consume() {
            // Consumes at the app store before telling the stamp server; this code does not check
            // the outcome of that consume.
            InAppBillingService.getInstance().consumePurchase(purchaseToken);
            ConsumeRequest.request(transaction.stampId, "normal", new Step() {
                @Override
                public void onResponse(JSONObject response) {
                    read(transaction, response);
                    verify();
                }
            });
        }

        void verify() {
            // Verify and finish use the stamp token and product id as last updated by read.
            VerifyRequest.request(transaction.stampToken, transaction.productId, new Step() {
                @Override
                public void onResponse(JSONObject response) {
                    read(transaction, response);
                    finish();
                }
            });
        }

        void finish() {
            FinishRequest.request(transaction.stampToken, new Step() {
                @Override
                public void onResponse(JSONObject response) {
                    read(transaction, response);
                    // A null error means success, giving a result with code 0.
                    reply(null);
                }
            });
        }

        /**
         * The current transaction is appended after the restored ones, so two unfinished
         * transactions plus this one give a list of three with this one at index 2. On error, the
         * same code, message and description go into both the result and the transaction.
         */
        void reply(StampApiError error) {
            NXToyBillingResult result = error == null ? new NXToyBillingResult(0, "", "")
                    : new NXToyBillingResult(error.getCode(), error.getMessage(), error.getDescription());
            if (error != null) {
                transaction.error.code = error.getCode();
                transaction.error.message = error.getMessage();
                transaction.error.description = error.getDescription();
            }
            transactions.add(transaction);
            result.result.billingTransactions = transactions;
            Logger.d(TAG, "payment result:" + result);
            listener.onResult(result);
        }

        /** Copies the stamp server's view of a transaction. */
        private static void read(NXToyBillingTransaction t, JSONObject json) {
            // Each optString falls back to the current value, so a step changes only the fields
            // its response carries.
            t.stampId = json.optString("stamp_id", t.stampId);
            t.stampToken = json.optString("stamp_token", t.stampToken);
            t.productId = json.optString("product_id", t.productId);
            t.servicePayload = json.optString("service_payload", t.servicePayload);
            // The state is replaced only when the value, or the -1 used when the key is absent,
            // maps to a known State.
            NXToyBillingTransaction.State state = NXToyBillingTransaction.State.getStateFromValue(json.optInt("state", -1));
            if (state != null) {
                t.state = state;
            }
        }
    }
}
