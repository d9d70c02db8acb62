// Stand-in for Google's AdWords conversion tracking SDK
// (com.google.ads.conversiontracking.AdWordsConversionReporter, not served here): keeps each
// conversion it is given (id, label, value, currency, repeatable), so a test or the host example can
// read what it received.
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdWordsConversionReporter {

    public static final List<String> received = new ArrayList<>();

    public static void reportWithConversionId(Context context, String conversionId, String label,
            String value, boolean isRepeatable) {
        reportWithConversionId(context, conversionId, label, value, null, isRepeatable);
    }

    public static void reportWithConversionId(Context context, String conversionId, String label,
            String value, String currencyCode, boolean isRepeatable) {
        received.add(conversionId + " " + label + " value " + value + (currencyCode == null ? "" : " " + currencyCode)
                + (isRepeatable ? " repeatable" : " once"));
    }
}
