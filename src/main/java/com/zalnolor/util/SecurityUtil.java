/*
 * Hashes bytes with a named MessageDigest algorithm and encodes the result as uppercase hex.
 */
package com.zalnolor.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具类
 *
 */
public class SecurityUtil {
    public static byte[] getMesssageDigest(String algorithm, byte[] input){
        // Stays null if the algorithm is unknown, and passing that null to BinaryToHexString
        // throws NullPointerException.
        byte[] output = null;
        MessageDigest mDigest;
        try {
            mDigest = MessageDigest.getInstance(algorithm);
            mDigest.reset();
            output = mDigest.digest(input);
        } catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return output;
    }

    public static String BinaryToHexString(byte[] bytes){
        String hexStr = "0123456789ABCDEF";
        String result = "";
        String hex = "";
        for(int i=0; i < bytes.length; i++){
            // Masking before the shift keeps a negative byte's sign bits out: byte -1 (0xFF)
            // yields 15 and 15, giving FF.
            hex = String.valueOf(hexStr.charAt((bytes[i] & 0xF0) >> 4));
            hex += String.valueOf(hexStr.charAt(bytes[i] & 0x0F));
            result += hex;
        }
        return result;
    }
}
