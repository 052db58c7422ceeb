package com.talrolix.sdk.chatui.websocket;

/**
 * Gets every text message the chat socket receives, on the socket's thread.
 */
public interface IReceiveMessage {
    void onMessage(String text);
}
