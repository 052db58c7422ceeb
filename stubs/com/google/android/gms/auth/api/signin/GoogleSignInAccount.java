// Stand-in for Google Sign-In's GoogleSignInAccount: the account the sign-in screen returned, with
// the id token and server auth code made for the server client id the options named (null when
// not asked for). The id token is an unsigned JWT ({"alg":"none"}) of the client id, the email
// and the times; it expires an hour after sign-in.
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInAccount {
    private static final long LIFETIME_SECONDS = 3600;

    private final String email;
    private final String idToken;
    private final String serverAuthCode;
    private final long expiresAtSeconds;

    GoogleSignInAccount(String email, String idTokenClientId, String authCodeClientId) {
        this.email = email;
        long now = System.currentTimeMillis() / 1000;
        this.expiresAtSeconds = now + LIFETIME_SECONDS;
        String token = null;
        if (idTokenClientId != null) {
            try {
                // Unsigned, unlike the Google-signed real id token, so servers verifying it reject
                // it.
                JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
                JSONObject payload = new JSONObject()
                        .put("aud", idTokenClientId)
                        .put("sub", UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString())
                        .put("email", email)
                        .put("iat", now)
                        .put("exp", expiresAtSeconds);
                token = base64(header.toString()) + "." + base64(payload.toString()) + ".";
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        this.idToken = token;
        // Google's token endpoint cannot exchange this, unlike a real code.
        this.serverAuthCode = authCodeClientId == null ? null
                : base64(authCodeClientId + "|" + email + "|" + now);
    }

    /** The account's email (the Play Games stand-in keys its state by it). */
    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    /** isExpired */
    public boolean k() {
        return System.currentTimeMillis() / 1000 >= expiresAtSeconds;
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{" + email + "}";
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
