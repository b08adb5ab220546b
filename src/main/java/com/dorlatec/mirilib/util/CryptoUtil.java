package com.dorlatec.mirilib.util;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of stored numbers, the password hash and the dynamic number.
 */
public class CryptoUtil {
    /** A dynamic number stays the same within one step of this many milliseconds. */
    public static final long TIME_STEP_MILLIS = 30000;

    private static final BigInteger TEN_POW_16 = BigInteger.TEN.pow(16);

    /** AES of the text under a 128-bit key taken from SHA-256 of the key; the same input always gives the same output. */
    public static String encrypt(String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(sha256(key), 16), "AES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /** The SHA-256 of the password as lower-case hex. */
    public static String getPasswordHash(String password) {
        return String.format("%064x", new BigInteger(1, sha256(password)));
    }

    /** 16 digits: HMAC-SHA256 of the seed over the time step holding timeMillis, mod 10^16. */
    public static String generateDynamicNumber(String seed, long timeMillis) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(seed.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] step = ByteBuffer.allocate(8).putLong(timeMillis / TIME_STEP_MILLIS).array();
            BigInteger number = new BigInteger(1, mac.doFinal(step)).mod(TEN_POW_16);
            return String.format("%016d", number);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
