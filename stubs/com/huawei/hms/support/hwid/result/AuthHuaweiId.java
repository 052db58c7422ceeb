// Stand-in for Huawei HMS account AuthHuaweiId: the signed-in account as the sign-in result
// gave it (display name, access token, ID token).
package com.huawei.hms.support.hwid.result;

public class AuthHuaweiId {

    private final String displayName;
    private final String accessToken;
    private final String idToken;

    public AuthHuaweiId(String displayName, String accessToken, String idToken) {
        this.displayName = displayName;
        this.accessToken = accessToken;
        this.idToken = idToken;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
