package kr.co.callalin.toy.api.result.model;

import java.util.Map;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/**
 * One plate button: code picks the action, meta holds its arguments.
 */
public class NXToyPlateInfo extends NXClassInfo {
    public String code;
    public String title;
    public Map<String, Object> meta;
}
