/*
 * Extends NXToyResult with a ResultSet holding an npSNs list and a linkWithSNS map from string
 * keys to lists of Long.
 */
package kr.co.callalin.toy.api.result;

import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyNPSNsResult extends NXToyResult {

    public class ResultSet extends NXClassInfo {
        /**
         * The values are boxed Long, so list elements can be null, and unboxing a null element
         * into a long throws NullPointerException.
         */
        public Map<String, List<Long>> linkWithSNS;
        public List<Long> npSNs;
    }

    public ResultSet result = new ResultSet();

    public NXToyNPSNsResult() {
    }

    public NXToyNPSNsResult(int code, String message) {
        super(code, message);
    }

    public NXToyNPSNsResult(int code, String message, String detail) {
        super(code, message, detail);
    }

}
