/*
 * Encrypts and decrypts strings with AES in CBC mode and Base64-encodes the cipher text without
 * line breaks. Both directions build a fresh Cipher from the same key and IV held in resources, so
 * a value decrypts only with those same two resources.
 */
package com.elvania.crm.util;

import android.content.Context;
import android.util.Base64;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.storage.MainApplication;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/CBC/PKCS5加密（登录密码），密钥（32字节）与IV（16字节）取自设置aes_key、aes_iv，结果为Base64
 */
public class AES256Encryption {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encrypt(String plain) throws Exception {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String decrypt(String encrypted) throws Exception {
        byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
        return new String(plain, StandardCharsets.UTF_8);
    }

    /**
     * Key and IV are re-read from resources on each call. init throws when the key is not 16, 24
     * or 32 bytes or the IV is not 16 bytes.
     */
    private static Cipher cipher(int mode) throws Exception {
        Context context = MainApplication.getInstance().getApplicationContext();
        byte[] key = context.getString(R.string.aes_key).getBytes(StandardCharsets.UTF_8);
        byte[] iv = context.getString(R.string.aes_iv).getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
