/*
 * Declares loading of store product details from Google Play or Huawei, with each result passed to
 * a listener.
 */
package com.talrolix.sdk;

import com.talrolix.sdk.huawei.IHuaWeiIAPClient;

public interface IGetSkusClient {

    void getGoogleSkus(final ITalroLixSDK.OnGetSkuListener iGetSkusCallback);

    void getHuaweiSkus(final IHuaWeiIAPClient iHuaWeiIAPClient, final ITalroLixSDK.OnGetHwSkuListener iGetSkusCallback);


}
