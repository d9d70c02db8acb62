package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Reads a string resource in a given locale ("language_REGION", e.g. "ko_KR"), whatever the
 * device's language is.
 */
public class NXLocalizedString {

    public static String getText(Context context, String localeCode, int resId) {
        String[] parts = localeCode.split("_");
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
        return context.createConfigurationContext(config).getResources().getString(resId);
    }
}
