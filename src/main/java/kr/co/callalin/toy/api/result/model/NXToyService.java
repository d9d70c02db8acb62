/*
 * Public title and client_id strings, null until assigned.
 */
package kr.co.callalin.toy.api.result.model;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/**
 * The service entered.
 */
public class NXToyService extends NXClassInfo {
    public String title;
    public String client_id;
}
