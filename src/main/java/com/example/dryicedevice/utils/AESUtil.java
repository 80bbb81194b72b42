/*
 * One static call does every step: Base64-decode the code, derive the key, take the IV from the
 * code's first bytes and decrypt the rest.
 */
package com.example.dryicedevice.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES decryption of boot codes. A code is Base64 of a 12-byte IV followed by the AES-GCM cipher
 * text and tag; the AES key is the SHA-256 of the key string. Any failure, including a code that
 * was not made with this key, throws.
 */
public class AESUtil {

    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    public static String aesDecrypt(String key, String data) throws Exception {
        byte[] raw = Base64.decode(data, Base64.DEFAULT);
        // SHA-256 yields 32 bytes, so this is AES-256, and the same key string always gives the
        // same key.
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"),
                new GCMParameterSpec(TAG_BITS, raw, 0, IV_LENGTH));
        // Bytes from 12 on are cipher text plus the 16-byte tag, which doFinal checks before
        // returning; fewer than 28 decoded bytes cannot hold both IV and tag.
        byte[] plain = cipher.doFinal(raw, IV_LENGTH, raw.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }
}
