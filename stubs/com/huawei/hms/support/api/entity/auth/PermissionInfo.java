// Stand-in for Huawei HMS account PermissionInfo: one permission (scope) asked for at sign-in,
// and the app id it was asked for, if one was given.
package com.huawei.hms.support.api.entity.auth;

public class PermissionInfo {

    private final String permission;
    private final String appID;

    public PermissionInfo(String permission, String appID) {
        this.permission = permission;
        this.appID = appID;
    }

    public String getPermission() {
        return permission;
    }

    public String getAppID() {
        return appID;
    }
}
