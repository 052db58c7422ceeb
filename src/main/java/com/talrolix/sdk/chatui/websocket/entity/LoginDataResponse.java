/*
 * Plain data holder for a login reply: code and message give the status, and result carries the
 * admin's id, name, access and refresh tokens, and two permission lists, one per game and one per
 * business area.
 */
package com.talrolix.sdk.chatui.websocket.entity;

import java.util.List;

public class LoginDataResponse {
    /**
     * Non-static inner class, so it needs an enclosing LoginDataResponse instance.
     */
    public class ResultData{
        public int adminUserId;
        public boolean isSuperAdmin;
        public String adminUserName;
        public String accessToken;
        public String refreshToken;
        public List<RoleGamePermission> roleGamePermissionList;
        public List<RolePermission> rolePermissionList;
    }
    public int code;
    public String message;
    public ResultData result;

    public static  class RoleGamePermission{
        public int gameId;
        public String gameName;
        public int bitWiseValue;
        public String permissions;
        public List<Integer> permissionsValue;
    }

    public static  class RolePermission{
        public String businessName;
        public int bitWiseValue;
        public String permissions;
        public List<Integer> permissionsValue;
    }
}
