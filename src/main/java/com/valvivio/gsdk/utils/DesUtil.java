/*
 * The request and response cipher: DES in CBC mode with PKCS5 padding, keyed by the first eight
 * bytes of the key and started from the next eight (CryptoUtil.sign gives sixteen), carried as
 * Base64 text. Decrypting what encrypt gave with the same key gives the data back.
 */
package com.valvivio.gsdk.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtil {
    public static String encrypt(String data, String key) {
        byte[] out = run(Cipher.ENCRYPT_MODE, data.getBytes(StandardCharsets.UTF_8), key);
        return Base64.getEncoder().encodeToString(out);
    }

    public static String decrypt(String data, String key) {
        byte[] out = run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(data), key);
        return new String(out, StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, byte[] input, String key) {
        try {
            byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(bytes)),
                    new IvParameterSpec(Arrays.copyOfRange(bytes, 8, 16)));
            return cipher.doFinal(input);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalArgumentException("DES failed: " + e.getMessage(), e);
        }
    }
}
