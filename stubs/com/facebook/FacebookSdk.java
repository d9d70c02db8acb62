// Stand-in for the Facebook SDK 4.x entry point (com.facebook.FacebookSdk, not served here): keeps
// whether it was initialized, the debug flag and the logging behaviours it is given.
package com.facebook;

import android.content.Context;

import java.util.EnumSet;
import java.util.Set;

public final class FacebookSdk {

    public static boolean initialized;

    public static boolean debugEnabled;

    public static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

    public static void sdkInitialize(Context applicationContext) {
        initialized = true;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }
}
