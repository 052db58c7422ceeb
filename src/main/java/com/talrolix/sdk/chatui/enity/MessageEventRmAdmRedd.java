/*
 * Event holding only a receiving user id as a long.
 */
package com.talrolix.sdk.chatui.enity;

public class MessageEventRmAdmRedd {
    public long receiveUserId;

    public MessageEventRmAdmRedd(long receiveUserId) {
        this.receiveUserId = receiveUserId;
    }
}
