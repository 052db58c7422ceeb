/*
 * Keeps one shared instance that reads and writes SDK session and settings values in the key-value
 * store returned by SharePreferenceCubeMsgCodeStorage.getSpStorage(), and also holds one User in
 * memory. Every save method for a stored key writes it and then commits. The getters apply their
 * own defaults for unset or out-of-range values, and the remove methods delete their keys. Some
 * keys are built per game by appending a fixed suffix to a package name, so save, get and remove
 * must all be given the same package name. The User is only held in a field here and is not
 * written to the store.
 */
package com.talrolix.sdk.account;

import android.text.TextUtils;

import com.talrolix.sdk.storage.SharePreferenceCubeMsgCodeStorage;
import com.talrolix.sdk.uitl.LanguageType;

import java.util.Set;

public class CubeMsgManager {
    /**
     * Signed-in user, kept only in memory: saveUser sets it, removeUserAccount nulls it, and clear
     * leaves it untouched.
     */
    private User userGlobal;

    /**
     * Holder class whose static initialiser runs the first time getInstance reads cubeMsgManager,
     * so the instance is created lazily and class initialisation runs only once even with
     * concurrent callers.
     */
    public static class CubeMsgManagerInternal {
        private static CubeMsgManager cubeMsgManager = new CubeMsgManager();

        private CubeMsgManagerInternal() {
        }
    }

    public static CubeMsgManager getInstance() {
        return CubeMsgManagerInternal.cubeMsgManager;
    }

    /**
     * Delegates to the store's clear(). The in-memory userGlobal is not reset, so call
     * removeUserAccount as well to drop the user.
     */
    public void clear() {
        SharePreferenceCubeMsgCodeStorage.getSpStorage().clear();
    }

    public String getAccountName() {
        String accountName = SharePreferenceCubeMsgCodeStorage.getSpStorage().getString("account_name");
        // Maps a null value to an empty string so callers need no null check; getContryCode and
        // getPassw do the same.
        return accountName == null ? "" : accountName;
    }

    // 获取国家码
    public String getContryCode() {
        String contryCode = SharePreferenceCubeMsgCodeStorage.getSpStorage().getString("country_code");
        return contryCode == null ? "" : contryCode;
    }

    public String getCurrencyCode() {
        // Unlike the account name, no null-to-empty mapping is applied here; the stored value is
        // returned as is.
        return SharePreferenceCubeMsgCodeStorage.getSpStorage().getString("cube_ace_currency_code");
    }

    // 获取语言类型，未保存时为0
    public int getLanguageType() {
        // Any stored value of zero or below is reported as 0, e.g. a saved -2 reads back as 0 and
        // a saved 3 as 3. The store is read twice for a positive value.
        return SharePreferenceCubeMsgCodeStorage.getSpStorage().getInt("language_type") <= 0 ? 0 : SharePreferenceCubeMsgCodeStorage.getSpStorage().getInt("language_type");
    }

    // 获取log日志文件上传时间
    public long getLastLogUploadTime() {
        return SharePreferenceCubeMsgCodeStorage.getSpStorage().getLong("exception_log_upload_time");
    }

    // 获取登录渠道类型值
    public int getLoginType() {
        // Zero or negative values, including a deliberately saved 0, read back as -1:
        // saveLoginType(0) then getLoginType() gives -1, while saveLoginType(2) gives 2.
        return SharePreferenceCubeMsgCodeStorage.getSpStorage().getInt("check_login_type") <= 0 ? -1 : SharePreferenceCubeMsgCodeStorage.getSpStorage().getInt("check_login_type");
    }

    // 获取下载app任务集合
    public Set<String> getMissionAppList() {
        // Returns whatever the store holds under this key; removeMissionAppList treats a null
        // result as nothing saved.
        return SharePreferenceCubeMsgCodeStorage.getSpStorage().getSet("app_package_list");
    }

    // 根据游戏包名获取消息是否已经显示
    public boolean getMsgIsAlreadyShow(String packageName) {
        // Per-game key: package "com.example.game" gives
        // "com.example.game_cube_ace_msg_last_already_show". A null package name becomes the
        // prefix "null" by Java string concatenation.
        String key = packageName + "_cube_ace_msg_last_already_show";
        return SharePreferenceCubeMsgCodeStorage.getSpStorage().getBoolean(key);
    }

