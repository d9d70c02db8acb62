// Stand-in for the Facebook SDK 4.x app-events logger (com.facebook.appevents.AppEventsLogger, not
// served here): each call adds one line to `received` (app activation and deactivation, each event
// with its value to sum and parameters, each purchase with its amount, currency and parameters), so
// a test or the host example can read what it received.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.TreeSet;

public class AppEventsLogger {

    public static final List<String> received = new ArrayList<>();

    public static void activateApp(Context context) {
        received.add("activateApp");
    }

    public static void deactivateApp(Context context) {
        received.add("deactivateApp");
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        received.add(eventName);
    }

    public void logEvent(String eventName, double valueToSum) {
        received.add(eventName + " " + valueToSum);
    }

    public void logEvent(String eventName, Bundle parameters) {
        received.add(eventName + params(parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        received.add(eventName + " " + valueToSum + params(parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        received.add("purchase " + purchaseAmount.toPlainString() + " " + currency + params(parameters));
    }

    private static String params(Bundle parameters) {
        StringBuilder sb = new StringBuilder();
        if (parameters != null) {
            for (String key : new TreeSet<>(parameters.keySet())) {
                sb.append(' ').append(key).append('=').append(parameters.get(key));
            }
        }
        return sb.toString();
    }
}
