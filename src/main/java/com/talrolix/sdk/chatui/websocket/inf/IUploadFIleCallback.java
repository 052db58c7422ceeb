/*
 * Reports an upload's outcome: a URL on success, nothing on failure.
 */
package com.talrolix.sdk.chatui.websocket.inf;

public interface IUploadFIleCallback {
    void onSuccess(String imgUrl);
    void onFail();
}
