package com.lanlevel.nxsignal.event;

/**
 * The platform device id and its type ("aaid" or "custom").
 */
public class NxPlatformDeviceIdInfo {

    private String id;
    private String idType;

    public NxPlatformDeviceIdInfo(String id, String idType) {
        this.id = id;
        this.idType = idType;
    }

    public String getId() {
        return id;
    }

    public String getIdType() {
        return idType;
    }
}
