/*
 * Seals and opens config bytes with AES-GCM, laid out as the IV followed by the ciphertext and its
 * tag. Both directions derive the key afresh from SimaoUtils.getZyKey, so decryption answers null
 * until setZyKey has been called.
 */
package com.welvalia.spfan;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The config's format (server reply, saved file, default asset): AES-GCM under the SHA-256 of the
 * ZYKey, the 12-byte IV first. Decryption answers null when the data or the key is wrong.
 */
public class SimaoSecurity {
    private static final int IV_LENGTH = 12;

    public static byte[] encryptData(byte[] data) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // Each call draws a fresh random IV, since GCM must not reuse an IV under the same
            // key.
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(data);
            // Example: 100 bytes in give 12 IV bytes, 100 cipher bytes and a 16-byte tag, 128
            // bytes in all.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] decryptData(byte[] data) {
        // Twelve bytes or fewer cannot hold any ciphertext, so they are turned away before a
        // cipher is built.
        if (data == null || data.length <= IV_LENGTH || SimaoUtils.getZyKey() == null) {
            return null;
        }
        try {
            return cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, IV_LENGTH)).doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            // A wrong key or a changed byte fails the tag check, and that failure ends up here as
            // null.
            return null;
        }
    }

    private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        // SHA-256 gives 32 bytes, so the key is AES-256 whatever the ZYKey's length.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(SimaoUtils.getZyKey().getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
