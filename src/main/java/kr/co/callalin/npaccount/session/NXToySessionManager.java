/*
 * Holds the current login session, the per-network SNS enable flags and the SNS user info. All
 * three are persisted as JSON strings in the "NPSNSPref" preferences file under the keys "toy",
 * "snsStatus" and "snsUserinfo". load reads all three into fields and save writes all three back,
 * and every setter and remover changes a field and then calls save. A separate in-memory copy in
 * lastSession supports backup and restore and is never written to disk. Access goes through a
 * lazily created process-wide instance.
 */
package kr.co.callalin.npaccount.session;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.toy.api.result.model.NXToyUserInfo;
import kr.co.callalin.toy.session.NXToySession;

public class NXToySessionManager {
    private static NXToySessionManager instance = null;
    private SharedPreferences pref;
    private NXToySession session;
    private String serviceId;

    /**
     * A memory-only copy that stays unset until backupToLastSession or removeLastSession runs.
     */
    private NXToySession lastSession;
    private NXToyUserInfo snsUserinfo;
    protected Context applicationContext;
    HashMap<String, Boolean> snsEnableMap;

    private NXToySessionManager(Context context) {
        this.applicationContext = context;
        load();
        // The serviceId field has not been assigned yet at this point, so this branch stores the
        // field's initial value into the loaded session and persists it.
        if (NXStringUtil.isNull(session.getServiceId())) {
            setServiceId(serviceId);
            session.setServiceId(serviceId);
            save();
        }

    }

    public static void disposeOfInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Only the first call's context is kept, and it is stored as given, with no conversion to the
     * application context.
     */
    public static NXToySessionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NXToySessionManager.class) {
                if (instance == null) {
                    instance = new NXToySessionManager(context);
                }
            }

        }
        return instance;
    }

    public void backupToLastSession() {
        lastSession = session.copy();
    }

    protected SharedPreferences.Editor getEditor() {
        return getPref().edit();
    }

    protected SharedPreferences getPref() {
        if (pref == null) {
            synchronized (NXToySessionManager.class) {
                pref = applicationContext.getSharedPreferences("NPSNSPref", Context.MODE_PRIVATE);
            }
        }
        return pref;
    }

    public NXToySession getSession() {
        return session;
    }

    public boolean getSnsEnable(int snsType) {
        // Flags are keyed by the SNS type as a string, so type 3 uses "3". An unknown type reports
        // false.
        Boolean status = snsEnableMap.get(String.valueOf(snsType));
        return (status == null) ? false : status;
    }

    public NXToyUserInfo getSnsUserinfo() {
        return snsUserinfo;
    }

    //세션 정보를 불러들인다.
    public void load() {
        synchronized (NXToySessionManager.class) {
            session = NXJsonUtil.fromObject(getPref().getString("toy", "{}"), NXToySession.class);
            snsEnableMap = NXJsonUtil.fromObject(getPref().getString("snsStatus", "{}"), HashMap.class);
            snsUserinfo = NXJsonUtil.fromObject(getPref().getString("snsUserinfo", "{}"), NXToyUserInfo.class);
        }
    }

    public void remove() {
        synchronized (NXToySessionManager.class) {
            session = new NXToySession();
            // The reset keeps the current service ID.
            session.setServiceId(serviceId);
            snsEnableMap.clear();
            snsUserinfo = new NXToyUserInfo();
            removeLastSession();
            save();
        }
    }

    public void removeLastSession() {
        lastSession = new NXToySession();
    }

    public void restoreLastSession() {
        // Needs lastSession to be set first, and after restoring, the backup is replaced by an
        // empty session. The restored session is not saved until a later save call.
        session = lastSession.copy();
        removeLastSession();
    }

    public void save() {
        synchronized (NXToySessionManager.class) {
            // Each key is written with its own editor and commit, so the three entries reach disk
            // one after another.
            getEditor().putString("toy", NXJsonUtil.toJsonString(session)).commit();
            getEditor().putString("snsStatus", NXJsonUtil.toJsonString(snsEnableMap)).commit();
            getEditor().putString("snsUserinfo", NXJsonUtil.toJsonString(snsUserinfo)).commit();
        }
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
        this.session.setServiceId(serviceId);
        save();
    }

    public void setSession(NXToySession session) {
        // Changes the incoming session so it carries over the current temp login info, which keeps
        // that value across the replacement.
        session.setTempUserLoginInfo(this.session.getTempUserLoginInfo());
        this.session = session;
        save();
    }

    public void setSnsEnable(int snsType, boolean snsEnable ) {
        snsEnableMap.put(String.valueOf(snsType), snsEnable);
        save();
    }

    public void setSnsUserinfo(NXToyUserInfo userInfo) {
        this.snsUserinfo = userInfo;
        save();
    }

    public void snsAllDisable() {
        snsEnableMap.clear();
        save();
    }
}
