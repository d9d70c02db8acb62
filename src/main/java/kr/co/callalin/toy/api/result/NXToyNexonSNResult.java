/*
 * Extends NXToyResult with a ResultSet holding id, memSNUuid and pw strings and a long nexonSN.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyNexonSNResult extends NXToyResult {

    public class ResultSet extends NXClassInfo {
        public String id;
        public String memSNUuid;
        /**
         * Reads 0 until assigned, while the three string fields read null.
         */
        public long nexonSN;
        public String pw;
    }

    public ResultSet result = new ResultSet();

    public NXToyNexonSNResult() {
    }

    public NXToyNexonSNResult(int code, String message) {
        super(code, message);
    }

    public NXToyNexonSNResult(int code, String message, String detail) {
        super(code, message, detail);
    }

}
