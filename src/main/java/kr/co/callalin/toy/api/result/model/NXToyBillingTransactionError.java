package kr.co.callalin.toy.api.result.model;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/**
 * Why a billing transaction stopped: the store's error code, message and description. Code 0 means
 * no error.
 */
public class NXToyBillingTransactionError extends NXClassInfo {
    public int code;
    public String message = "";
    public String description = "";
}
