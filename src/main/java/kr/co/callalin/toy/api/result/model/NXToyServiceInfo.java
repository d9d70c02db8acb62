package kr.co.callalin.toy.api.result.model;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/**
 * The service's settings; nxkATL 2 = verification required.
 */
public class NXToyServiceInfo extends NXClassInfo {
    public int nxkATL;
}
