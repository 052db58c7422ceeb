/*
 * Callback contract for a payment outcome: data on success, a message on failure.
 */
package com.talrolix.sdk.callback;

public interface PayListener {

    /**
     * 成功
     */
    void paySuccess(String data);

    /**
     * 失敗
     */
    void payFail(String message);
}
