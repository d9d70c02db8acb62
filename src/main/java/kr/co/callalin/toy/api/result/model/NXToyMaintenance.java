/*
 * Title and message are public strings, null until assigned.
 */
package kr.co.callalin.toy.api.result.model;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/**
 * A maintenance notice.
 */
public class NXToyMaintenance extends NXClassInfo {
    public String title;
    public String message;
}
