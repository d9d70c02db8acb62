package kr.co.callalin.toy.api.result.model;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/**
 * A product's details from the app store. An id that the store doesn't know comes back with only
 * productId set and found false.
 */
public class NXToyBillingProduct extends NXClassInfo {
    public String productId = "";
    public boolean found;
    public String title = "";
    public String description = "";
    public String price = "";
    public long priceAmountMicros;
    public String priceCurrencyCode = "";
}
