/*
 * Extends NXToyResult with a ResultSet of npToken and npaCode strings, a long npSN, a termsAgree
 * list, and the ints withdrawExpiresIn and memType.
 */
package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyTerm;

public class NXToyLoginWithGCIDResult extends NXToyResult {

    public class ResultSet extends NXClassInfo {
        public long npSN;
        public String npToken;
        public String npaCode;
        public List<NXToyTerm> termsAgree;
        public int withdrawExpiresIn;
        /**
         * Starts at -1 rather than 0, so an unassigned memType stays distinct from an assigned 0,
         * while withdrawExpiresIn above still defaults to 0.
         */
        public int memType = -1;
    }

    public ResultSet result = new ResultSet();

    public NXToyLoginWithGCIDResult() {
    }

    public NXToyLoginWithGCIDResult(int code, String message) {
        super(code, message);
    }

    public NXToyLoginWithGCIDResult(int code, String message, String detail) {
        super(code, message, detail);
    }

}
