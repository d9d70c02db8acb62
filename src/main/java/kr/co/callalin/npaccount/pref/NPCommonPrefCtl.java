/*
 * Keeps the account module's shared settings in one private SharedPreferences file, reached
 * through a lazily created process-wide instance. getInstance(Context, String) must run first,
 * because it fixes the application context and the client ID, and the file name comes from that
 * ID. Each getter reads straight from the file with a fixed default. Each setter writes through
 * one cached editor and commits at once, so the value is on disk when the setter returns. Most
 * entries are plain strings, ints, longs or booleans, while the login-type lists are stored as
 * JSON text and parsed on read.
 */
package kr.co.callalin.npaccount.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXJsonUtil;
import kr.co.callalin.mdev.util.NXStringUtil;

public class NPCommonPrefCtl {
	
	/**
	 * The single shared instance. It stays null until getInstance(Context, String) creates it, and
	 * disposeOfInstance sets it back to null.
	 */
	private static NPCommonPrefCtl instance = null;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private Context context;
	/**
	 * Only chooses the preferences file name. It is not what getClientID returns.
	 */
	private String clientID;
	/**
	 * Read once in the constructor and served from memory after that.
	 */
	private String androidID;
	private String NAME = "NPACommon";
	
	public NPCommonPrefCtl(Context context, String clientID) {
		this.context = context;
		this.clientID = clientID;
		androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * Dropping the reference lets the next getInstance(Context, String) build a new object,
	 * possibly with another client ID and therefore another file.
	 */
	public static void disposeOfInstance() {
		if (instance != null) {
			instance = null;
		}
	}
	
	/**
	 * Created on first use and then reused, so every setter and removeAll edit and commit through
	 * the same editor object.
	 */
	private SharedPreferences.Editor getEditor() {		
		if (editor == null) {
			synchronized (NPCommonPrefCtl.class) {
				editor = getPref().edit();
			}
		}
		return editor;
	}
	
	/**
	 * Returns null until getInstance(Context, String) has been called, and again after
	 * disposeOfInstance.
	 */
	public static NPCommonPrefCtl getInstance() {	
		return instance;
	}
	
	/**
	 * Uses double-checked creation: the second null test inside the lock stops two racing threads
	 * from both constructing. Only the first call's context and client ID count, and later
	 * arguments are ignored while an instance exists. The application context is stored, so no
	 * Activity is held.
	 */
	public static NPCommonPrefCtl getInstance(Context context, String clientID) {
		if (instance == null) {
			synchronized(NPCommonPrefCtl.class) {
				if (instance == null) {
					instance = new NPCommonPrefCtl(context.getApplicationContext(), clientID);
				}
			}
		}
		return instance;
	}
	
	private SharedPreferences getPref() {	
		if (pref == null) 
		{
			synchronized (NPCommonPrefCtl.class) 
			{
				// The file name is NAME, a dot and the client ID, so client ID "abc" gives
				// "NPACommon.abc". A null ID uses plain "NPACommon".
				pref = context.getSharedPreferences((clientID != null) ? (NAME+"."+clientID) : NAME, Context.MODE_PRIVATE);
			}
		}
		return pref;
	}
	
		
	public String getAdditionalTermsAgree() {
		return getPref().getString("additionalTermsAgree", "");
	}
	
	public String getAdvertisingId() {
		return getPref().getString("advertisingId", "");
	}
	
	public String getAndroidID() {
		return androidID;
	}
	
	/**
	 * The key is "basePlate_" plus the locale code, e.g. "basePlate_ko_KR"; a null code gives
	 * "basePlate_null".
	 */
	public String getBasePlate(String localeCode) {
		return getPref().getString("basePlate" +"_"+ localeCode, "");
	}		
	
	public String getClientID() {
		// Reads the stored "client_id" entry written by setClientID, not the ID given to the
		// constructor.
		return getPref().getString("client_id", "");
	}
	
	public String getCountry() {
		return getPref().getString("country", "");
	}
	
	public String getCustomerService() {
		return getPref().getString("customerService", "");
	}	
		
	/**
	 * Builds the login-type list from the optional memberships JSON first and falls back to the
	 * regular memberships JSON.
	 */
	public List<Integer> getDefaultLoginTypeList() {
		List<Integer> optionUseMembershipList  = null;
		String optionStrUseMembership =  getOptionUseMemberships();
		NXLog.debug("optionStrUseMembership:" + optionStrUseMembership);
		Type listType = new TypeToken<ArrayList<Integer>>(){}.getType();
		// Parses the JSON text as a list of Integer, so "[1,3]" gives [1, 3] and the stored
		// default "[]" gives an empty list.
		optionUseMembershipList = NXJsonUtil.fromObject(optionStrUseMembership, listType);
		NXLog.debug("optionUseMembershipList:" + optionUseMembershipList);
		// A null or empty option list triggers the fallback; for example, option "[]" with
		// useMemberships "[2]" returns [2]. If the fallback string fails the null check, the first
		// result is returned as it is, which can be null or empty.
		if(optionUseMembershipList == null || optionUseMembershipList.size() < 1) {
			String useMembershipsStr = getUseMemberships();
			if(NXStringUtil.isNotNull(useMembershipsStr)) {
				optionUseMembershipList = NXJsonUtil.fromObject(useMembershipsStr, listType);				
			}
		}
		return optionUseMembershipList;
	}
	
	public String getEndingBanner() {
		return getPref().getString("endingBanner", "");
	}		
	
	public int getGoogleSignInInsteadOfGcidLogin() {
		return getPref().getInt("googleSignInInsteadOfGcidLogin",0);
	}
	
	public String getInitCountryFlag() {
		// Stored under the key "userCountry", the same key setInitCountryFlag writes.
		return getPref().getString("userCountry", "");
	}
	
	public boolean getIsDebugMode() {
		return getPref().getBoolean("isDebugMode", false);			
	}
	
	public boolean getIsTermsOfAgree() {
		return getPref().getBoolean("isTermsOfAgree", false);			
	}
	
	@Deprecated
	public String getLanguage() {
		return getPref().getString("language", "");
	}
	
	public String getLocale() {
		return getPref().getString("locale", "");
	}	

	public String getLoginUIType() {
		return getPref().getString("loginUIType", "");
	}
	
	/**
	 * The key is "banner_" plus the ID, so banner 7 uses "banner_7".
	 */
	public String getNotShowDateForBanner(int bannerID) {
		return getPref().getString("banner" +"_"+ bannerID, "");
	}	

	public int getNxkATL() {
		// -1 means nothing was stored, and it is also the value setNxkATL writes for an absent
		// input.
		return getPref().getInt("nxkATL", -1);
	}

	public String getOptionUseMemberships() {
		// Defaults to an empty JSON array, so getDefaultLoginTypeList gets parseable text when
		// nothing was saved.
		return getPref().getString("optionUseMemberships", "[]");
	}
	
	public long getPhoneNumberSaveTime() {
		return getPref().getLong("phoneNumberSaveTime", 0);
	}
	
	public int getPushAgree() {
		return getPref().getInt("pushAgree", 0);
	}
	
	public String getSaveTerms() {
		return getPref().getString("saveTerms", "");
	}
	
	public String getServiceClientId() {
		String sID = getPref().getString("serviceClientId", "");
		// Callers of this getter get "" rather than null.
		return (sID == null) ? "" : sID;
	}
	
	public String getServiceID() {
		return getPref().getString("serviceID", "");		
	}
	
	public String getServiceTitle() {
		return getPref().getString("serviceTitle", "");
	}	
	
	public int getSkipPushAgree() {
		return getPref().getInt("skipPushAgree", 0);
	}
	
	public String getUUID() {
		return getPref().getString("uuid", "");
	}

	public boolean getUseGCID() {
		return getPref().getBoolean("useGcid", false);
	}
			
	public String getUseMemberships() {
		return getPref().getString("useMemberships", "");		
	}
	
	public int getUseNgsm() {
		return getPref().getInt("useNgsm", 0);	
	}
	
	/**
	 * Clears every key in this client's file and commits immediately. The androidID held in memory
	 * is untouched.
	 */
	public void removeAll() {
		getEditor().clear().commit();
	}		
	
	public void setAdditionalTermsAgree(String additionalTermsAgree) {
		getEditor().putString("additionalTermsAgree", additionalTermsAgree).commit();
		
	}
	
	public void setAdvertisingId(String advertisingId) {
		getEditor().putString("advertisingId", advertisingId).commit();
		
	}		
	
	public void setBasePlate(String localeCode, String basePlate) {
		getEditor().putString("basePlate" + "_" + localeCode, basePlate).commit();				
	}	
	
	public void setClientID(String clientID) {
		getEditor().putString("client_id", clientID).commit();	
	}
	
	public void setCountry(String country) {
		getEditor().putString("country", country).commit();		
	}
	
	public void setCustomerService(String customerService) {
		getEditor().putString("customerService", customerService).commit();						
	}	

	
	public void setEndingBanner(String endingBanner) {
		getEditor().putString("endingBanner", endingBanner).commit();				
	}	

	public void setGoogleSignInInsteadOfGcidLogin(int isLogin) {
		getEditor().putInt("googleSignInInsteadOfGcidLogin", isLogin).commit();
	}

	public void setInitCountryFlag(String userCountry) {
		getEditor().putString("userCountry", userCountry).commit();
	}
	
	public void setIsDebugMode(boolean isDebugMode) {
		getEditor().putBoolean("isDebugMode", isDebugMode).commit();					
	}
	
	public void setIsTermsOfAgree(boolean isTermsOfAgree) {
		getEditor().putBoolean("isTermsOfAgree", isTermsOfAgree).commit();					
	}
	
	
	@Deprecated
	public void setLanguage(String language) {
		getEditor().putString("language", language).commit();
	}
	
	public void setLocale(String locale) {
		getEditor().putString("locale", locale).commit();
	}
	
	public void setLoginUIType(String loginUIType) {
		getEditor().putString("loginUIType", loginUIType).commit();
	}
	
	public void setNotShowDateForBanner(int bannerID, String dateForBanner) {
		getEditor().putString("banner" + "_" + bannerID, dateForBanner).commit();				
	}	
	
	public void setNxkATL(String useAtl) {
		// A value that passes the null check must be a decimal integer, or Integer.parseInt throws
		// NumberFormatException before anything is written. An absent value stores -1.
		if (NXStringUtil.isNotNull(useAtl)) {
			getEditor().putInt("nxkATL", Integer.parseInt(useAtl)).commit();	
		}
		else {
			getEditor().putInt("nxkATL", -1).commit();
		}
	}
	
	public void setOptionUseMemberships(String optionUseMemberships) {
		getEditor().putString("optionUseMemberships", optionUseMemberships).commit();				
	}	
	
	public void setPhoneNumberSaveTime(long saveTime) {
		getEditor().putLong("phoneNumberSaveTime", saveTime).commit();	
	}
	
	public void setPushAgree(int isAgree) {
		getEditor().putInt("pushAgree", isAgree).commit();			
	}	
	
	public void setSaveTerms(String saveTerms) {
		getEditor().putString("saveTerms", saveTerms).commit();		
	}	
	
	public void setServiceClientId(String serviceClientId) {
		// A null argument is ignored, so the previously stored ID stays in place.
		if (serviceClientId != null) {
			getEditor().putString("serviceClientId", serviceClientId).commit();	
		}
	}
	
	public void setServiceID(String serviceID) {
		getEditor().putString("serviceID", serviceID).commit();
		
	}	
	
	public void setServiceTitle(String serviceTitle) {
		getEditor().putString("serviceTitle", serviceTitle).commit();		
	}	

	public void setSkipPushAgree(int skipPush) {
		getEditor().putInt("skipPushAgree", skipPush).commit();						
	}
	
	public void setUUID(String UUID) {		
		getEditor().putString("uuid", UUID).commit();		
	}

	public void setUseGCID(boolean useGcid) {
		getEditor().putBoolean("useGcid", useGcid).commit();
	}
	
	public void setUseMemberships(String useMemberships) {
		getEditor().putString("useMemberships", useMemberships).commit();		
	}	
	
	public void setUseNgsm(int isUse) {
		getEditor().putInt("useNgsm", isUse).commit();
	}
	
}
