/*
 * Collects the details of a purchase request through chained setters: product id, meta and
 * service-payload JSON, item id, character id and a serverless flag. createPaymentInfo then copies
 * these fields into the platform PaymentInfo and adds the user id given at call time. That user id
 * is the one value this class does not store.
 */
package kr.co.callalin.npaccount.billing;

import com.callalin.platform.store.billing.PaymentInfo;

import org.json.JSONObject;

public class NXPPaymentInfo {

    private String productId;
    private JSONObject meta;
    private JSONObject servicePayload;
    private String itemId;
    private String characterId;
    /**
     * A primitive field, so it defaults to false unless setIsServerless is called.
     */
    private boolean isServerless;

    public NXPPaymentInfo(String productId) {
        this.productId =  productId;
    }

    public NXPPaymentInfo setProductId(String productId) {
        this.productId = productId;
        return this;
    }


    /**
     * Stores the JSONObject reference as given, so later changes to that object are seen here.
     */
    public NXPPaymentInfo setMeta(JSONObject meta) {
        this.meta = meta;
        return this;
    }

    public NXPPaymentInfo setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        return this;
    }

    public NXPPaymentInfo setItemId(String itemId) {
        this.itemId = itemId;
        return this;
    }

    public NXPPaymentInfo setCharacterId(String characterId) {
        this.characterId = characterId;
        return this;
    }

    public NXPPaymentInfo setIsServerless(boolean isServerless) {
        this.isServerless = isServerless;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public JSONObject getMeta() {
        return meta;
    }

    public JSONObject getServicePayload() {
        return servicePayload;
    }

    public String getItemId() {
        return itemId;
    }

    public boolean isServerless() {
        return isServerless;
    }

    public String getCharacterId() {
        return characterId;
    }

    /**
     * Every field is passed through as it currently stands, nulls included. For example, a call
     * made only with productId set gives a PaymentInfo with that product id, the user id, and null
     * meta, payload, item and character ids, with serverless false.
     */
    public PaymentInfo createPaymentInfo(String userId) {
        return new PaymentInfo(productId)
                .setUserId(userId)
                .setMeta(meta)
                .setServicePayload(servicePayload)
                .setItemId(itemId)
                .setCharacterId(characterId)
                .setIsServerless(isServerless);
    }

    @Override
    public String toString() {
        return "productId:" + productId + ", meta:"+ meta +
                ", servicePayload:"+ servicePayload +", itemId:" +itemId +
                ", characterId:" +characterId +", isServerless:" +isServerless;
    }
}
