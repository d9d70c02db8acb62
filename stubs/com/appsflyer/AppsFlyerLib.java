// Stand-in for the AppsFlyer SDK's AppsFlyerLib, pre-6 API (startTracking/trackEvent; not served
// here). Keeps the dev key, customer user id, currency and tracking flag it is given, and the
// events it is sent once tracking is started (without the user id while device tracking is
// disabled), for the host example and tests.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    /** One tracked event: its name and values, with the currency and user id current at the time. */
    public static final class TrackedEvent {
        public final String name;
        public final Map<String, Object> values;
        public final String currencyCode;
        public final String customerUserId;

        TrackedEvent(String name, Map<String, Object> values, String currencyCode, String customerUserId) {
            this.name = name;
            this.values = values;
            this.currencyCode = currencyCode;
            this.customerUserId = customerUserId;
        }
    }

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;
    private String customerUserId;
    private String currencyCode;
    private boolean deviceTrackingDisabled;
    private final List<TrackedEvent> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public synchronized void startTracking(Application application, String key) {
        devKey = key;
    }

    public synchronized void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public synchronized void setDeviceTrackingDisabled(boolean disabled) {
        deviceTrackingDisabled = disabled;
    }

    public synchronized void setCurrencyCode(String code) {
        currencyCode = code;
    }

    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (devKey == null) {
            return;
        }
        events.add(new TrackedEvent(eventName, new HashMap<>(eventValues), currencyCode,
                deviceTrackingDisabled ? null : customerUserId));
    }

    public synchronized String getDevKey() {
        return devKey;
    }

    /** The events tracked so far. */
    public synchronized List<TrackedEvent> getTrackedEvents() {
        return new ArrayList<>(events);
    }
}
