/*
 * Extends NXToyResult with a ResultSet holding a single client_id string, which is null until
 * assigned.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyClientIDResult extends NXToyResult {

    public class ResultSet extends NXClassInfo{
        /**
         * Renaming this public field breaks every caller that reads result.client_id.
         */
        public String client_id;
    }

    public ResultSet result = new ResultSet();

    public NXToyClientIDResult() {
    }

    public NXToyClientIDResult(int code, String message) {
        super(code, message);
    }

    public NXToyClientIDResult(int code, String message, String detail) {
        super(code, message, detail);
    }

}
