/*
 * Carries a request's URL and the caller's data through NxHttpService to the handler. The
 * networking package fills in the response once.
 */
package com.lanlevel.nxsignal.networking;

/**
 * One request and its outcome. isValid is true once a response arrived.
 */
public class NxHttpTask {

    private final String taskUrl;
    private final Object companionData;
    /**
     * Until setResponse runs, statusCode is 0 and stringBody is null, so check isValid before
     * reading them.
     */
    private boolean valid = false;
    private int statusCode = 0;
    private String stringBody;

    NxHttpTask(String taskUrl, Object companionData) {
        this.taskUrl = taskUrl;
        this.companionData = companionData;
    }

    /**
     * Package-private, so only networking code can record a response.
     */
    void setResponse(int statusCode, String stringBody) {
        this.statusCode = statusCode;
        this.stringBody = stringBody;
        this.valid = true;
    }

    public String getTaskUrl() {
        return taskUrl;
    }

    public boolean isValid() {
        return valid;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStringBody() {
        return stringBody;
    }

    public Object getCompanionData() {
        return companionData;
    }
}
