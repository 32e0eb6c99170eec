/*
 * Turns a string into the lowercase hex MD5 of its UTF-8 bytes, and returns null for null or
 * whitespace-only input or when hashing throws.
 */
package com.cyvatix.mergeSdk.merge.utils;

import java.security.MessageDigest;

public class Md5Hex {

    public static String md5(String data) {
        return digest(data, "md5");
    }

    private static String digest(String data, String alg) {
        String hex = null;
        if (data != null && data.trim().length() != 0) {
            if (alg == null || alg.trim().length() == 0) {
                // Digest algorithm names match case-insensitively, so the "md5" passed by md5
                // works the same as this fallback.
                alg = "MD5";
            }
            try {
                final MessageDigest m = MessageDigest.getInstance(alg);
                m.reset();
                m.update(data.getBytes("UTF-8"));
                byte[] digestData = m.digest();
                hex = toHex(digestData);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return hex;
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();

        for( int i=0; i < b.length; i++ ) {
            // Setting bit 8 forces three hex digits and the substring keeps the last two: 0x0a
            // gives 10a, then 0a.
            sb.append(
                    Integer.toHexString( (b[ i ] & 0xFF) | 0x100 ).substring( 1, 3 )
            );
        }

        return sb.toString();
    }
}
