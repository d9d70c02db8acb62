/*
 * Holds the start settings as plain mutable fields read and written through accessors.
 * NxDeviceInfo starts with a fresh instance, so any value not set stays at its default here. No
 * setter checks its input, so any string, including null, can be stored.
 */
package com.lanlevel.nxsignal;

/**
 * Start options. The environment defaults to "prod" and the log level to "info", since the
 * generated adapter configuration requires a logging level.
 */
public class NxSignalOptions {

    private String environment = "prod";
    private String logLevel = "info";
    /**
     * Both flags stay false until their setters are called.
     */
    private boolean outputLoggingToConsole = false;
    private boolean autoTrackLaunchEvents = false;
    /**
     * These four strings start as null and get no default here, so anything that reads them must
     * handle null.
     */
    private String config;
    private String service_id;
    private String game_id;
    private String partner_id;

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public boolean isOutputLoggingToConsole() {
        return outputLoggingToConsole;
    }

    public void setOutputLoggingToConsole(boolean outputLoggingToConsole) {
        this.outputLoggingToConsole = outputLoggingToConsole;
    }

    public boolean isAutoTrackLaunchEvents() {
        return autoTrackLaunchEvents;
    }

    public void setAutoTrackLaunchEvents(boolean autoTrackLaunchEvents) {
        this.autoTrackLaunchEvents = autoTrackLaunchEvents;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getPartner_id() {
        return partner_id;
    }
}
