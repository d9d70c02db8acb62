package kr.co.callalin.toy.api.result.model;

import java.util.List;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/**
 * A plate (a menu of buttons) of one group.
 */
public class NXToyBasePlate extends NXClassInfo {
    public int group;
    public String title;
    public List<NXToyPlateInfo> items;
}
