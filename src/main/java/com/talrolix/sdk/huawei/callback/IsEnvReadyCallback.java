/*
 * Success takes no data, while failure passes the exception that caused it.
 */
package com.talrolix.sdk.huawei.callback;

/**
 * 判断环境是否满足, 能否使用IAP
 */
public interface IsEnvReadyCallback {
    void onSuccess();

    void onFail(Exception e);
}
