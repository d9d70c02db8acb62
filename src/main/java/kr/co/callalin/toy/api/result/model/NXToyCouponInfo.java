package kr.co.callalin.toy.api.result.model;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/**
 * A coupon that was put in.
 */
public class NXToyCouponInfo extends NXClassInfo {
    public String pin;
    public String name;
}
