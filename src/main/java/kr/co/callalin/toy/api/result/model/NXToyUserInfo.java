/*
 * Holds user profile and account fields, and copyFrom merges another instance into this one:
 * primitive fields always overwrite, while each string field is copied only when the source has a
 * value.
 */
package kr.co.callalin.toy.api.result.model;

import kr.co.callalin.mdev.reflect.NXClassInfo;

public class NXToyUserInfo extends NXClassInfo {
    public int memType;
    public long npsn;
    public String subID;
    public String pictureUrl;
    public String name;
    public String memID;
    public int age_range_max;
    public int age_range_min;
    public String email;
    public int gender;
    public String birthDay;
    public String firstName;
    public String middleName;
    public String lastName;
    public String gcid;
    public String gpgId;
    public String agcId;
    public String thirdPartyToken;

    /**
     * A null _from throws NullPointerException at the first read. A null string in the source
     * keeps this object's current value, so with this.email "a" and _from.email null, email stays
     * "a".
     */
    public void copyFrom(NXToyUserInfo _from) {
        this.memType = _from.memType;
        this.npsn = _from.npsn;

        if (_from.subID != null) {
            // new String gives a distinct String object with equal content rather than sharing the
            // source reference.
            this.subID = new String(_from.subID);
        }
        if (_from.pictureUrl != null) {
            this.pictureUrl = new String(_from.pictureUrl);
        }
        if (_from.name != null) {
            this.name = new String(_from.name);
        }
        if (_from.memID != null) {
            this.memID = new String(_from.memID);
        }

        // Primitive fields cannot be null, so they are copied without checks, zero values
        // included.
        this.age_range_max = _from.age_range_max;
        this.age_range_min = _from.age_range_min;

        if (_from.email != null) {
            this.email = new String(_from.email);
        }

        this.gender = _from.gender;

        if (_from.birthDay != null) {
            this.birthDay = new String(_from.birthDay);
        }
        if (_from.firstName != null) {
            this.firstName = new String(_from.firstName);
        }
        if (_from.middleName != null) {
            this.middleName = new String(_from.middleName);
        }
        if (_from.lastName != null) {
            this.lastName = new String(_from.lastName);
        }
        if (_from.gcid != null) {
            this.gcid = new String(_from.gcid);
        }
        if (_from.gpgId != null) {
            this.gpgId = new String(_from.gpgId);
        }
        if (_from.agcId != null) {
            this.agcId = new String(_from.agcId);
        }

        if (_from.thirdPartyToken != null) {
            this.thirdPartyToken = new String(_from.thirdPartyToken);
        }
    }
}
