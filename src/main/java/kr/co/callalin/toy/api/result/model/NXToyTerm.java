package kr.co.callalin.toy.api.result.model;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/**
 * A term of use; isAgree 1 = agreed, isOptional -1 = required.
 */
public class NXToyTerm extends NXClassInfo {
    public int termID;
    public String title;
    public String contents;
    public int isAgree;
    public int isOptional;
    public String type;
}