    // 根据游戏包名获取用户最后一次点击提示消息的时间
    public long getMsgLastClickTime(String packageName) {
        // Same per-package key scheme as getMsgIsAlreadyShow, with the click-time suffix instead.
        String key = packageName + "_cube_ace_msg_last_click_time";
        return SharePreferenceCubeMsgCodeStorage.getSpStorage().getLong(key);
    }

    public String getPassw() {
        String passw = SharePreferenceCubeMsgCodeStorage.getSpStorage().getString("crzy_passw");
        return passw == null ? "" : passw;
    }

    // 获取用户选择的对应的国家语言
    public String getSDKLanguage() {
        // A null or empty stored language falls back to traditional Chinese from LanguageType;
        // otherwise the store is read a second time and that string is returned.
        if (TextUtils.isEmpty(SharePreferenceCubeMsgCodeStorage.getSpStorage().getString("app_sdk_language"))) {
            return LanguageType.CHINESE_TRADITIONAL.getLanguage();
        } else {
            return SharePreferenceCubeMsgCodeStorage.getSpStorage().getString("app_sdk_language");
        }
    }

    public int getSDKPreVersionCode() {
        return SharePreferenceCubeMsgCodeStorage.getSpStorage().getInt("app_sdk_pre_version_code");
    }

    // 获取sdk的版本信息
    public int getSDKVersionCode() {
        return SharePreferenceCubeMsgCodeStorage.getSpStorage().getInt("app_sdk_version_code");
    }

    // 获取用户二次登录的时间
    public int getSecondLoginTime(String firstTimeCameIn) {
        // The caller supplies the key itself. A stored value of zero or less reads as 1, e.g. a
        // saved 0 returns 1 and a saved 4 returns 4.
        return SharePreferenceCubeMsgCodeStorage.getSpStorage().getInt(firstTimeCameIn) <= 0 ? 1 : SharePreferenceCubeMsgCodeStorage.getSpStorage().getInt(firstTimeCameIn);
    }

    public String getUUid() {
        return SharePreferenceCubeMsgCodeStorage.getSpStorage().getString("cube_ace_uuid");
    }

    public User getUser() {
        // When no user is held, a new empty User is returned but not stored, so changes made to it
        // are not seen by later calls.
        return userGlobal == null ? new User() : userGlobal;
    }

    public void removeAccountName() {
        SharePreferenceCubeMsgCodeStorage.getSpStorage().removeAndCommit("account_name");
    }

    // 移除国家码
    public void removeContryCode() {
        SharePreferenceCubeMsgCodeStorage.getSpStorage().removeAndCommit("country_code");
    }

    public void removeCurrencyCode() {
        SharePreferenceCubeMsgCodeStorage.getSpStorage().remove("cube_ace_currency_code");
        SharePreferenceCubeMsgCodeStorage.getSpStorage().commit();
    }

    // 移除语言类型
    public void removeLanguageType() {
        SharePreferenceCubeMsgCodeStorage.getSpStorage().remove("language_type");
        SharePreferenceCubeMsgCodeStorage.getSpStorage().commit();
    }

    public void removeLastLogUploadTime() {
        SharePreferenceCubeMsgCodeStorage.getSpStorage().remove("exception_log_upload_time");
        SharePreferenceCubeMsgCodeStorage.getSpStorage().commit();
    }

    // 移除登录渠道类型值
    public void removeLoginType() {
        SharePreferenceCubeMsgCodeStorage.getSpStorage().remove("check_login_type");
        SharePreferenceCubeMsgCodeStorage.getSpStorage().commit();
    }

    // 移除下载app任务集合
    public void removeMissionAppList() {
        // Skips the remove and the commit when no set is stored.
        if (getMissionAppList() == null) {
            return;
        }

        SharePreferenceCubeMsgCodeStorage.getSpStorage().remove("app_package_list");
        SharePreferenceCubeMsgCodeStorage.getSpStorage().commit();
    }

