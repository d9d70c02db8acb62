/*
 * Adds a ResultSet with one int isRegistered to the code and message kept by NXToyResult.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyCheckEmailAccountRegisteredResult extends NXToyResult {
    public class ResultSet extends NXClassInfo {
        /**
         * An int rather than a boolean; it reads 0 until assigned, so an unset value cannot be
         * told apart from an assigned 0.
         */
        public int isRegistered;
    }

    public ResultSet result = new ResultSet();

    public NXToyCheckEmailAccountRegisteredResult() {
    }

    public NXToyCheckEmailAccountRegisteredResult(int code, String message) {
        super(code, message);
    }

    public NXToyCheckEmailAccountRegisteredResult(int code, String message, String detail) {
        super(code, message, detail);
    }

}
