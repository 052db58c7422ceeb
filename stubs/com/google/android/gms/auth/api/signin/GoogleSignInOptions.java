// Stand-in for Google Sign-In's GoogleSignInOptions: what a sign-in asks for (an id token and/or a
// server auth code for a server client id, the email), with its Builder (shortened name a_2).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /** DEFAULT_SIGN_IN */
    public static final GoogleSignInOptions a = new GoogleSignInOptions(false, null, null, false);
    /** DEFAULT_GAMES_SIGN_IN */
    public static final GoogleSignInOptions b = new GoogleSignInOptions(true, null, null, false);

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

    /** Builder */
    public static final class a_2 {
        private final boolean games;
        private String idTokenClientId;
        private String authCodeClientId;
        private boolean email;

        public a_2(GoogleSignInOptions base) {
            games = base.games;
            idTokenClientId = base.idTokenClientId;
            authCodeClientId = base.authCodeClientId;
            email = base.email;
        }

        /** requestIdToken */
        public a_2 a(String serverClientId) {
            idTokenClientId = serverClientId;
            return this;
        }

        /** requestServerAuthCode */
        public a_2 b(String serverClientId) {
            authCodeClientId = serverClientId;
            return this;
        }

        /** requestEmail */
        public a_2 a() {
            email = true;
            return this;
        }

        /** build */
        public GoogleSignInOptions d() {
            return new GoogleSignInOptions(games, idTokenClientId, authCodeClientId, email);
        }
    }
}
