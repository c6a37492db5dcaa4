/*
 * Hashes a string with MD5 over its UTF-8 bytes and returns 32 lowercase hex characters, so every
 * input yields a name of fixed length. Null input returns null.
 */
package com.elvania.crm.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 把字符串（如文件地址）编成固定长度、可作文件名的MD5十六进制串
 */
public class PasswordEncoder {

    public static String encode(String source) {
        if (source == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes from printing sign-extended, and %02x
                // pads values below 16 to two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
