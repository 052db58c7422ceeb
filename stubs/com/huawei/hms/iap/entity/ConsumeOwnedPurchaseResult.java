// Stand-in for Huawei HMS IAP ConsumeOwnedPurchaseResult: a consume that went through (the caller
// reads nothing from it).
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
}
