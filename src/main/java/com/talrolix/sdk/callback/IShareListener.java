package com.talrolix.sdk.callback;

public interface IShareListener {
    /**
     * share 成功
     */
    void shareSuccess();

    /**
     * share 失敗
     */
    void shareFail();

    /**
     * share window 關閉
     */
    void shareWindowClose();

    /**
     * Called with a generated link, separate from the three share outcome callbacks.
     */
    void onDynamicLinkCallback(String goodsUrl);
}
