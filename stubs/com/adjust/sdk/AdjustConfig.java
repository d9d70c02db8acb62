// Stand-in for the Adjust SDK 4.x config (com.adjust.sdk.AdjustConfig, not served here): keeps the
// app token, environment and log level it is given (no log level set: the SDK's default).
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

    public static final String ENVIRONMENT_SANDBOX = "sandbox";

    public static final String ENVIRONMENT_PRODUCTION = "production";

    public final String appToken;

    public final String environment;

    public LogLevel logLevel;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public String toString() {
        return "app " + appToken + " " + environment + (logLevel == null ? "" : " log " + logLevel);
    }
}
