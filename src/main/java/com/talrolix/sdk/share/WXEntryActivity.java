/*
 * Receives WeChat SDK callbacks: onCreate passes the launching intent to the application's IWXAPI
 * with this activity as handler, which then calls onReq or onResp. For a send-message response the
 * activity closes, after logging the error code when the share did not succeed; other response
 * types leave it open.
 */
package com.talrolix.sdk.share;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.R;
import com.talrolix.sdk.uitl.CrzyLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        TalroLixApplication.getApplication().getmWxApi().handleIntent(getIntent(),this);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Stores the new intent as current; only onCreate hands an intent to handleIntent.
        setIntent(intent);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req)
    {

    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode!=BaseResp.ErrCode.ERR_OK){
            if (resp.getType()== ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
                CrzyLog.i("WXEntryActivity",">>>errCode = "+resp.errCode);
                finish();
            }

        }else {
            if (resp.getType()== ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
                finish();
            }
        }
    }





}
