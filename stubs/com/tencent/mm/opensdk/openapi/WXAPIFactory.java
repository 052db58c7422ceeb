// Stand-in for WeChat OpenSDK WXAPIFactory: makes the IWXAPI stand-in for an app id.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // checkSignature is ignored here, unlike OpenSDK, which uses it to decide whether to
        // verify WeChat's app signature.
        return new WXApiStandIn(context, appId);
    }
}
