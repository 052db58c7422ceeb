/*
 * Paged response holder: the result gives total and page counts and a list of items, each pairing
 * an app name and package id with a channel, a mission id and a separate promo config id, beside
 * code and messages.
 */
package com.talrolix.sdk.talrolix.mission.data;

import java.util.List;

public class MissionUpdateBonusConfigsData {

    public int code;
    public String message;
    public MissionUpdateBonusConfigsResult result;
    public Object errors;
    public String errorMessage;


    public class MissionUpdateBonusConfigsResult {

        public int totalCount;
        public int pageCount;
        public List<MissionUpdateBonusConfigsResultListItem> list;
    }

    public class MissionUpdateBonusConfigsResultListItem {

        public String appName;
        public String title;
        public String packageId;
        public int gameChannelId;
        public String description;
        public int missionInAppPromoConfigId;
        public int missionId;
        public String gameChannelName;
    }



}
