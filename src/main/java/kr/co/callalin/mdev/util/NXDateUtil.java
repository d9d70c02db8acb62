package kr.co.callalin.mdev.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kr.co.callalin.mdev.log.NXLog;

/**
 * Date strings in SimpleDateFormat patterns. A string that does not parse is handed back as it is.
 */
public class NXDateUtil {

    public static String getTodayDateString(String format) {
        return formattedDate(new Date(), format);
    }

    public static String getCurrentTimeFormat(String format) {
        return formattedDate(new Date(), format);
    }

    public static String formattedDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    public static String formattedDate(String date, String fromPattern, String toPattern) {
        try {
            return formattedDate(new SimpleDateFormat(fromPattern, Locale.ENGLISH).parse(date), toPattern);
        } catch (ParseException | NullPointerException e) {
            NXLog.error("formattedDate " + date + " " + e);
            return date;
        }
    }

    /**
     * Adds hours (may be negative) to a date string and writes it back in the same pattern.
     */
    public static String changeHour(String date, String pattern, int hours) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(date));
            calendar.add(Calendar.HOUR_OF_DAY, hours);
            return format.format(calendar.getTime());
        } catch (ParseException | NullPointerException e) {
            NXLog.error("changeHour " + date + " " + e);
            return date;
        }
    }
}
