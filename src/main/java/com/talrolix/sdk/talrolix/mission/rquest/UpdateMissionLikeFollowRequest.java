/*
 * Request body naming a mission, an option and a language, plus a missionType code for which the
 * class defines six values, numbered one through six.
 */
package com.talrolix.sdk.talrolix.mission.rquest;

public class UpdateMissionLikeFollowRequest extends BaseRequest {

    /**
     * Being static, these codes are not part of the serialized body; only the four instance fields
     * below are.
     */
    public static int COMMENT = 1;
    public static int FOLLOW = 2;
    public static int UPDATE_AWARD = 3;
    public static int REFERRAL = 4;
    public static int DOWNLOAD_AWARD = 5;
    public static int SHARE = 6;


    public int missionId;
    public int missionOptionId;
    public int missionType;
    public int languageType;

    public UpdateMissionLikeFollowRequest(int missionId, int missionOptionId, int missionType, int languageType) {
        this.missionId = missionId;
        this.missionOptionId = missionOptionId;
        this.missionType = missionType;
        this.languageType = languageType;
    }


}
