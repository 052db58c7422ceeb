/*
 * Request body listing product codes for a game; gameChanelId starts at 2 unless reassigned.
 */
package com.talrolix.sdk.data;

import java.util.List;

public class ChannelProductIdRequest {
    public int gameId;
    public int gameChanelId = 2;
    public List<Integer> productCodeList;
}
