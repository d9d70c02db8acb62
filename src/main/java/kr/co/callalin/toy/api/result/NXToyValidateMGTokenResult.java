/*
 * Reports a token validation only through the NXToyResult status passed to the constructors, since
 * result is an empty holder with no fields of its own.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyValidateMGTokenResult extends NXToyResult {
    public class ResultSet extends NXClassInfo {
        // MINIGAME CP에 전달받은 access token이 유효한지 확인하기 위한 검증 결과입니다. 
    }

    public ResultSet result = new ResultSet();

    public NXToyValidateMGTokenResult() {
        super();
    }

    public NXToyValidateMGTokenResult(int _code, String _message) {
        super(_code, _message);
    }

    public NXToyValidateMGTokenResult(int _code, String _message, String _detail) {
        super(_code, _message, _detail);
    }
}
