// Stand-in for the Facebook SDK 4.x logging behaviours (com.facebook.LoggingBehavior, not served here).
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
