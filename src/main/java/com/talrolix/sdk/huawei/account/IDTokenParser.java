/*
 * Verifies a Huawei ID token in the background and reports the outcome to a callback. verify hands
 * the token to check on Constant.singleThreadExecutor. check decodes the three base64url parts and
 * tests alg, iss, aud and exp, then verifies the signature with a key from getPublicKey.
 * getPublicKey downloads the key set at Constant.CERT_URL on every call and picks the key named by
 * the header's kid. Any exception along the way is logged and ends in onFailed, the same as a
 * failed check.
 */
package com.talrolix.sdk.huawei.account;

import android.util.Base64;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.uitl.CrzyLog;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checks a Huawei ID token (a JWT): issuer Constant.ID_TOKEN_ISSUE, audience the app's client id,
 * not expired, and an RS256 signature by one of the keys published at Constant.CERT_URL. The
 * check runs off the calling thread; the callback gets onSuccess with the token's claims, or
 * onFailed for any token it cannot verify.
 */
public class IDTokenParser {
    private static final String TAG = "IDTokenParser";

    /**
     * JWT parts are base64url with no padding and no line breaks, so the same flags serve the
     * header, payload and signature and the JWK n and e fields.
     */
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public void verify(final String idToken, final ICallBack callBack) {
        Constant.singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays null when check rejects the token or throws, e.g. for a null idToken, bad
                // base64 or malformed JSON, so both cases end in onFailed.
                String claims = null;
                try {
                    claims = check(idToken);
                } catch (Exception e) {
                    CrzyLog.e(TAG, "verify " + e.getClass().getSimpleName() + ": " + e.getMessage());
                }
                if (claims != null) {
                    // Both callbacks run on the executor's thread, not on the thread that called
                    // verify.
                    callBack.onSuccess(claims);
                } else {
                    callBack.onFailed();
                }
            }
        });
    }

    /**
     * @return the payload JSON when every check passes, else null
     */
    private String check(String idToken) throws Exception {
        // String.split drops trailing empty strings, so a token such as "h.p." yields two parts
        // and is rejected here.
        String[] parts = idToken.split("\\.");
        if (parts.length != 3) {
            CrzyLog.w(TAG, "not a JWT");
            return null;
        }
        JSONObject header = new JSONObject(new String(Base64.decode(parts[0], FLAGS), StandardCharsets.UTF_8));
        String payloadJson = new String(Base64.decode(parts[1], FLAGS), StandardCharsets.UTF_8);
        JSONObject payload = new JSONObject(payloadJson);

        if (!"RS256".equals(header.optString("alg"))) {
            CrzyLog.w(TAG, "unsupported alg " + header.optString("alg"));
            return null;
        }
        if (!Constant.ID_TOKEN_ISSUE.equals(payload.optString("iss"))) {
            CrzyLog.w(TAG, "iss mismatch");
            return null;
        }
        if (!Constant.HW_CLIENT_ID.equals(payload.optString("aud"))) {
            CrzyLog.w(TAG, "aud mismatch");
            return null;
        }
        // exp is in seconds and optLong gives 0 when it is missing, so a token without exp counts
        // as expired; exp 100 becomes 100000 ms before the comparison.
        if (payload.optLong("exp") * 1000 <= System.currentTimeMillis()) {
            CrzyLog.w(TAG, "token expired");
            return null;
        }

        PublicKey key = getPublicKey(header.optString("kid"));
        if (key == null) {
            CrzyLog.w(TAG, "no key for kid " + header.optString("kid"));
            return null;
        }
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(key);
        // The signature covers the header and payload text exactly as it appears in the token, not
        // re-encoded JSON, so the original base64url parts are joined with the dot.
        signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
        if (!signature.verify(Base64.decode(parts[2], FLAGS))) {
            CrzyLog.w(TAG, "signature does not verify");
            return null;
        }
        return payloadJson;
    }

    /**
     * The RSA key of the given id from the published key set (JWKS).
     */
    private PublicKey getPublicKey(String kid) throws Exception {
        // A new client is built on each call, so every lookup fetches the key set fresh, with
        // 10-second connect and read timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(Constant.CERT_URL).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                CrzyLog.w(TAG, "cert fetch failed, code = " + response.code());
                return null;
            }
            JSONArray keys = new JSONObject(response.body().string()).getJSONArray("keys");
            for (int i = 0; i < keys.length(); i++) {
                JSONObject jwk = keys.getJSONObject(i);
                // A key must match both the id and the RSA type; if none matches, the loop ends
                // and the null return makes check reject the token.
                if (kid.equals(jwk.optString("kid")) && "RSA".equals(jwk.optString("kty"))) {
                    // Signum 1 reads the big-endian bytes as unsigned, so a single leading byte
                    // 0x80 counts as 128, not -128.
                    BigInteger modulus = new BigInteger(1, Base64.decode(jwk.getString("n"), FLAGS));
                    BigInteger exponent = new BigInteger(1, Base64.decode(jwk.getString("e"), FLAGS));
                    return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
                }
            }
        }
        return null;
    }
}
