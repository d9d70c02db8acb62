/*
 * Extends NXToyResult with a ResultSet holding createdAt and status strings, both null until
 * assigned.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyOnPushResult extends NXToyResult {

    public class ResultSet extends NXClassInfo {
        public String createdAt;
        public String status;
    }

    /**
     * A non-static inner instance, bound to this outer result and created before each constructor
     * body completes.
     */
    public ResultSet result = new ResultSet();

    public NXToyOnPushResult() {
    }

    public NXToyOnPushResult(int code, String message) {
        super(code, message);
    }

    public NXToyOnPushResult(int code, String message, String detail) {
        super(code, message, detail);
    }
}
