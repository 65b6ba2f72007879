/*
 * Hashes a string with MD5 over its UTF-8 bytes and gives the 16-byte digest as 32 lower-case hex
 * characters.
 */
package common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs request parameters: the MD5 of a string as lower-case hex.
 */
public class EncryptUtils {
    public static String encrypt(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Each byte gives two digits, with a leading zero for small values, for example
                // 0x0a as "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this is rethrown unchecked rather
            // than declared.
            throw new IllegalStateException(e);
        }
    }
}