    // 根据游戏包名移除消息是否已经显示的记录
    public void removeMsgIsAlreadyShow(String packageName) {
        // Calls remove only, and no commit follows in this method, unlike the matching save
        // method.
        String key = packageName + "_cube_ace_msg_last_already_show";
        SharePreferenceCubeMsgCodeStorage.getSpStorage().remove(key);
    }

    // 根据游戏包名移除用户最后一次点击提示消息的时间
    public void removeMsgLastClickTime(String packageName) {
        String key = packageName + "_cube_ace_msg_last_click_time";
        SharePreferenceCubeMsgCodeStorage.getSpStorage().remove(key);
    }

    public void removePassw() {
        SharePreferenceCubeMsgCodeStorage.getSpStorage().removeAndCommit("crzy_passw");
    }

    // 移除已经选择的国家语言
    public void removeSDKLanguage() {
        SharePreferenceCubeMsgCodeStorage.getSpStorage().remove("app_sdk_language");
        SharePreferenceCubeMsgCodeStorage.getSpStorage().commit();
    }

    public void removeSDKPreVersionCode() {
        SharePreferenceCubeMsgCodeStorage.getSpStorage().remove("app_sdk_pre_version_code");
        SharePreferenceCubeMsgCodeStorage.getSpStorage().commit();
    }

    // 移除sdk的版本信息
    public void removeSDKVersionCode() {
        SharePreferenceCubeMsgCodeStorage.getSpStorage().remove("app_sdk_version_code");
        SharePreferenceCubeMsgCodeStorage.getSpStorage().commit();
    }

    // 移除用户二次登录的时间
    public void removeSecondLoginTime() {
        // Removes the literal key "firstTimeCameIn", so it clears only a value that
        // saveSecondLoginTime stored under that exact string.
        SharePreferenceCubeMsgCodeStorage.getSpStorage().remove("firstTimeCameIn");
        SharePreferenceCubeMsgCodeStorage.getSpStorage().commit();
    }

    public void removeUUid() {
        SharePreferenceCubeMsgCodeStorage.getSpStorage().remove("cube_ace_uuid");
        SharePreferenceCubeMsgCodeStorage.getSpStorage().commit();
    }

    public void removeUserAccount() {
        // Only drops the in-memory reference; stored keys such as account_name stay until their
        // remove methods or clear run.
        userGlobal = null;
    }

    public void removeVerifyStatus() {
        SharePreferenceCubeMsgCodeStorage.getSpStorage().remove("verify_status");
        SharePreferenceCubeMsgCodeStorage.getSpStorage().commit();
    }

    // 保存当前登录用户的用户名
    public void saveAccountName(String accountName) {
        SharePreferenceCubeMsgCodeStorage.getSpStorage().saveString("account_name", accountName);
        SharePreferenceCubeMsgCodeStorage.getSpStorage().commit();
    }

    // 保存国家码
    public void saveContryCode(String contryCode) {
        SharePreferenceCubeMsgCodeStorage.getSpStorage().saveString("country_code", contryCode);
        SharePreferenceCubeMsgCodeStorage.getSpStorage().commit();
    }

    public void saveCurrencyCode(String currencyCode) {
        SharePreferenceCubeMsgCodeStorage.getSpStorage().saveString("cube_ace_currency_code", currencyCode);
        SharePreferenceCubeMsgCodeStorage.getSpStorage().commit();
    }

    // 保存语言类型
    public void saveLanguageType(int languageType) {
        SharePreferenceCubeMsgCodeStorage.getSpStorage().saveInt("language_type", languageType);
        SharePreferenceCubeMsgCodeStorage.getSpStorage().commit();
    }

    // 存储log日志文件上传时间
    public void saveLastLogUploadTime(long uploadTime) {
        SharePreferenceCubeMsgCodeStorage.getSpStorage().saveLong("exception_log_upload_time", uploadTime);
        SharePreferenceCubeMsgCodeStorage.getSpStorage().commit();
    }

    // 保存登录渠道类型值
    public void saveLoginType(int loginType) {
        SharePreferenceCubeMsgCodeStorage.getSpStorage().saveInt("check_login_type", loginType);
        SharePreferenceCubeMsgCodeStorage.getSpStorage().commit();
    }

