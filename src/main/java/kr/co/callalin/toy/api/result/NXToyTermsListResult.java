/*
 * Carries a terms list response: result wraps a List of NXToyTerm, and each constructor forwards
 * status to NXToyResult before the holder is created.
 */
package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyTerm;

public class NXToyTermsListResult extends NXToyResult {
    public class ResultSet extends NXClassInfo {
        /**
         * Null until assigned.
         */
        public List<NXToyTerm> terms;
    }
    public ResultSet result = new ResultSet();

    public NXToyTermsListResult() {
        super();
    }

    public NXToyTermsListResult(int _code, String _message) {
        super(_code, _message);
    }

    public NXToyTermsListResult(int _code, String _message, String _detail) {
        super(_code, _message, _detail);
    }
}
