package kr.co.callalin.mdev.crypt;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kr.co.callalin.mdev.util.NXByteUtil;

/**
 * AES-128 (ECB, PKCS#5 padding: the same key and data always give the same bytes, which the
 * session key derivation relies on) and HMAC-SHA256.
 */
public class NXCrypto {

    private static final String AES = "AES/ECB/PKCS5Padding";

    public static byte[] encryptWithAES128(byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    public static byte[] decryptWithAES128(byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(AES);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    /**
     * The key is the string's bytes, so it must be 16 characters long.
     */
    public static byte[] encryptWithAES128(String key, byte[] data) throws Exception {
        return encryptWithAES128(key.getBytes(StandardCharsets.UTF_8), data);
    }

    /**
     * Lower-case hex of HMAC-SHA256(key, data).
     */
    public static String encodeHmacSha256ToHexString(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return NXByteUtil.bytesToHexString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8))).toLowerCase();
    }
}
