package com.rallelix.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the query part of a contact link with AES under the app's one key. The result is
 * URL-safe Base64 (nonce followed by ciphertext and tag), so it can be appended to a link as it
 * is. GCM authenticates the text, so decrypting anything that was not made by encrypt throws.
 */
public class AESUtils {

    private static final byte[] KEY = {
            (byte) 0xa7, 0x7f, 0x5c, (byte) 0xb6, (byte) 0xd5, 0x55, (byte) 0x81, (byte) 0x82,
            0x39, 0x04, (byte) 0xdf, (byte) 0xdd, 0x26, (byte) 0xb0, (byte) 0xce, (byte) 0xeb
    };
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int NONCE_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public static String encrypt(String cleartext) throws Exception {
        byte[] nonce = new byte[NONCE_LENGTH];
        new SecureRandom().nextBytes(nonce);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new GCMParameterSpec(TAG_BITS, nonce));
        byte[] sealed = cipher.doFinal(cleartext.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[NONCE_LENGTH + sealed.length];
        System.arraycopy(nonce, 0, out, 0, NONCE_LENGTH);
        System.arraycopy(sealed, 0, out, NONCE_LENGTH, sealed.length);
        return Base64.encodeToString(out, BASE64_FLAGS);
    }

    public static String decrypt(String encrypted) throws Exception {
        byte[] in = Base64.decode(encrypted, BASE64_FLAGS);
        if (in.length <= NONCE_LENGTH) {
            throw new IllegalArgumentException("Not a ciphertext");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new GCMParameterSpec(TAG_BITS, in, 0, NONCE_LENGTH));
        return new String(cipher.doFinal(in, NONCE_LENGTH, in.length - NONCE_LENGTH), StandardCharsets.UTF_8);
    }
}
