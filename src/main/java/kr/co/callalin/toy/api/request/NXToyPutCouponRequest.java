/*
 * Sends the coupon pin given to set() and reads the reply as an NXToyPutCouponResult.
 */
package kr.co.callalin.toy.api.request;

import kr.co.callalin.toy.api.request.tools.NXToyRequestTools;
import kr.co.callalin.toy.api.result.NXToyPutCouponResult;
import kr.co.callalin.toy.session.NXToySession;

/**
 * Puts in a coupon pin for the session's user.
 */
public class NXToyPutCouponRequest extends NXToyRequest {

    private String couponPin;

    public NXToyPutCouponRequest(NXToySession session, NXToyRequestType type, NXToyRequestTools tools) {
        super(session, type, tools);
    }

    @Override
    protected Class getResultClass() {
        return NXToyPutCouponResult.class;
    }

    @Override
    public boolean onPreExec() {
        // The field is couponPin but the param key is "cpPin". A pin that was never set goes into
        // the map as null.
        addParam("cpPin", couponPin);
        return true;
    }

    public void set(String couponPin) {
        this.couponPin = couponPin;
    }
}
