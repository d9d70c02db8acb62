/*
 * Wraps a policy validation outcome; result carries its own int code next to the status code that
 * the constructors hand to NXToyResult.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyValidatePolicyResult extends NXToyResult {
    public ResultSet result = new ResultSet();
    public class ResultSet extends NXClassInfo {
        /**
         * Separate from the constructor _code; stays 0 until assigned.
         */
        public int code;
    }

    public NXToyValidatePolicyResult() {
        super();
    }

    public NXToyValidatePolicyResult(int _code, String _message) {
        super(_code, _message);
    }

    public NXToyValidatePolicyResult(int _code, String _message, String _detail) {
        super(_code, _message, _detail);
    }

}
