package com.talrolix.sdk.google.billing;

import android.text.TextUtils;
import android.util.Base64;

import com.talrolix.sdk.uitl.CrzyLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a Play purchase: the signed purchase JSON must carry a valid SHA1withRSA signature made
 * with the key whose base64 X.509 form is given (the base_64_public_key resource). Anything that
 * cannot be verified is refused.
 */
public class Security {
  private static final String TAG = "IABUtil/Security";

  private static final String KEY_FACTORY_ALGORITHM = "RSA";
  private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

  /**
   * @return true only when the signature verifies
   * @throws IOException if the key is not a valid base64 X.509 RSA key
   */
  public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
    // Empty input is refused without an exception; only a key that cannot be decoded throws.
    if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
      CrzyLog.w(TAG, "Purchase verification failed: missing key, data or signature.");
      return false;
    }
    // A malformed key throws IOException here rather than returning false, so callers must handle
    // both outcomes.
    PublicKey key = generatePublicKey(base64PublicKey);
    return verify(key, signedData, signature);
  }

  private static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
    try {
      byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
      KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
      return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
    } catch (NoSuchAlgorithmException e) {
      // RSA is always present; a missing one is a broken runtime
      throw new RuntimeException(e);
    } catch (InvalidKeySpecException | IllegalArgumentException e) {
      String msg = "Invalid key specification: " + e;
      CrzyLog.w(TAG, msg);
      throw new IOException(msg);
    }
  }

  private static boolean verify(PublicKey publicKey, String signedData, String signature) {
    byte[] signatureBytes;
    try {
      // A signature that is not valid base64 counts as a failed check, not as an error.
      signatureBytes = Base64.decode(signature, Base64.DEFAULT);
    } catch (IllegalArgumentException e) {
      CrzyLog.w(TAG, "Base64 decoding failed.");
      return false;
    }
    try {
      Signature signatureAlgorithm = Signature.getInstance(SIGNATURE_ALGORITHM);
      signatureAlgorithm.initVerify(publicKey);
      // The bytes checked are the UTF-8 form of signedData, so it must be the purchase JSON
      // exactly as signed; any changed character fails the check.
      signatureAlgorithm.update(signedData.getBytes(StandardCharsets.UTF_8));
      if (!signatureAlgorithm.verify(signatureBytes)) {
        CrzyLog.w(TAG, "Signature verification failed.");
        return false;
      }
      return true;
    } catch (NoSuchAlgorithmException e) {
      // As above, a missing algorithm means a broken runtime.
      throw new RuntimeException(e);
    } catch (InvalidKeyException e) {
      CrzyLog.e(TAG, "Invalid key specification.");
    } catch (SignatureException e) {
      CrzyLog.e(TAG, "Signature exception.");
    }
    // Key and signature errors land here and count as not verified.
    return false;
  }
}
