/*
 * Carries NXToyResult's code and message plus a ResultSet with agreeAt and npToken strings, both
 * null until assigned.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyAgreeTermResult extends NXToyResult {

    public class ResultSet extends NXClassInfo {
        public String agreeAt;
        public String npToken;
    }

    public ResultSet result = new ResultSet();

    public NXToyAgreeTermResult() {
    }

    /**
     * The two- and three-argument constructors only forward to NXToyResult, but result is still
     * built by its initializer in either case.
     */
    public NXToyAgreeTermResult(int code, String message) {
        super(code, message);
    }

    public NXToyAgreeTermResult(int code, String message, String detail) {
        super(code, message, detail);
    }

}
