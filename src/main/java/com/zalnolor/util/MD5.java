/*
 * Hashes UTF-8 text with MD5 and returns 16 lowercase hex digits taken from the middle of the
 * 32-digit form.
 */
package com.zalnolor.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    /** Length16: the middle 16 of the 32 hex digits. */
    public enum MD5Lenth {
        Length16
    }

    public static String getMD5(String text, MD5Lenth length) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            // Characters 8 to 23 of 32, that is digest bytes 4 to 11.
            return hex.substring(8, 24);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
