package kr.co.callalin.toy.api.result.model;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/**
 * A store product.
 */
public class NXToyBillingProduct extends NXClassInfo {
}
