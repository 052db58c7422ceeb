/*
 * Holds a device id, push token and two user ids, all set by the constructor, and turns them into
 * JSON with Gson, which uses the field names as the keys.
 */
package com.talrolix.sdk.data;

import com.google.gson.Gson;

public class RegsiterPushTokenRequest {

    public String deviceId;
    public String token;
    public long userId;
    public long gameUserId;

    public RegsiterPushTokenRequest(String deviceId, String token, long userId, long gameUserId) {
        this.deviceId = deviceId;
        this.token = token;
        this.userId = userId;
        this.gameUserId = gameUserId;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

}
