/*
 * Delivers owned purchases as an OwnedPurchasesResult, or the exception on failure.
 */
package com.talrolix.sdk.huawei.callback;

import com.huawei.hms.iap.entity.OwnedPurchasesResult;

public interface QueryPurchasesCallback {
    void onSuccess(OwnedPurchasesResult result);

    void onFail(Exception e);
}
