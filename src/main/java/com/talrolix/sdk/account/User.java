/*
 * Plain data object for one signed-in account: identity, tokens, profile and flags, each read and
 * written through a getter and setter with no validation or copying.
 */
package com.talrolix.sdk.account;

import java.util.List;

public class User {
    /**
     * Access and refresh tokens are stored as given, with no expiry tracking in this class.
     */
    private String accessToken;
    private int accountScore;
    private String avatar;
    private int defaultGameUserId;
    private List<String> gameUserIds;
    private boolean hasAskedRate;
    private boolean isGuest;
    private boolean isNewUserRegistration;
    private int languageType;
    /**
     * Kept as a string; no date parsing is done in this class.
     */
    private String lastLoginTime;
    private String orgInfo;
    private String refreshToken;
    private String signInToken;
    private String userName;
    private long userId;

    /**
     * Leaves every field at its Java default: null strings and list, 0 for numbers, false for
     * flags. CubeMsgManager.getUser returns such an object when no user is held.
     */
    public User() {
    }

    /**
     * Sets only the name, the id and the two tokens; the rest keep their defaults, e.g. isGuest
     * false and gameUserIds null.
     */
    public User(String userName, long userId, String accessToken, String refreshToken) {
        this.userName = userName;
        this.userId = userId;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getAccountScore() {
        return accountScore;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getDefaultGameUserId() {
        return defaultGameUserId;
    }

    /**
     * Returns the stored list reference itself, or null if it was never set, so edits made by the
     * caller change this user.
     */
    public List<String> getGameUserIds() {
        return gameUserIds;
    }

    public int getLanguageType() {
        return languageType;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public String getOrgInfo() {
        return orgInfo;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getSignInToken() {
        return signInToken;
    }

    public long getUserId() {
        return this.userId;
    }

    public String getUserName() {
        return this.userName;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public boolean isHasAskedRate() {
        return hasAskedRate;
    }

    public boolean isNewUserRegistration() {
        return isNewUserRegistration;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAccountScore(int accountScore) {
        this.accountScore = accountScore;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDefaultGameUserId(int defaultGameUserId) {
        this.defaultGameUserId = defaultGameUserId;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through here.
     */
    public void setGameUserIds(List<String> gameUserIds) {
        this.gameUserIds = gameUserIds;
    }

    public void setGuest(boolean isGuest) {
        this.isGuest = isGuest;
    }

    public void setHasAskedRate(boolean hasAskedRate) {
        this.hasAskedRate = hasAskedRate;
    }

    public void setLanguageType(int languageType) {
        this.languageType = languageType;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setNewUserRegistration(boolean isNewUserRegistration) {
        this.isNewUserRegistration = isNewUserRegistration;
    }

    public void setOrgInfo(String orgInfo) {
        this.orgInfo = orgInfo;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setSignInToken(String signInToken) {
        this.signInToken = signInToken;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
