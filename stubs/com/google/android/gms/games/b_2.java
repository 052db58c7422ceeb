// Stand-in for Play Games' Games (shortened name b_2): hands out the achievements and leaderboards
// clients of a signed-in account.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class b_2 {
    private b_2() {
    }

    /** getAchievementsClient */
    public static a_2 a(Activity activity, GoogleSignInAccount account) {
        return new a_2(account.getEmail());
    }

    /** getLeaderboardsClient */
    public static g b(Activity activity, GoogleSignInAccount account) {
        return new g(account.getEmail());
    }
}
