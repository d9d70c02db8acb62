/*
 * Three public string fields with no defaults; any left unset stays null.
 */
package kr.co.callalin.toy.api.result.model;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/**
 * A promotion banner.
 */
public class NXToyBannerPromotion extends NXClassInfo {
    public String pid;
    public String imgURL;
    public String meta;
}
