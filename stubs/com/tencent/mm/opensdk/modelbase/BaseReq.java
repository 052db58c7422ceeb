// Stand-in for WeChat OpenSDK BaseReq: a request to WeChat, with the caller's transaction id.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();
}
