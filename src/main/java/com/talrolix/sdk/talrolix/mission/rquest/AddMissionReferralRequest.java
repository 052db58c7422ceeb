/*
 * Request body for submitting a referral code; the constructor's inviteCode is stored as
 * leaderReferralCode, so the JSON carries it under that name.
 */
package com.talrolix.sdk.talrolix.mission.rquest;

public class AddMissionReferralRequest extends BaseRequest {


    public int missionId;
    public String leaderReferralCode;
    public int languageType;


    public AddMissionReferralRequest(int missionId, String inviteCode, int languageType) {
        this.missionId = missionId;
        this.leaderReferralCode = inviteCode;
        this.languageType = languageType;
    }
}
