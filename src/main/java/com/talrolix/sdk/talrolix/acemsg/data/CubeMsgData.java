/*
 * Carries one message to show, with its text, its timing values, its buttons and a status code.
 */
package com.talrolix.sdk.talrolix.acemsg.data;

import java.util.List;

public class CubeMsgData implements Comparable<CubeMsgData> {
    public String title;
    public String message;
    public int msgType;
    public String url;

    public int index;
    public int coolingTime;
    public int firstDelayTime;
    public String style;

    public int gameId;

    public List<CubeMsgButton> buttons;
    /**
     * Stays Integer.MAX_VALUE unless the one-argument constructor sets it.
     */
    public int statusCode = Integer.MAX_VALUE;

    @Override
    public int compareTo(CubeMsgData o) {
        // Sorts ascending by index, so index 1 comes before index 3.
        return this.index - o.index;
    }

    public CubeMsgData(int _statusCode) {
        statusCode = _statusCode;
    }

    public CubeMsgData() {

    }
}
