/*
 * Two enums list the supported countries and locales, each constant holding a code number and a
 * letter code, with linear lookups from a number back to a constant. Each number appears once per
 * enum, so the scan order does not change what the lookups return.
 */
package kr.co.callalin.mdev.locale;

/**
 * Countries (by international calling code and ISO 3166 letter code) and locales (by code number
 * and "language_REGION" code).
 */
public class NXLocale {

    /**
     * A new constant needs a number no other country has, because getCountryFromCodeNumber returns
     * the first match in declaration order; e.g. 82 finds Korea and 1 finds USA.
     */
    public enum COUNTRY {
        Korea(82, "KR"),
        Japan(81, "JP"),
        China(86, "CN"),
        Taiwan(886, "TW"),
        USA(1, "US"),
        UnitedKingdom(44, "GB"),
        France(33, "FR"),
        Italy(39, "IT"),
        Netherlands(31, "NL"),
        Brazil(55, "BR"),
        Denmark(45, "DK"),
        Turkey(90, "TR"),
        Singapore(65, "SG"),
        Belgium(32, "BE"),
        Germany(49, "DE"),
        Spain(34, "ES"),
        Australia(61, "AU"),
        Czech(420, "CZ"),
        Hungary(36, "HU"),
        Poland(48, "PL"),
        Finland(358, "FI"),
        Sweden(46, "SE"),
        Russia(7, "RU"),
        Malaysia(60, "MY"),
        Norway(47, "NO"),
        Argentina(54, "AR");

        private final int codeNumber;
        private final String code;

        COUNTRY(int codeNumber, String code) {
            this.codeNumber = codeNumber;
            this.code = code;
        }

        public int getCountryCodeNumber() {
            return codeNumber;
        }

        public String getCountryCode() {
            return code;
        }
    }

    /**
     * Locale numbers run 1 to 27 in declaration order; getLocaleCode gives the "language_REGION"
     * form, which NXLocalizedString.getText splits at the underscore.
     */
    public enum LOCALE {
        KO_KR(1, "ko_KR"),
        EN_US(2, "en_US"),
        JA_JP(3, "ja_JP"),
        ZH_CN(4, "zh_CN"),
        ZH_TW(5, "zh_TW"),
        DE_DE(6, "de_DE"),
        ES_ES(7, "es_ES"),
        PT_BR(8, "pt_BR"),
        RU_RU(9, "ru_RU"),
        EN_GB(10, "en_GB"),
        FR_FR(11, "fr_FR"),
        IT_IT(12, "it_IT"),
        NL_NL(13, "nl_NL"),
        DA_DK(14, "da_DK"),
        TR_TR(15, "tr_TR"),
        EN_SG(16, "en_SG"),
        NL_BE(17, "nl_BE"),
        FR_BE(18, "fr_BE"),
        EN_AU(19, "en_AU"),
        CS_CZ(20, "cs_CZ"),
        HU_HU(21, "hu_HU"),
        PL_PL(22, "pl_PL"),
        FI_FI(23, "fi_FI"),
        SV_SE(24, "sv_SE"),
        MS_MY(25, "ms_MY"),
        NO_NO(26, "no_NO"),
        ET_AR(27, "es_AR");

        private final int codeNumber;
        private final String code;

        LOCALE(int codeNumber, String code) {
            this.codeNumber = codeNumber;
            this.code = code;
        }

        public int getLocaleCodeNumber() {
            return codeNumber;
        }

        public String getLocaleCode() {
            return code;
        }
    }

    /**
     * Null when no country has that number.
     */
    public static COUNTRY getCountryFromCodeNumber(int codeNumber) {
        // values() is scanned on every call, 26 constants; a number not in the table, such as 0,
        // falls through to null, so callers check for null before calling getCountryCode.
        for (COUNTRY country : COUNTRY.values()) {
            if (country.codeNumber == codeNumber) {
                return country;
            }
        }
        return null;
    }

    /**
     * Null when no locale has that number.
     */
    public static LOCALE getLocaleFromCodeNumber(int codeNumber) {
        // The same scan over the 27 locales: 3 gives JA_JP, while 0 or 28 give null.
        for (LOCALE locale : LOCALE.values()) {
            if (locale.codeNumber == codeNumber) {
                return locale;
            }
        }
        return null;
    }
}
