// Stand-in for Google Sign-In's GoogleSignInOptions: what a sign-in asks for (an id token and/or a
// server auth code for a server client id, the email), with its Builder.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null, null, false);
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(true, null, null, false);

    final boolean games;
    final String idTokenClientId;
    final String authCodeClientId;
    final boolean email;

    private GoogleSignInOptions(boolean games, String idTokenClientId, String authCodeClientId, boolean email) {
        this.games = games;
        this.idTokenClientId = idTokenClientId;
        this.authCodeClientId = authCodeClientId;
        this.email = email;
    }

    public static final class Builder {
        private final boolean games;
        private String idTokenClientId;
        private String authCodeClientId;
        private boolean email;

        public Builder(GoogleSignInOptions base) {
            games = base.games;
            idTokenClientId = base.idTokenClientId;
            authCodeClientId = base.authCodeClientId;
            email = base.email;
        }

        public Builder requestIdToken(String serverClientId) {
            idTokenClientId = serverClientId;
            return this;
        }

        /**
         * Unlike the real builder, this stub does not check that this id matches the one given to
         * requestIdToken.
         */
        public Builder requestServerAuthCode(String serverClientId) {
            authCodeClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(games, idTokenClientId, authCodeClientId, email);
        }
    }
}
