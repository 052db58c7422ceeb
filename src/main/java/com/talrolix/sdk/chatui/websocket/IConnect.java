package com.talrolix.sdk.chatui.websocket;

/**
 * Told by WebSocketService, on the main thread, that the chat socket closed.
 */
public interface IConnect {
    void onClose();
}
