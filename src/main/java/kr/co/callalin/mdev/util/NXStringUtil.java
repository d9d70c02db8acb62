/*
 * String helpers: an emptiness test that treats null as empty, UTF-8 base64 without line breaks,
 * and reading a whole stream as UTF-8 text.
 */
package kr.co.callalin.mdev.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class NXStringUtil {

    public static boolean isNull(String str) {
        // True for null and "" alike; a string of spaces counts as not null.
        return str == null || str.length() == 0;
    }

    public static boolean isNotNull(String str) {
        return !isNull(str);
    }

    public static String stringToBase64String(String str) {
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String fileToString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when reading fails, so the caller hands ownership of it to
            // this method.
            in.close();
        }
    }
}
