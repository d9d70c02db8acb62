package kr.co.callalin.npaccount;

import android.content.Context;

import java.util.Locale;

import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.locale.NXLocale;

/**
 * The SDK's language and country. Texts are read from the string resources of the SDK's locale,
 * which starts as the device's (en_US when the SDK has no such locale). getInstance() answers null
 * until getInstance(Context) has made the manager.
 */
public class NXToyLocaleManager {

    private static NXToyLocaleManager instance;

    private final Context context;
    private NXLocale.LOCALE locale = NXLocale.LOCALE.EN_US;
    private NXLocale.COUNTRY country = NXLocale.COUNTRY.USA;

    private NXToyLocaleManager(Context context) {
        this.context = context.getApplicationContext();
        Locale device = Locale.getDefault();
        for (NXLocale.LOCALE each : NXLocale.LOCALE.values()) {
            if (each.getLocaleCode().equals(device.getLanguage() + "_" + device.getCountry())) {
                locale = each;
            }
        }
        for (NXLocale.COUNTRY each : NXLocale.COUNTRY.values()) {
            if (each.getCountryCode().equals(device.getCountry())) {
                country = each;
            }
        }
    }

    public static synchronized NXToyLocaleManager getInstance(Context context) {
        if (instance == null) {
            instance = new NXToyLocaleManager(context);
        }
        return instance;
    }

    public static NXToyLocaleManager getInstance() {
        return instance;
    }

    public String getString(int resId) {
        return NXLocalizedString.getText(context, locale.getLocaleCode(), resId);
    }

    public NXLocale.LOCALE getLocale() {
        return locale;
    }

    public NXLocale.COUNTRY getCountry() {
        return country;
    }
}
