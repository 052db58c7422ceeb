package com.talrolix.sdk.chatui.websocket;

/**
 * Socket state for WebSocketService: called on the socket's thread after each open (isReconnect
 * is false for the first one after init) and when an open socket drops or a connect fails.
 */
public interface IWebscoketConnect {
    void onConnectSuccess(boolean isReconnect);

    void onClose();
}
