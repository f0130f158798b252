/*
 * Produces the 32-character lower-case hex MD5 of a string's UTF-8 bytes; sign is only an alias of
 * hash, and a null text fails at getBytes.
 */
package com.brivovex.sdk.union.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signing: lower-case hex MD5 of the UTF-8 bytes.
 */
public class SignUtil {

    public static String hash(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops bytes above 127 from sign-extending, and %02x pads to
                // two digits, so byte -1 gives ff and byte 5 gives 05.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String sign(String text) {
        return hash(text);
    }
}
