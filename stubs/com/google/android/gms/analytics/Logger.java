// Stand-in for Google Analytics' Logger (play-services-analytics, not served here): keeps the
// log level that it is given.
package com.google.android.gms.analytics;

public class Logger {

    public enum LogLevel {
        VERBOSE, INFO, WARNING, ERROR
    }

    private LogLevel logLevel = LogLevel.WARNING;

    public void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }
}
