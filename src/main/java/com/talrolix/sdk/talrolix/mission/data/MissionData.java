/*
 * Response holder for a mission listing: the result carries a total count, a list of mission
 * entries and one referral record, beside the usual code, messages and untyped errors.
 */
package com.talrolix.sdk.talrolix.mission.data;

import java.util.List;

public class MissionData {


    public int code;
    public String message;
    public MissioResult result;
    public Object errors;
    public String errorMessage;

    public class MissioResult {

        public int totalCount;
        public List<MissioData> list;
        public UserReferral userReferral;


    }

    /**
     * One mission entry; reward is a double, while targetNumber and completedCount are plain ints
     * with no relation enforced between them.
     */
    public static class MissioData {

        public int missionId;
        public int missionType;
        public String title;
        public String description;
        public String icon;
        public String content;
        public double reward;
        public int targetNumber;
        public int completedCount;
        public String url;
        public String followUrl;

        public int missionOptionId;
        public String targetVersion;
        public int gameId;
        public String downloadPackageId;
        public String downloadUrl;
        public String packageId;
        public String missionStatusDescription;
        public int missionStatus;
        public String merchantRemark;

        public String currencyCode;

        /**
         * Starts as false and is not touched by the constructor; being public, other code sets it
         * directly.
         */
        public boolean isClicked = false;


        /**
         * Sets only missionType, title and description; every other field keeps its Java default,
         * such as 0, 0.0, null or false.
         */
        public MissioData(int missionType, String title, String description) {
            this.missionType = missionType;
            this.title = title;
            this.description = description;
        }
    }


    /**
     * Referral record; missionTargetNumber is a String here, while the mission entry's
     * targetNumber is an int.
     */
    public static class UserReferral {

        public String leaderReferralCode;
        public int referralCount;
        public int missionId;
        public String userReferralCode;
        public int gameUserId;
        public int switchStatus;
        public String missionTargetNumber;


        public int missionType;
        public int gameId;
        public int gameChannelId;
        public String title;
        public String content;
        public int leaderReferralUserId;
        public String icon;

    }
}
