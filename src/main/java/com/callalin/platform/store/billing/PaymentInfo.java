/*
 * Holds one purchase's inputs. The product id is fixed at construction, and every other value
 * comes from a setter that returns this, so a caller can build the object in one chained
 * expression. The store reads the values only through the getters.
 */
package com.callalin.platform.store.billing;

import org.json.JSONObject;

/**
 * One purchase as the store runs it: the product, the buyer, and what goes to the stamp server with
 * the issue (meta, service payload, and the item, character and serverless values).
 */
public class PaymentInfo {

    private final String productId;
    /**
     * Stays null unless set; it is sent as given to both restore and issue.
     */
    private String userId;
    private JSONObject meta;
    /**
     * Meta and service payload may stay null; the store then sends empty objects.
     */
    private JSONObject servicePayload;
    private String itemId;
    private String characterId;
    /**
     * False unless setIsServerless is called.
     */
    private boolean isServerless;

    public PaymentInfo(String productId) {
        this.productId = productId;
    }

    public PaymentInfo setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public PaymentInfo setMeta(JSONObject meta) {
        this.meta = meta;
        return this;
    }

    public PaymentInfo setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        return this;
    }

    public PaymentInfo setItemId(String itemId) {
        this.itemId = itemId;
        return this;
    }

    public PaymentInfo setCharacterId(String characterId) {
        this.characterId = characterId;
        return this;
    }

    public PaymentInfo setIsServerless(boolean isServerless) {
        this.isServerless = isServerless;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public String getUserId() {
        return userId;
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

    public String getCharacterId() {
        return characterId;
    }

    public boolean isServerless() {
        return isServerless;
    }
}
