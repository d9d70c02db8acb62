package kr.co.callalin.toy.api.result.model;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/**
 * Whether the session's token is still valid (1) or not (0).
 */
public class NXToyValidateToken extends NXClassInfo {
    public int isValid;
}
