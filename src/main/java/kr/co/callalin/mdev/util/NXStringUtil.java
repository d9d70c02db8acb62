package kr.co.callalin.mdev.util;

public class NXStringUtil {

    public static boolean isNull(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotNull(String str) {
        return !isNull(str);
    }
}
