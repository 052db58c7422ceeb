/*
 * Mirrors a server response of a code, a message and a result with a total count and a list of
 * message entries. Each entry carries an ordering index, a type, text, a url, a condition, timing
 * values and a location string.
 */
package com.talrolix.sdk.talrolix.acemsg.data;

import java.util.List;

public class CubeMsgResponseData {
    public class Result {
        public int totalCount;
        public List<CubeMsgDataSubResult> list;
    }

    public class CubeMsgDataSubResult {
        public int index;
        public int recommendGameId;
        public int messageType;
        public String title;
        public String url;
        public String content;
        public String condition;
        /**
         * Both sides share ButtonInfo, which holds a type, a label and an action number.
         */
        public ButtonInfo leftInfo;
        public ButtonInfo rightInfo;
        public int firstDelayTime;
        public int coolingTime;
        public String gameLocation;
    }
    public class ButtonInfo {
        public int buttonType;
        public String buttonContent;
        public int buttonAction;
    }
    public int code;
    public String message;
    public Result result;
}
