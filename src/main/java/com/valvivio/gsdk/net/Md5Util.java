/*
 * Computes MD5 digests as hex. md5Hex hashes the string's bytes in the given charset, hex-encodes
 * them through bytesToHex and byteToHex, and uppercases the result; md5Short keeps the first 16 of
 * the 32 hex characters.
 */
package com.valvivio.gsdk.net;

import java.security.MessageDigest;

public class Md5Util {
    private static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    private static String byteToHex(byte b) {
        // Maps the signed byte to 0–255 before splitting it into two hex digits; e.g. byte -1
        // becomes 255, then 15 and 15, giving "ff".
        int n = b;
        if (n < 0)
            n = 256 + n;
        int d1 = n / 16;
        int d2 = n % 16;
        return HEX_DIGITS[d1] + HEX_DIGITS[d2];
    }

    private static String md5Hex(String origin, String charsetname) {
        String resultString = null;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            resultString = bytesToHex(md.digest(origin
                    .getBytes(charsetname)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultString.toUpperCase();
    }

    private static String bytesToHex(byte[] md5Bytes) {
        StringBuffer hexValue = new StringBuffer();

        for (int i = 0; i < md5Bytes.length; i++) {
            hexValue.append(byteToHex(md5Bytes[i]));
        }
        return hexValue.toString();
    }

    public static String md5Short(String origin, String charsetname) {
        String resultString = md5Hex(origin, charsetname);
        // The first 16 hex characters cover the first 8 digest bytes.
        resultString = resultString.substring(0, 16);
        return resultString;
    }
}
