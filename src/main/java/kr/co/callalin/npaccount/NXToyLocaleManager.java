package kr.co.callalin.npaccount;

import android.content.Context;

import java.util.Locale;

import kr.co.callalin.mdev.locale.NXLocale;

/**
 * The SDK's locale and country (the device's, where NXLocale knows it; else en_US and Korea) and
 * its strings.
 */
public class NXToyLocaleManager {
	private static NXToyLocaleManager instance;
	private Context applicationContext;

	public static NXToyLocaleManager getInstance(Context context) {
		if (instance == null) {
			instance = new NXToyLocaleManager();
		}
		if (context != null) {
			instance.applicationContext = context.getApplicationContext();
		}
		return instance;
	}

	/** The instance made by getInstance(Context). */
	public static NXToyLocaleManager getInstance() {
		return getInstance(null);
	}

	public String getString(int resId) {
		return applicationContext.getString(resId);
	}

	public NXLocale.LOCALE getLocale() {
		String code = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
		for (NXLocale.LOCALE locale : NXLocale.LOCALE.values()) {
			if (locale.getLocaleCode().equals(code)) {
				return locale;
			}
		}
		return NXLocale.LOCALE.EN_US;
	}

	public NXLocale.COUNTRY getCountry() {
		for (NXLocale.COUNTRY country : NXLocale.COUNTRY.values()) {
			if (country.getCountryCode().equals(Locale.getDefault().getCountry())) {
				return country;
			}
		}
		return NXLocale.COUNTRY.Korea;
	}
}
