/*
 * Extends NXToyResult with a ResultSet holding createdAt and status strings, both null until
 * assigned.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyOffPushResult extends NXToyResult {

    public class ResultSet extends NXClassInfo {
        public String createdAt;
        public String status;
    }

    /**
     * Built for every constructor, so error results created from a code and message still have a
     * non-null result.
     */
    public ResultSet result = new ResultSet();

    public NXToyOffPushResult() {
    }

    public NXToyOffPushResult(int code, String message) {
        super(code, message);
    }

    public NXToyOffPushResult(int code, String message, String detail) {
        super(code, message, detail);
    }
}
