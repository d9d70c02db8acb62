package kr.co.callalin.toy.api.result.model;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/**
 * The error of a billing transaction.
 */
public class NXToyBillingTransactionError extends NXClassInfo {
}
