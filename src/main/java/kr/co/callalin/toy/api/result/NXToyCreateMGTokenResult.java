/*
 * Extends NXToyResult with a ResultSet holding one mgToken string, which is null until assigned.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyCreateMGTokenResult extends NXToyResult {

    public class ResultSet extends NXClassInfo {
        /**
         * Package-private, so code outside this package cannot construct a ResultSet directly and
         * must read the one stored in the result field.
         */
        ResultSet() {
        }

        public String mgToken;
    }

    public ResultSet result = new ResultSet();

    public NXToyCreateMGTokenResult() {
    }

    public NXToyCreateMGTokenResult(int code, String message) {
        super(code, message);
    }

    public NXToyCreateMGTokenResult(int code, String message, String detail) {
        super(code, message, detail);
    }

}
