// Stand-in for the Adjust attribution SDK 4.x (com.adjust.sdk.Adjust, not served here): keeps the
// config it was started with, whether a session is resumed, and each event it is given, so a test or
// the host example can read what it received.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {

    public static AdjustConfig config;

    public static boolean resumed;

    public static final List<AdjustEvent> events = new ArrayList<>();

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static void trackEvent(AdjustEvent event) {
        events.add(event);
    }
}
