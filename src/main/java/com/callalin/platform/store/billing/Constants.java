/*
 * Error codes this store reports through its listeners, each paired with a fixed message.
 */
package com.callalin.platform.store.billing;

public class Constants {

    /**
     * Numbered from 11000 upward; the value becomes the result code that listeners receive, and
     * the message becomes the result message.
     */
    public enum ErrorCode {
        UnknownError(11000, "unknown error"),
        NetworkError(11001, "network error"),
        InternalParseError(11002, "server response parse error"),
        ParameterInvalidError(11003, "parameter is invalid"),
        StoreInitializeFailError(11004, "store initialize failed"),
        StoreUserSettingError(11005, "store user is not set"),
        BillingIabNotInitializedError(11006, "billing is not initialized"),
        BillingPurchaseFailError(11007, "purchase failed"),
        ;

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }
}
