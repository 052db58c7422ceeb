/*
 * Two referral page callbacks: claim a reward, and submit a referral code for a mission.
 */
package com.talrolix.sdk.talrolix.mission.intf;

public interface IReferralPageFragment {
    void clickGetReward();

    void clickSubmitInvitationCode(int missionId, String referralCode);


}
