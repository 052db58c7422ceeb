// Stand-in for WeChat OpenSDK's IWXAPI implementation. WeChat counts as installed when its
// package (com.tencent.mm) is on the device. sendReq hands nothing on (there is no WeChat here):
// it logs each share request and keeps it in SENT, and answers false when WeChat is missing.
// handleIntent reads WeChat's answer from the intent that opened the entry activity: extra
// "_wxapi_command_type" (the request's type) and "_wxapi_baseresp_errcode" (0 when absent); an
// intent without a known type is not handled.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXApiStandIn implements IWXAPI {

    private static final String TAG = "WXApi";

    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());

    private final Context context;
    private final String appId;

    WXApiStandIn(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!isWXAppInstalled()) {
            Log.d(TAG, "sendReq: WeChat not installed");
            return false;
        }
        // Unlike the OpenSDK, whose sendReq checks the request's arguments and returns false for
        // an invalid one, any request is recorded here and answered true.
        String line = "appId=" + appId + " " + describe(req);
        Log.d(TAG, "sendReq " + line);
        SENT.add(line);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null) {
            return false;
        }
        int type = intent.getIntExtra(EXTRA_COMMAND_TYPE, 0);
        // Only the share response is read here, while the OpenSDK's handleIntent also passes other
        // command types on, including requests from WeChat to onReq.
        if (type != ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            return false;
        }
        BaseResp resp = new SendMessageToWX.Resp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        handler.onResp(resp);
        return true;
    }

    private static String describe(BaseReq req) {
        StringBuilder sb = new StringBuilder("type=").append(req.getType()).append(" transaction=").append(req.transaction);
        if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req send = (SendMessageToWX.Req) req;
            sb.append(" scene=").append(send.scene);
            if (send.message != null) {
                sb.append(" title=").append(send.message.title).append(" description=").append(send.message.description);
                if (send.message.mediaObject instanceof WXTextObject) {
                    sb.append(" text=").append(((WXTextObject) send.message.mediaObject).text);
                } else if (send.message.mediaObject instanceof WXWebpageObject) {
                    sb.append(" webpageUrl=").append(((WXWebpageObject) send.message.mediaObject).webpageUrl);
                } else if (send.message.mediaObject instanceof WXImageObject) {
                    byte[] image = ((WXImageObject) send.message.mediaObject).imageData;
                    sb.append(" image=").append(image == null ? 0 : image.length).append(" bytes");
                }
            }
        }
        return sb.toString();
    }
}
