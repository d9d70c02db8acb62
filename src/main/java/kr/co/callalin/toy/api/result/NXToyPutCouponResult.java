/*
 * Carries a put-coupon outcome: result pairs an NXToyCouponInfo with a token string, while the
 * constructors pass status code, message and detail up to NXToyResult.
 */
package kr.co.callalin.toy.api.result;

import kr.co.callalin.mdev.reflect.NXClassInfo;
import kr.co.callalin.toy.api.result.model.NXToyCouponInfo;

public class NXToyPutCouponResult extends NXToyResult {
    /**
     * Initialized before each constructor body runs, even though ResultSet is declared further
     * down.
     */
    public ResultSet result = new ResultSet();
    public NXToyPutCouponResult() {
        super();
    }

    public NXToyPutCouponResult(int _code, String _message) {
        super(_code, _message);
    }

    public NXToyPutCouponResult(int _code, String _message, String _detail) {
        super(_code, _message, _detail);
    }

    public class ResultSet extends NXClassInfo {
        public NXToyCouponInfo cpInfo;
        public String cpToken;
    }
}
