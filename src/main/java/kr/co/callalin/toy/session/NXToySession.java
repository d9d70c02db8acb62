/*
 * A mutable holder for one login session's identifiers, tokens and related values, filled through
 * setters and read through getters. A few getters return an empty string in place of null. copy()
 * builds a new session from the scalar fields but leaves out both temporary login-info maps. The
 * per-npsn login-info map is created lazily on its first write.
 */
package kr.co.callalin.toy.session;

import java.util.HashMap;
import java.util.Map;

public class NXToySession {

    private long npsn;
    private String nptoken;
    private String serviceId;
    private String umKey;

    private String emailAccountId;
    private String externalAuthId;
    private String externalAuthToken;
    private Map<String, Object> tempUserLoginInfo;
    /**
     * Null until the first setTempUserLoginInfoForNpsn call, so every read must allow for a
     * missing map.
     */
    private Map<Long, Map<String, Object>> tempUserLoginInfoForNpsn;
    private String gcId;
    private String gpgId;
    private String agcId;
    private String name;
    private String npacode;

    /**
     * Stays -1 until setType is called, and copy() carries this value over.
     */
    private int type = -1;

    public NXToySession() {
    }

    /**
     * Copies the values of the scalar fields only, so the copy has no temporary login info:
     * getTempUserLoginInfo returns null and getTempUserLoginInfoForNpsn returns null for every
     * npsn.
     */
    public NXToySession copy() {
        NXToySession copySession = new NXToySession();
        copySession.npsn = npsn;
        copySession.nptoken = nptoken;
        copySession.serviceId = serviceId;
        copySession.umKey = umKey;

        copySession.emailAccountId = emailAccountId;
        copySession.type = type;
        copySession.externalAuthId = externalAuthId;
        copySession.externalAuthToken = externalAuthToken;
        copySession.gcId = gcId;
        copySession.gpgId = gpgId;
        copySession.agcId = agcId;
        copySession.name = name;
        copySession.npacode = npacode;
        return copySession;
    }

    /**
     * Reads emailAccountId, the field that setAccountId writes.
     */
    public String getAccountId() {
        return emailAccountId;
    }

    public String getAgcId() {return agcId;}

    public String getExternalAuthId() {
        // Turns null into an empty string, so callers always get a non-null value;
        // getExternalAuthToken and getNpaCode work the same way.
        return externalAuthId == null ? "" : externalAuthId;
    }

    public String getExternalAuthToken() {
        return externalAuthToken == null ? "" : externalAuthToken;
    }

    public String getGcId() {
        return gcId;
    }

    public String getGpgId() {
        return gpgId;
    }

    public String getName() {
        return name;
    }

    public String getNpaCode() {
        return npacode == null ? "" : npacode;
    }

    public long getNpsn() {
        return npsn;
    }

    public String getNptoken() {
        return nptoken;
    }

    public  String getServiceId() {
        return serviceId;
    }

    public Map<String, Object> getTempUserLoginInfo() {
        return tempUserLoginInfo;
    }

    /**
     * Returns null in two cases: no entry has ever been stored, or nothing is stored for this
     * npsn. The long key is autoboxed to Long for the lookup.
     */
    public Map<String, Object> getTempUserLoginInfoForNpsn(long npsn) {
        return tempUserLoginInfoForNpsn == null ? null : tempUserLoginInfoForNpsn.get(npsn);
    }

    public int getType() {
        return type;
    }

    /**
     * serviceId must hold a decimal integer, or parseInt throws NumberFormatException (null
     * included). For example, "1000" gives true and "999" gives false.
     */
    public boolean isGlobal() {
        return Integer.parseInt(serviceId) >= 1000;
    }

    public void setAccountId(String accountId) {
        this.emailAccountId = accountId;
    }

    public void setAgcId(String agcId) {
        this.agcId = agcId;
    }

    public void setExternalAuthId(String externalAuthId) {
        this.externalAuthId = externalAuthId;
    }

    public void setExternalAuthToken(String externalAuthToken) {
        this.externalAuthToken = externalAuthToken;
    }

    public void setGcId(String gcId) { this.gcId = gcId; }

    public void setGpgId(String gpgId) { this.gpgId = gpgId; }

    public void setNPToken(String nptoken) {
        this.nptoken = nptoken;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNpaCode(String npacode) {
        this.npacode = npacode;
    }

    public void setNpsn(long npsn) {
        this.npsn = npsn;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setTempUserLoginInfo(Map<String, Object> tempUserLoginInfo) {
        this.tempUserLoginInfo = tempUserLoginInfo;
    }

    /**
     * Writing to an npsn that already has an entry replaces it, and a null map can be stored as
     * the value.
     */
    public void setTempUserLoginInfoForNpsn(long npsn, Map<String, Object> tempUserLoginInfo) {
        if (tempUserLoginInfoForNpsn == null) {
            tempUserLoginInfoForNpsn = new HashMap<>();
        }
        tempUserLoginInfoForNpsn.put(npsn, tempUserLoginInfo);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUMKey(String umKey) {
        this.umKey = umKey;
    }
}
