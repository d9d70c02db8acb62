/*
 * An immutable error record from a stamp-server step, or built locally for a failed app-store
 * purchase; its three fields become the error fields of the billing result and of the transaction.
 */
package com.callalin.platform.store.billing.api;

public class StampApiError {

    private final int code;
    private final String message;
    private final String description;

    public StampApiError(int code, String message, String description) {
        this.code = code;
        this.message = message;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "code:" + code + ", message:" + message + ", description:" + description;
    }
}
