/*
 * The terms list is read from the nested result object. result starts as an empty ResultSet, so it
 * is non-null even on a result made locally for an error.
 */
package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyTerm;

public class NXToyTermResult extends NXToyResult {

    public class ResultSet extends NXClassInfo {
        public List<NXToyTerm> terms;
    }

    public ResultSet result = new ResultSet();

    public NXToyTermResult() {
    }

    public NXToyTermResult(int code, String message) {
        super(code, message);
    }

    public NXToyTermResult(int code, String message, String detail) {
        super(code, message, detail);
    }
}
