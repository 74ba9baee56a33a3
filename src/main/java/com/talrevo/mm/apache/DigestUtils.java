/*
 * Computes the MD5 digest of a byte array and returns it as hex text with two characters per byte,
 * so every result is 32 characters long.
 */
package com.talrevo.mm.apache;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests as lower-case hex text.
 */
public class DigestUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String md5Hex(byte[] data) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            // every Java platform provides MD5
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The right shift sign-extends negative bytes, and the mask keeps only the high
            // nibble. For example, byte 0xA7 (-89) gives index 10 ('a') and then 7.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
