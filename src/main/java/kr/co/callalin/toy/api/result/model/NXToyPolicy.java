package kr.co.callalin.toy.api.result.model;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/**
 * A policy with the terms the user must agree to for it.
 */
public class NXToyPolicy extends NXClassInfo {
    public int code;
    public int isTermsAgree;
    public List<NXToyTerm> terms;
}
