// Stand-in for Play Games' GamesClientStatusCodes (shortened name c_2): a status code's name,
// handed on to the served GMS CommonStatusCodes.
package com.google.android.gms.games;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class c_2 {
    private c_2() {
    }

    /** getStatusCodeString */
    public static String b(int statusCode) {
        return CommonStatusCodes.getStatusCodeString(statusCode);
    }
}
