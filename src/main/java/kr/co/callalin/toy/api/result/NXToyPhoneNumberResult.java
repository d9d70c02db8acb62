/*
 * Pairs an NXToyResult outcome, whose code, message and optional detail go straight to super, with
 * a holder for one phone-number string.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyPhoneNumberResult extends NXToyResult {
    /**
     * Created for every constructor, so result is non-null at first.
     */
    public ResultSet result = new ResultSet();
    public class ResultSet extends NXClassInfo {
        public String phoneNumber;
    }

    public NXToyPhoneNumberResult() {
        super();
    }

    public NXToyPhoneNumberResult(int _code, String _message) {
        super(_code, _message);
    }

    public NXToyPhoneNumberResult(int _code, String _message, String _detail) {
        super(_code, _message, _detail);
    }

}
