package kr.co.callalin.toy.api.result.model;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/**
 * The Nexon account linked to the user.
 */
public class NXToyNexonUserInfo extends NXClassInfo {
    public long nexonSN;
    public String memID;
    public String name;
}
