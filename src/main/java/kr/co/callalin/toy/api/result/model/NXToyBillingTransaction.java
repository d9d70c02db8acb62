/*
 * Models one billing transaction: a State enum whose constants Gson serializes as their numeric
 * strings, plus product and stamp identifiers, a service payload and an error object. State starts
 * at Initialized, and getStateFromValue maps raw ints back to constants.
 */
package kr.co.callalin.toy.api.result.model;

import com.google.gson.annotations.SerializedName;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyBillingTransaction extends NXClassInfo {
    public enum State {
        /**
         * Gson writes and reads each constant as the string in its annotation rather than its
         * name, so Issued appears as "10"; the int passed to each constructor matches that string.
         */
        @SerializedName("0")
        Initialized(0),
        @SerializedName("2")
        PromotionInitialized(2),
        @SerializedName("3")
        RecoverInitailzed(3),
        @SerializedName("5")
        VendorChecked(5),
        @SerializedName("10")
        Issued(10),
        @SerializedName("15")
        VendorPurchased(15),
        @SerializedName("20")
        Purchased(20),
        @SerializedName("30")
        Consumed(30),
        @SerializedName("35")
        PaymentCompleted(35),
        @SerializedName("40")
        Verified(40),
        @SerializedName("50")
        Finished(50),
        @SerializedName("93")
        Canceled(93),
        @SerializedName("99")
        Failed(99),
        ;

        private final int value;
        State(int _value) {
            value = _value;
        }
        public int getValue() {
            return value;
        }

        /**
         * Maps an int to its constant through explicit cases; values not listed, such as 1 or 25,
         * fall through to null, so callers must check the result before use.
         */
        public static State getStateFromValue(int value) {
            switch (value) {
                case 0: {
                    return State.Initialized;
                }
                case 2: {
                    return State.PromotionInitialized;
                }
                case 3: {
                    return State.RecoverInitailzed;
                }
                case 5: {
                    return State.VendorChecked;
                }
                case 10: {
                    return State.Issued;
                }
                case 15: {
                    return State.VendorPurchased;
                }
                case 20: {
                    return State.Purchased;
                }
                case 30: {
                    return State.Consumed;
                }
                case 35: {
                    return State.PaymentCompleted;
                }
                case 40: {
                    return State.Verified;
                }
                case 50: {
                    return State.Finished;
                }
                case 93: {
                    return State.Canceled;
                }
                case 99: {
                    return State.Failed;
                }
            }

            return null;
        }
    }

    /**
     * The defaults let a fresh transaction serialize without nulls in these fields: empty strings,
     * an empty JSON object for the payload and a new error object.
     */
    public State state = State.Initialized;

    public String productId = "";
    public String stampId = "";
    public String stampToken = "";

    public String servicePayload = "{}";

    public NXToyBillingTransactionError error = new NXToyBillingTransactionError();

}
