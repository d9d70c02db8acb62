package kr.co.callalin.npaccount;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import kr.co.callalin.mdev.locale.NXLocale;
import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.npaccount.pref.NPCommonPrefCtl;

/**
 * The country and language the SDK works in, kept in NPCommonPrefCtl ("country", "locale" as code
 * numbers). Until the game sets them they follow the device's locale. Strings are read in the
 * chosen language.
 */
public class NXToyLocaleManager {
	private static NXToyLocaleManager instance = null;
	private final Context context;

	private NXToyLocaleManager(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Null until getInstance(Context) has run (NPAccount does it at start).
	 */
	public static NXToyLocaleManager getInstance() {
		return instance;
	}

	public static synchronized NXToyLocaleManager getInstance(Context context) {
		if (instance == null) {
			instance = new NXToyLocaleManager(context);
		}
		return instance;
	}

	public NXLocale.COUNTRY getCountry() {
		String stored = NPCommonPrefCtl.getInstance().getCountry();
		if (NXStringUtil.isNotNull(stored)) {
			return NXLocale.getCountryFromCodeNumber(Integer.parseInt(stored));
		}
		for (NXLocale.COUNTRY country : NXLocale.COUNTRY.values()) {
			if (country.getCountryCode().equals(Locale.getDefault().getCountry())) {
				return country;
			}
		}
		return NXLocale.COUNTRY.Korea;
	}

	public void setCountry(NXLocale.COUNTRY country) {
		NPCommonPrefCtl.getInstance().setCountry(String.valueOf(country.getCountryCodeNumber()));
	}

	public NXLocale.LOCALE getLocale() {
		String stored = NPCommonPrefCtl.getInstance().getLocale();
		if (NXStringUtil.isNotNull(stored)) {
			return NXLocale.getLocaleFromCodeNumber(Integer.parseInt(stored));
		}
		for (NXLocale.LOCALE locale : NXLocale.LOCALE.values()) {
			if (locale.getLocaleCode().equals(Locale.getDefault().toString())) {
				return locale;
			}
		}
		return NXLocale.LOCALE.KO_KR;
	}

	public void setLocale(NXLocale.LOCALE locale) {
		NPCommonPrefCtl.getInstance().setLocale(String.valueOf(locale.getLocaleCodeNumber()));
	}

	/**
	 * The string resource in the current language.
	 */
	public String getString(int resId) {
		String[] code = getLocale().getLocaleCode().split("_");
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(new Locale(code[0], code[1]));
		return context.createConfigurationContext(configuration).getString(resId);
	}
}
