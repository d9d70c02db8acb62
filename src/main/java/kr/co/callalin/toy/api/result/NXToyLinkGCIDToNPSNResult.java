/*
 * Extends NXToyResult with a ResultSet holding gcid and npToken strings, a long npSN and a
 * termsAgree list of NXToyTerm.
 */
package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyTerm;

public class NXToyLinkGCIDToNPSNResult extends NXToyResult {

    public class ResultSet extends NXClassInfo {
        /**
         * Package-private, so classes outside this package cannot create their own ResultSet and
         * must read the one in result.
         */
        ResultSet() {
        }

        public String gcid;

        public long npSN;

        public String npToken;

        /**
         * Null until assigned, unlike npSN, which reads 0.
         */
        public List<NXToyTerm> termsAgree;
    }

    public ResultSet result = new ResultSet();

    public NXToyLinkGCIDToNPSNResult() {
    }

    public NXToyLinkGCIDToNPSNResult(int code, String message) {
        super(code, message);
    }

    public NXToyLinkGCIDToNPSNResult(int code, String message, String detail) {
        super(code, message, detail);
    }

}
