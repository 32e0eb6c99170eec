/*
 * Checks MLHttpUtils.Sign against an MD5 hex digest computed here from the expected canonical
 * string.
 */
package com.melredor.sdk.utils;

import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Statics;

@RunWith(RobolectricTestRunner.class)
public class MLHttpUtilsTest {

    @After
    public void reset() {
        Statics.reset();
    }

    /** The sign covers the non-empty body fields as sent and the headers with lower-cased names and trimmed values, sorted, then the app key. */
    @Test
    public void signSortsFieldsLowerCasesHeadersAndDropsEmptyValues() throws Exception {
        Map<String, String> body = new HashMap<>();
        body.put("channelId", "1001");
        body.put("empty", "");
        Map<String, String> headers = new HashMap<>();
        headers.put("X-App-Time", "5");
        headers.put("X-App-OS", " Android ");
        // Expected input: the empty field is dropped, header names are lower-cased and values
        // trimmed, all pairs are sorted by key and joined with "&", and the key K is appended with
        // no separator.
        byte[] md5 = MessageDigest.getInstance("MD5").digest("channelId=1001&x-app-os=Android&x-app-time=5&K".getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            // Formatter treats a negative byte as unsigned, so each byte gives exactly two
            // lower-case hex digits and the string has 32.
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), MLHttpUtils.Sign(body, headers, "K"));
    }
}
