package com.callalin.platform.store.internal;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Utility {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Base64 of the string's UTF-8 bytes, on one line. */
    public static String base64EncodeStr(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
