/*
 * Extends NXToyResult with a ResultSet holding one int loginType.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyLoginTypeResult extends NXToyResult {

    public class ResultSet extends NXClassInfo{
        /**
         * Reads 0 until assigned, so an unset value cannot be told apart from an assigned 0.
         */
        public int loginType;
    }

    public ResultSet result = new ResultSet();

    public NXToyLoginTypeResult() {
    }

    public NXToyLoginTypeResult(int code, String message) {
        super(code, message);
    }

    public NXToyLoginTypeResult(int code, String message, String detail) {
        super(code, message, detail);
    }

}
