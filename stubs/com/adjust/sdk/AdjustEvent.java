// Stand-in for the Adjust SDK 4.x event (com.adjust.sdk.AdjustEvent, not served here): keeps the
// event token, callback parameters (user id, device id), revenue and currency it is given.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {

    public final String eventToken;

    public final Map<String, String> callbackParameters = new LinkedHashMap<>();

    public Double revenue;

    public String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    @Override
    public String toString() {
        return eventToken + " " + callbackParameters + (revenue == null ? "" : " revenue " + revenue + " " + currency);
    }
}
