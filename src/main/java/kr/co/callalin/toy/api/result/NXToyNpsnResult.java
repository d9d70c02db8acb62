/*
 * Extends NXToyResult with a ResultSet holding one long npsn.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyNpsnResult extends NXToyResult {

    public class ResultSet extends NXClassInfo {
        public long npsn;
    }

    public ResultSet result = new ResultSet();

    public NXToyNpsnResult() {
    }

    public NXToyNpsnResult(int code, String message) {
        super(code, message);
    }

    public NXToyNpsnResult(int code, String message, String detail) {
        super(code, message, detail);
    }

    /**
     * Calls the three-argument NXToyResult constructor and then assigns the inherited requestTag
     * field itself, so requestTag must stay visible to this subclass.
     */
    public NXToyNpsnResult(int code, String message, String detail, int requestTag) {
        super(code, message, detail);
        this.requestTag = requestTag;
    }
}
