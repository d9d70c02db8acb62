/*
 * Extends NXToyResult with a ResultSet of login fields: the ints isNewUser, loginResultType and
 * withdrawExpiresIn, a long npSN, npToken and umKey strings, and a termsAgree list.
 */
package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyTerm;

public class NXToyLoginResult extends NXToyResult {

    /**
     * Three distinct values, 0, 1 and 2. As static final int constants they are copied into
     * callers at compile time, so changing one requires those callers to be rebuilt.
     */
    public static final int LOGIN_RESULT_TYPE_LOGIN = 0;
    public static final int LOGIN_RESULT_TYPE_LINK = 1;
    public static final int LOGIN_RESULT_TYPE_CHANGE = 2;

    public class ResultSet extends NXClassInfo {
        public int isNewUser;
        /**
         * Reads 0 until assigned, which equals LOGIN_RESULT_TYPE_LOGIN, so an unset field looks
         * like that type.
         */
        public int loginResultType;
        public long npSN;
        public String npToken;
        public List<NXToyTerm> termsAgree;
        public String umKey;
        public int withdrawExpiresIn;
    }

    public ResultSet result = new ResultSet();

    public NXToyLoginResult() {
    }

    public NXToyLoginResult(int code, String message) {
        super(code, message);
    }

    public NXToyLoginResult(int code, String message, String detail) {
        super(code, message, detail);
    }

}
