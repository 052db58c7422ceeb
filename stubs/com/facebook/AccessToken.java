// Stand-in for the Facebook SDK's AccessToken: the signed-in user's token and its expiry
// (0 = no expiry), as the login result gave them; the current token is set by login and cleared
// by logout.
package com.facebook;

public class AccessToken {

    private static AccessToken current;

    private final String token;
    private final long expiresAtMillis;

    public AccessToken(String token, long expiresAtMillis) {
        this.token = token;
        this.expiresAtMillis = expiresAtMillis;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        // Kept in memory only; the real SDK also caches it.
        current = accessToken;
    }

    public static synchronized boolean isCurrentAccessTokenActive() {
        return current != null && !current.isExpired();
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return expiresAtMillis != 0 && System.currentTimeMillis() >= expiresAtMillis;
    }

    @Override
    public String toString() {
        return "AccessToken{expired=" + isExpired() + "}";
    }
}
