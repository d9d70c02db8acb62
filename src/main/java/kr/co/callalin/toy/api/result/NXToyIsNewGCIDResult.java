/*
 * Extends NXToyResult with a ResultSet holding one long npSN.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyIsNewGCIDResult extends NXToyResult {

    public class ResultSet extends NXClassInfo {
        ResultSet() {
        }

        /**
         * A long that reads 0 until assigned; because the ResultSet constructor is
         * package-private, outside code uses the instance stored in result.
         */
        public long npSN;
    }

    public ResultSet result = new ResultSet();

    public NXToyIsNewGCIDResult() {
    }

    public NXToyIsNewGCIDResult(int code, String message) {
        super(code, message);
    }

    public NXToyIsNewGCIDResult(int code, String message, String detail) {
        super(code, message, detail);
    }

}
