package cn.selbelor.carebed.utils.encode;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the login code: DES/ECB/PKCS5Padding with the key shared with the server, Base64 without line breaks.
 */
public class DesUtils {
    private static final String KEY = "cb@2026k";

    public static String encode(String data) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "DES"));
            // PKCS5 pads to whole 8-byte blocks: 6 bytes of input give 8 bytes (12 Base64
            // characters), and 8 bytes give 16.
            byte[] out = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps line breaks out of the value sent.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any cipher failure surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
