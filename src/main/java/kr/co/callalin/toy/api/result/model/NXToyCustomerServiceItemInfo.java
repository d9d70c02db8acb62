/*
 * Four public string fields with no defaults, so each is null until assigned.
 */
package kr.co.callalin.toy.api.result.model;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/**
 * One customer service menu item.
 */
public class NXToyCustomerServiceItemInfo extends NXClassInfo {
    public String title;
    public String code;
    public String type;
    public String meta;
}
