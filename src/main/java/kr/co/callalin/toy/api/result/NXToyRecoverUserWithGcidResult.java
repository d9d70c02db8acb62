/*
 * Carries the outcome of recovering a user by gcid: NXToyResult status from the constructors, plus
 * account numbers, a token, a member type and accepted terms in result.
 */
package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyTerm;

public class NXToyRecoverUserWithGcidResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyRecoverUserWithGcidResult() {
        super();
    }

    public NXToyRecoverUserWithGcidResult(int _code, String _message) {
        super(_code, _message);
    }

    public NXToyRecoverUserWithGcidResult(int _code, String _message, String _detail) {
        super(_code, _message, _detail);
    }

    public class ResultSet extends NXClassInfo {
        /**
         * Primitive fields default to 0 and references to null until a response fills them.
         */
        public long npSN;
        public String npaCode;
        public int memType;
        public String npToken;
        public List<NXToyTerm> termsAgree;
    }
}
