/*
 * Verifies a SHA256WithRSA signature over UTF-8 purchase data with a base64 X.509 RSA public key
 * and returns the result as a boolean.
 */
package com.talrolix.sdk.huawei.common;

import android.text.TextUtils;
import android.util.Base64;

import com.talrolix.sdk.uitl.CrzyLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Signature check of Huawei IAP purchase data: SHA256WithRSA with the base64 X.509 public key
 * (the huaweiiap_public_key resource). Anything that cannot be verified fails the check.
 */
public class CipherUtil {
    private static final String TAG = "CipherUtil";

    private static final String SIGN_ALGORITHMS = "SHA256WithRSA";

    public static boolean doCheck(String content, String sign, String publicKey) {
        // Null or empty inputs fail before any crypto work is done.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(sign) || TextUtils.isEmpty(publicKey)) {
            CrzyLog.e(TAG, "doCheck: data, signature or public key is empty");
            return false;
        }
        // Every failure inside is caught and reported as false, including bad base64
        // (IllegalArgumentException) and an unparsable key, so callers cannot tell a malformed key
        // from a wrong signature.
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] encodedKey = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initVerify(pubKey);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            // The key and the signature are both decoded as standard base64, not the URL-safe
            // form.
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            CrzyLog.e(TAG, "doCheck " + e.getClass().getSimpleName() + ": " + e.getMessage());
            return false;
        }
    }
}
