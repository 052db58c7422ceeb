/*
 * Delivers a PurchaseIntentResult on success, or the exception that stopped it.
 */
package com.talrolix.sdk.huawei.callback;

import com.huawei.hms.iap.entity.PurchaseIntentResult;

public interface PurchaseIntentResultCallback {
    void onSuccess(PurchaseIntentResult result);

    void onFail(Exception e);
}
