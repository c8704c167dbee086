package com.melmero.trendsave.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wraps the shop server's request and response text: AES-256/CBC/PKCS5, IV = the key's first 16 bytes, Base64.
 * The key is a protocol setting that the server reads too (system property trendsave.aes.key).
 */
public class AES256Cipher {
    public static final String KEY_PROPERTY = "trendsave.aes.key";
    public static final String DEFAULT_KEY = "trendsave-shop-protocol-key-0001";

    private static Cipher cipher(int mode) throws Exception {
        byte[] key = System.getProperty(KEY_PROPERTY, DEFAULT_KEY).getBytes(StandardCharsets.UTF_8);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(key, 16)));
        return c;
    }

    public static String AES_Encode(String str) throws Exception {
        byte[] enc = cipher(Cipher.ENCRYPT_MODE).doFinal(str.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(enc, Base64.NO_WRAP);
    }

    public static String AES_Decode(String str) throws Exception {
        byte[] dec = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(str, Base64.DEFAULT));
        return new String(dec, StandardCharsets.UTF_8);
    }
}
