// Stand-in for Huawei HMS IAP IsEnvReadyResult: the IAP environment can be used (the caller reads
// nothing from it).
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
