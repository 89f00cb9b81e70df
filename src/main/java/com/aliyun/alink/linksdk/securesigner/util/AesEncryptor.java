/*
 * Encrypts and decrypts UTF-8 strings with AES-GCM, using the key string's UTF-8 bytes directly as
 * the key. encrypt draws a fresh random 12-byte IV on each call and puts it in front of the
 * ciphertext, and decrypt splits it off again, so both sides must use the same IV_LENGTH and
 * GCM_TAG_LENGTH.
 */
package com.aliyun.alink.linksdk.securesigner.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Output is Base64 of the IV followed by the ciphertext, with the GCM tag on the end. With
 * Base64.NO_WRAP there are no line breaks.
 */
public class AesEncryptor{
    public static final String TRANSFORMATION = "AES/GCM/NoPadding";
    public static final String AES = "AES";
    public static final int IV_LENGTH = 12;
    /**
     * Tag length in bits, so 16 tag bytes follow the ciphertext.
     */
    public static final int GCM_TAG_LENGTH = 128;

    // 加密方法
    public static String encrypt(String key, String plainText) throws Exception {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        // Length is counted in UTF-8 bytes, not characters: a 16-character ASCII key gives
        // AES-128, but multibyte characters change the count.
        if (keyBytes.length != 16 && keyBytes.length != 24 && keyBytes.length != 32) {
            throw new IllegalArgumentException("Invalid AES key length (must be 16, 24, or 32 bytes)");
        }
        SecretKey secretKey = new SecretKeySpec(keyBytes, AES);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // With a new IV each time, encrypting the same text twice gives different output.
        byte[] iv = generateIV();
        GCMParameterSpec spec = new GCMParameterSpec(GCM_TAG_LENGTH, iv);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, spec);
        byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        // Example: 5 plaintext bytes give 5 + 16 tag = 21 ciphertext bytes, so 12 + 21 = 33 bytes
        // are encoded.
        byte[] encrypted = new byte[iv.length + cipherText.length];
        System.arraycopy(iv, 0, encrypted, 0, iv.length);
        System.arraycopy(cipherText, 0, encrypted, iv.length, cipherText.length);
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    // 解密方法
    public static String decrypt(String key, String encryptedText) throws Exception {
        byte[] encrypted = Base64.decode(encryptedText, Base64.NO_WRAP);
        // Only the IV part is checked here; input shorter than IV plus tag goes on to doFinal,
        // which throws.
        if (encrypted.length < IV_LENGTH) {
            throw new IllegalArgumentException("Encrypted data is too short");
        }
        byte[] iv = new byte[IV_LENGTH];
        System.arraycopy(encrypted, 0, iv, 0, IV_LENGTH);
        GCMParameterSpec spec = new GCMParameterSpec(GCM_TAG_LENGTH, iv);
        byte[] cipherText = new byte[encrypted.length - IV_LENGTH];
        System.arraycopy(encrypted, IV_LENGTH, cipherText, 0, cipherText.length);
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        if (keyBytes.length != 16 && keyBytes.length != 24 && keyBytes.length != 32) {
            throw new IllegalArgumentException("Invalid AES key length (must be 16, 24, or 32 bytes)");
        }
        SecretKey secretKey = new SecretKeySpec(keyBytes, AES);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, spec);
        // doFinal checks the tag and throws when the key, IV or data do not match, so altered
        // input yields no plaintext.
        byte[] plainBytes = cipher.doFinal(cipherText);
        return new String(plainBytes, StandardCharsets.UTF_8);
    }

    public static byte[] generateIV() {
        byte[] iv = new byte[IV_LENGTH];
        SecureRandom random = new SecureRandom();
        random.nextBytes(iv);
        return iv;
    }

}
