/*
 * Hashes the UTF-8 bytes of text with MD5 and prints them as 32 lowercase hex digits. BigInteger
 * with sign 1 stays positive, and %032x restores the leading zeros it drops.
 */
package com.zenbefen.android.util.security;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncodeUtils {
    public static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
