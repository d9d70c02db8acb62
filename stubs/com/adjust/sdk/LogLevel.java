// Stand-in for the Adjust SDK 4.x log levels (com.adjust.sdk.LogLevel, not served here).
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}
