/*
 * Builds upload credentials and storage keys on the device. getLocalUploadToken reads the access
 * key, secret key and bucket from string resources and makes a policy that expires one hour from
 * now. It then signs the encoded policy. createKey names the stored file, and the two methods
 * share no state.
 */
package com.elvania.crm.util.qiniu;

import android.content.Context;
import android.util.Base64;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.storage.MainApplication;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 七牛式上传凭证与文件key：凭证在本地生成（accessKey:签名:上传策略），
 * 策略为{"scope":空间,"deadline":过期秒}，签名为HMAC-SHA1，均为URL安全的Base64；密钥、空间取自设置
 */
public class QiniuUploadUtils {

    /** 凭证有效期（秒） */
    private static final long TOKEN_EXPIRES = 3600;

    /**
     * URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_WRAP keeps each encoded part free
     * of line breaks.
     */
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

    public static String getLocalUploadToken() {
        Context context = MainApplication.getInstance().getApplicationContext();
        String accessKey = context.getString(R.string.qiniu_access_key);
        String secretKey = context.getString(R.string.qiniu_secret_key);
        String bucket = context.getString(R.string.qiniu_bucket);
        // The deadline is in Unix seconds: 5,000 ms since the epoch gives 5 + 3600 = 3605.
        long deadline = System.currentTimeMillis() / 1000 + TOKEN_EXPIRES;
        String policy = "{\"scope\":\"" + bucket + "\",\"deadline\":" + deadline + "}";
        String encodedPolicy = Base64.encodeToString(policy.getBytes(StandardCharsets.UTF_8), BASE64_FLAGS);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            // The signature covers the encoded policy string, not the raw JSON.
            byte[] sign = mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8));
            return accessKey + ":" + Base64.encodeToString(sign, BASE64_FLAGS) + ":" + encodedPolicy;
        } catch (Exception e) {
            // Checked crypto exceptions are rethrown unchecked, so callers get no checked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 文件key：租户/业务类型/随机串+原扩展名，如 12/dynamic/1f0c…9a.jpg
     */
    public static String createKey(Long tenantId, String itemType, String fileName) {
        String ext = "";
        if (fileName != null) {
            int dot = fileName.lastIndexOf('.');
            // An extension is kept only when a dot exists and is not the last character: "a.jpg"
            // keeps ".jpg", while "a." and "noext" keep nothing; for ".bashrc" the whole name
            // counts as the extension.
            if (dot >= 0 && dot < fileName.length() - 1) {
                ext = fileName.substring(dot);
            }
        }
        return tenantId + "/" + itemType + "/" + UUID.randomUUID().toString().replace("-", "") + ext;
    }
}
