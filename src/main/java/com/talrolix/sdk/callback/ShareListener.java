/*
 * Empty implementation of IShareListener: each of its four callbacks does nothing, so a subclass
 * can override only the ones it handles.
 */
package com.talrolix.sdk.callback;

public class ShareListener implements IShareListener {
    @Override
    public void shareSuccess() {

    }

    @Override
    public void shareFail() {

    }

    @Override
    public void shareWindowClose() {

    }

    @Override
    public void onDynamicLinkCallback(String goodsUrl) {

    }
}
