/*
 * Event carrying an integer type code and, from the second constructor only, an activity.
 */
package com.talrolix.sdk.chatui.enity;

import android.app.Activity;

public class MessageEvent {

    public int type;

    public Activity activity;

    public MessageEvent(int type) {
        this.type = type;
    }

    public MessageEvent(int type, Activity activity) {
        this.type = type;
        this.activity = activity;
    }

}
