/*
 * Wraps NXToyResult's status fields with a ResultSet holding a single url string, which stays null
 * until assigned.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyAppLinkDataResult extends NXToyResult {

    public class ResultSet extends NXClassInfo{
        public String url;
    }

    /**
     * It is always created here, so callers can read result.url without first checking result for
     * null.
     */
    public ResultSet result = new ResultSet();

    public NXToyAppLinkDataResult() {
    }

    public NXToyAppLinkDataResult(int code, String message) {
        super(code, message);
    }

    public NXToyAppLinkDataResult(int code, String message, String detail) {
        super(code, message, detail);
    }

}