    // 保存下载app任务集合儿
    public void saveMissionAppList(Set<String> missionApps) {
        SharePreferenceCubeMsgCodeStorage.getSpStorage().saveSet("app_package_list", missionApps);
        SharePreferenceCubeMsgCodeStorage.getSpStorage().commit();
    }

    // 根据游戏包名保存消息是否已经显示
    public void saveMsgIsAlreadyShow(String packageName, boolean isAlreadyShow) {
        String key = packageName + "_cube_ace_msg_last_already_show";
        SharePreferenceCubeMsgCodeStorage.getSpStorage().saveBoolean(key, isAlreadyShow);
        SharePreferenceCubeMsgCodeStorage.getSpStorage().commit();
    }

    // 根据游戏包名保存用户最后一次点击提示消息的时间
    public void saveMsgLastClickTime(String packageName, long lastClickTime) {
        String key = packageName + "_cube_ace_msg_last_click_time";
        SharePreferenceCubeMsgCodeStorage.getSpStorage().saveLong(key, lastClickTime);
        SharePreferenceCubeMsgCodeStorage.getSpStorage().commit();
    }

    public void savePassw(String passw) {
        SharePreferenceCubeMsgCodeStorage.getSpStorage().saveString("crzy_passw", passw);
        SharePreferenceCubeMsgCodeStorage.getSpStorage().commit();
    }

    // 保存用户选择的国家语言
    public void saveSDKLanguage(String language) {
        SharePreferenceCubeMsgCodeStorage.getSpStorage().saveString("app_sdk_language", language);
        SharePreferenceCubeMsgCodeStorage.getSpStorage().commit();
    }

    public void saveSDKPreVersionCode(int version) {
        SharePreferenceCubeMsgCodeStorage.getSpStorage().saveInt("app_sdk_pre_version_code", version);
        SharePreferenceCubeMsgCodeStorage.getSpStorage().commit();
    }

    // 保存sdk的版本信息
    public void saveSDKVersionCode(int versionCode) {
        SharePreferenceCubeMsgCodeStorage.getSpStorage().saveInt("app_sdk_version_code", versionCode);
        SharePreferenceCubeMsgCodeStorage.getSpStorage().commit();
    }

    // 保存用户二次登录的时间
    public void saveSecondLoginTime(String firstTimeCameIn, int secondLoginTime) {
        // The caller's string is the key, and it must match the one later passed to
        // getSecondLoginTime.
        SharePreferenceCubeMsgCodeStorage.getSpStorage().saveInt(firstTimeCameIn, secondLoginTime);
        SharePreferenceCubeMsgCodeStorage.getSpStorage().commit();
    }

    public void saveUUid(String uuid) {
        SharePreferenceCubeMsgCodeStorage.getSpStorage().saveString("cube_ace_uuid", uuid);
        SharePreferenceCubeMsgCodeStorage.getSpStorage().commit();
    }

    public void saveUser(User user) {
        this.userGlobal = user;
    }

    public void saveVerifyStatus(boolean status) {
        SharePreferenceCubeMsgCodeStorage.getSpStorage().saveBoolean("verify_status", status);
        SharePreferenceCubeMsgCodeStorage.getSpStorage().commit();
    }

    /**
     * Reads the key without a package prefix, so it is separate from the per-package entries read
     * by getMsgIsAlreadyShow(String).
     */
    public boolean getMsgIsAlreadyShow() {
        return SharePreferenceCubeMsgCodeStorage.getSpStorage().getBoolean("cube_ace_msg_last_already_show");
    }

    public void removeMsgIsAlreadyShow() {
        // Calls remove with no commit after it, like the per-package variant.
        SharePreferenceCubeMsgCodeStorage.getSpStorage().remove("cube_ace_msg_last_already_show");
    }

    public void saveMsgIsAlreadyShow(boolean isAlreadyShow) {
        SharePreferenceCubeMsgCodeStorage.getSpStorage().saveBoolean("cube_ace_msg_last_already_show", isAlreadyShow);
        SharePreferenceCubeMsgCodeStorage.getSpStorage().commit();
    }

    /**
     * Returns true unconditionally and does not read the verify_status value written by
     * saveVerifyStatus.
     */
    public boolean isVerifySuccessed() {
        return true;
    }
}
