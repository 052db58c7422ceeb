/*
 * Adds achievement unlocking and incrementing, leaderboard score submission, and showing both
 * screens to the Google sign-in contract.
 */
package com.talrolix.sdk.google;

public interface IGooglePlayGameClient extends IGoogleSignInClient {
    void unlockAchievement(String achievementID);

    //对非线性成就增加一定步数的完成度。
    void incrementAchievement(String achievementID, int numSteps);

    void onShowAchievementsRequested();


    void submitScoreLeaderboard(String leaderboardId, int score);

    void onShowLeaderboardsRequested();
}
