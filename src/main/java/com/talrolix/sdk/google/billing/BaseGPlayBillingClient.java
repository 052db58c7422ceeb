/*
 * Abstract billing-client base that leaves the IGooglePlayBillingClient methods and setJsApi to
 * subclasses, and makes the init-listener setter a no-op.
 */
package com.talrolix.sdk.google.billing;

import com.talrolix.sdk.web.IGoogleBilllingJsApi;
import com.talrolix.sdk.web.IWebViewActivity;

public abstract class BaseGPlayBillingClient implements IGooglePlayBillingClient {

  public abstract void setJsApi(IGoogleBilllingJsApi api);

  public void setiGoolgePlayBillingInitListener(IWebViewActivity.IGoolgePlayBillingInitListener listener) {};
}
