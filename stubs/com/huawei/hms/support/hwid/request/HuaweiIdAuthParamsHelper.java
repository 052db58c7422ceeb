// Stand-in for Huawei HMS account HuaweiIdAuthParamsHelper: builds HuaweiIdAuthParams from a base
// set, adding the ID token and access token permissions when asked.
package com.huawei.hms.support.hwid.request;

import com.huawei.hms.support.api.entity.auth.PermissionInfo;

import java.util.ArrayList;
import java.util.List;

public class HuaweiIdAuthParamsHelper {

    private final List<PermissionInfo> permissionInfos;

    public HuaweiIdAuthParamsHelper(HuaweiIdAuthParams params) {
        this.permissionInfos = new ArrayList<>(params.getPermissionInfos());
    }

    public HuaweiIdAuthParamsHelper setIdToken() {
        add(HuaweiIdAuthParams.PERMISSION_ID_TOKEN);
        return this;
    }

    public HuaweiIdAuthParamsHelper setAccessToken() {
        add(HuaweiIdAuthParams.PERMISSION_ACCESS_TOKEN);
        return this;
    }

    public HuaweiIdAuthParams createParams() {
        return new HuaweiIdAuthParams(permissionInfos);
    }

    private void add(String permission) {
        for (PermissionInfo info : permissionInfos) {
            if (permission.equals(info.getPermission())) {
                return;
            }
        }
        permissionInfos.add(new PermissionInfo(permission, null));
    }
}
