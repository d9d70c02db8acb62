/*
 * Holds a policy lookup outcome: NXToyResult status from the constructors plus a list of
 * NXToyPolicy in result, with six int codes declared for callers to compare against or pass as
 * _code.
 */
package kr.co.callalin.toy.api.result;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyPolicy;

public class NXToyPolicyResult extends NXToyResult {
    /**
     * Codes run consecutively from 2500 to 2505 with no gaps, so a new code must avoid these
     * values.
     */
    public static final int CODE_POLICY_NONE = 2500;
    public static final int CODE_POLICY_NONE_TARGET_USER = 2501;
    public static final int CODE_POLICY_JAPAN_SETTLEMENT_FOUND_YEARS = 2502;
    public static final int CODE_POLICY_JAPAN_SETTLEMENT_FOUND_UNDER_AGE = 2503;
    public static final int CODE_POLICY_JAPAN_SETTLEMENT_FOUND_OVER_AGE = 2504;
    public static final int CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER = 2505;

    public class ResultSet extends NXClassInfo {
        public List<NXToyPolicy> policy;
    }
    public ResultSet result = new ResultSet();

    public NXToyPolicyResult() {
        super();
    }

    public NXToyPolicyResult(int _code, String _message) {
        super(_code, _message);
    }

    public NXToyPolicyResult(int _code, String _message, String _detail) {
        super(_code, _message, _detail);
    }
}
