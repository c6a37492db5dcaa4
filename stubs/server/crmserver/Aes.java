/*
 * Part of the CRM server stand-in: decrypts the password the app sends with AES256Encryption
 * (AES-256/CBC/PKCS5, Base64), with the key and IV of the app's setting.
 */
package crmserver;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Aes {

    private Aes() {
    }

    static String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(Settings.get("aes_key").getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(Settings.get("aes_iv").getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
