package com.taltator.airisdk.core.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the log store access keys kept in the config: Base64 of AES-128-CBC, PKCS5 padding,
 * fixed key and IV.
 */
public class AESUtils {
    private static final byte[] KEY = "p9Xv2LqT8sWm4RzN".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "h3Kd7YbQ1nVc6TfE".getBytes(StandardCharsets.US_ASCII);

    /**
     * The plain text, or "" (logged under logTag) when the text cannot be decrypted.
     */
    public static String aliyunDecrypt(String logTag, String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.e(logTag + "decrypt failed: " + e);
            return "";
        }
    }
}
