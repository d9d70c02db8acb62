/*
 * Extends NXToyResult with a ResultSet carrying one npToken string, which is null until assigned.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyCreateTokenResult extends NXToyResult {

    public class ResultSet extends NXClassInfo {
        public String npToken;
    }

    /**
     * Created for every constructor, so error results built from a code and message still expose a
     * non-null result whose fields are unset.
     */
    public ResultSet result = new ResultSet();

    public NXToyCreateTokenResult() {
    }

    public NXToyCreateTokenResult(int code, String message) {
        super(code, message);
    }

    public NXToyCreateTokenResult(int code, String message, String detail) {
        super(code, message, detail);
    }

}
