/*
 * Callback for ID token verification; the String overload carries the signature.
 */
package com.talrolix.sdk.huawei.account;

public interface ICallBack {
    void onSuccess();

    void onSuccess(String sign);

    void onFailed();
}
