/*
 * Holds a game id and a game channel id as public fields, on top of whatever BaseRequest carries.
 */
package com.talrolix.sdk.account.request;

import com.talrolix.sdk.talrolix.mission.rquest.BaseRequest;

public class RateAskedRequest extends BaseRequest {
    public int gameId;
    public int gameChannelId;

    public RateAskedRequest(int gameId, int gameChannelId) {
        this.gameId = gameId;
        this.gameChannelId = gameChannelId;
    }
}
