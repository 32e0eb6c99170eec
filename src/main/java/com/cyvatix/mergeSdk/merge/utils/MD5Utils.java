/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex digits, or an empty string
 * if either checked exception occurs; a null argument throws NullPointerException.
 */
package com.cyvatix.mergeSdk.merge.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    public static String getMD5(String val) {
        String md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(val.getBytes("UTF-8"));
            byte[] m = md.digest();
            StringBuffer md5StrBuff = new StringBuffer();
            for (int i = 0; i < m.length; i++) {
                // Single-digit bytes get a leading zero, so 0x0a becomes "0a" and every byte takes
                // two characters.
                if (Integer.toHexString(0xFF & m[i]).length() == 1) {
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & m[i]));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & m[i]));
                }
            }
            md5 = md5StrBuff.toString();

        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        }
        return md5;
    }
}
