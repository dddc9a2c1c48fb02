/*
 * Hashes a string's UTF-8 bytes with SHA-256 and returns the 32-byte digest as 64 lowercase hex
 * characters.
 */
package com.norvebex.base.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 摘要
 */
public class SHA256 {

    /**
     * 字符串的 SHA-256 摘要，小写十六进制
     */
    public static String getSHA256StrJava(String str) {
        try {
            // A null str throws NullPointerException here, before hashing starts.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff maps the signed byte to 0–255, so -1 prints as ff; %02x pads
                // small values, e.g. 10 becomes 0a.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown unchecked, so callers need no try/catch.
            throw new IllegalStateException(e);
        }
    }
}
