/*
 * Turns a string into a lowercase hex MD5 digest of its UTF-8 bytes.
 */
package com.welrilio.sdk.utils;

import java.security.MessageDigest;

public class HashUtils {

    /**
     * @return 字符串UTF-8字节的MD5，小写十六进制
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask turns a signed byte into 0 to 255, so -1 prints as ff; the result is
                // always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
