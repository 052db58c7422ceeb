// Stand-in for Huawei HMS IAP PurchaseIntentResult: its Status carries the payment screen as a
// resolution to start for result.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {

    private final Status status;

    public PurchaseIntentResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
