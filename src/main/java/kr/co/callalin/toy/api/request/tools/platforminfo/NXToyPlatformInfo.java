package kr.co.callalin.toy.api.request.tools.platforminfo;

import kr.co.callalin.mdev.locale.NXLocale;

public abstract class NXToyPlatformInfo {

	/**
	 * Get UUID value
	 * @return UUID string value
	 */
	public abstract String getUuid();
	
	/**
	 * Get UUID2 value
	 * @return UUID2 string value
	 */
	public abstract String getUuid2();
	
	/**
	 * Get OS value
	 * @return OS name string
	 */
	public abstract String getOS();
	
	/**
	 * Get Model value
	 * @return Model string
	 */
	public abstract String getModel();
	
	/**
	 * Get Country
	 * @return COUNTRY enum value
	 */
	public abstract NXLocale.COUNTRY getCountry();

	/**
	 * Get Locale
	 * @return LOCALE enum value
	 */
	public abstract NXLocale.LOCALE getLocale();
	
	/**
	 * Process-wide default, read and written only under the class lock.
	 */
	private static NXToyPlatformInfo defaultPlatformInfo = null;

	/**
	 * Get a default platform info object
	 * @return default platform info object
	 */
	public static NXToyPlatformInfo getDefaultPlatformInfo(){
		// Creates the fixed-value instance on first use. After setDefaultPlatformInfo(null), the
		// next call creates it again.
		synchronized (NXToyPlatformInfo.class) {
			if( defaultPlatformInfo == null ){
				defaultPlatformInfo = new NXToyPlatformInfo() {
					
					@Override public String getUuid() { return "SS"; }
					@Override public String getUuid2() { return "AA"; }
					@Override public String getOS() { return "A"; }
					@Override public String getModel() { return "Android"; }
					@Override public NXLocale.COUNTRY getCountry() { return NXLocale.COUNTRY.Korea; }
					@Override public NXLocale.LOCALE getLocale() { return NXLocale.LOCALE.KO_KR; }
				};
			}
			return defaultPlatformInfo;
		}
	}
	
	/**
	 * Set a global default platform info
	 * @param info platform info to use as the default
	 */
	public static void setDefaultPlatformInfo(NXToyPlatformInfo info) {
		// Uses the same lock as the getter, so later calls to getDefaultPlatformInfo see the new
		// value.
		synchronized (NXToyPlatformInfo.class) {
			defaultPlatformInfo = info;
		}
	}
}
