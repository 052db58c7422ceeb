/*
 * Holds a response envelope of a code, a message and a result whose list carries events, each with
 * an id, a numeric type, a time string and a payload of red-dot counts, an achievement id and
 * per-language title and content.
 */
package com.talrolix.sdk.talrolix.acemsg.data;

import java.util.List;

public class AceMsgData {
    /**
     * All these nested classes are non-static, so an instance needs an enclosing AceMsgData.
     */
    public class AceMsgDataResult {
        public List<AceMsgDataSubResult> list;
    }

    public class AceMsgDataSubResult {
        public String eventId;
        public int eventType;
        public String eventTime;
        public AceMsgDataEventData eventData;
    }

    public class AceMsgDataEventData {
        public int achievementId;
        public int userInfoRedDotCount;
        public int gameInfoRedDotCount;
        public int achievementInfoRedDotCount;
        public int customerServiceRedDotCount;
        public int missionInfoRedDotCount;
        public int accountInfoRedDotCount;
        public List<INListItem> i18NList;
    }
    public class INListItem {
        public int languageType;
        public String title;
        public String content;
    }

    public int code;
    public String message;
    public AceMsgDataResult result;
}
