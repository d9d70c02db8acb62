/*
 * Carries a user info response: result bundles two user info objects, numeric and string forms of
 * npsn, a token, a code and two flags, with status forwarded to NXToyResult.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyNexonUserInfo;
import kr.co.callalin.toy.api.result.model.NXToyUserInfo;

public class NXToyUserInfoResult extends NXToyResult {
    public class ResultSet extends NXClassInfo {
        public NXToyNexonUserInfo nkUserInfo;
        public int pushAgree;
        /**
         * npsn and npsnString are separate fields, and nothing here keeps them in step.
         */
        public long npsn;
        public String npsnString;
        public NXToyUserInfo npsnUserInfo;
        public String npToken;
        public String npaCode;
        /**
         * Starts false and stays false unless a response or caller sets it.
         */
        public boolean doToast = false;

    }
    public ResultSet result = new ResultSet();

    public NXToyUserInfoResult() {
        super();
    }

    public NXToyUserInfoResult(int _code, String _message) {
        super(_code, _message);
    }

    public NXToyUserInfoResult(int _code, String _message, String _detail) {
        super(_code, _message, _detail);
    }
}
