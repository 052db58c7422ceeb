/*
 * Persists account and SDK settings as key-value entries through the shared SharePreferenceStorage
 * instance, with save, get and remove methods per setting on one process-wide AccountManager. Each
 * single-value save writes its key and then commits, while saveUser writes every User field before
 * one commit and also keeps that User in memory. Several readers normalize what storage returns
 * before handing it back, such as null strings to empty or non-positive ints to a fallback. The
 * in-memory user and the stored user are kept apart: getUser reads the cache, getUserFromDisk
 * rebuilds from storage, and removeUserAccount clears only the cache.
 */
package com.talrolix.sdk.account;

import android.text.TextUtils;

import com.talrolix.sdk.storage.SharePreferenceStorage;
import com.talrolix.sdk.uitl.LanguageType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AccountManager
{
    /**
     * Cache of the last User passed to saveUser; null until then and again after
     * removeUserAccount, and getUserFromDisk never sets it.
     */
    private User userGlobal;

    /**
     * Returns the single instance held by AccountManagerInternal, created when the JVM first
     * initializes that nested class.
     */
    public static AccountManager getInstance() {
        return AccountManagerInternal.accountManager;
    }


    /**
     * Returned as storage gives it, without the null-to-empty step that getCountryCode applies.
     */
    public String getUUid() {
        return SharePreferenceStorage.getSpStorage().getString("cube_ace_uuid");
    }

    public void saveUUid(final String uuid) {
        SharePreferenceStorage.getSpStorage().saveString("cube_ace_uuid", uuid);
        SharePreferenceStorage.getSpStorage().commit();
    }

    public void removeUUid() {
        SharePreferenceStorage.getSpStorage().remove("cube_ace_uuid");
        SharePreferenceStorage.getSpStorage().commit();
    }
    public void saveCountryCode(final String code) {
        SharePreferenceStorage.getSpStorage().saveString("country_code", code);
        SharePreferenceStorage.getSpStorage().commit();
    }

    public String getCountryCode() {
        final String str = SharePreferenceStorage.getSpStorage().getString("country_code");
        // Null becomes an empty string so callers can use the result without a null check; the
        // account name and password readers do the same.
        return (str == null) ? "" : str;
    }

    public void removeCountryCode() {
        // removeAndCommit deletes and persists in one call, where most other removers pair remove
        // with a separate commit.
        SharePreferenceStorage.getSpStorage().removeAndCommit("country_code");
    }

    public void saveAccountName(final String accountName) {
        SharePreferenceStorage.getSpStorage().saveString("account_name", accountName);
        SharePreferenceStorage.getSpStorage().commit();
    }

    public String getAccountName() {
        final String str = SharePreferenceStorage.getSpStorage().getString("account_name");
        return (str == null) ? "" : str;
    }

    public void removeAccountName() {
        SharePreferenceStorage.getSpStorage().removeAndCommit("account_name");
    }

    public void savePassW(final String passW) {
        SharePreferenceStorage.getSpStorage().saveString("crzy_passw", passW);
        SharePreferenceStorage.getSpStorage().commit();
    }

    public String getPassW() {
        final String str = SharePreferenceStorage.getSpStorage().getString("crzy_passw");
        return (str == null) ? "" : str;
    }

    public void removePassW() {
        SharePreferenceStorage.getSpStorage().removeAndCommit("crzy_passw");
    }


    public void saveLanguageType(final int languageType) {
        SharePreferenceStorage.getSpStorage().saveInt("language_type", languageType);
        SharePreferenceStorage.getSpStorage().commit();
    }

    public int getLanguageType() {
        // Any stored value at or below zero reads as 0, so a saved -3 comes back as 0; positive
        // values pass through, and the key is read a second time for the return.
        if (SharePreferenceStorage.getSpStorage().getInt("language_type") <= 0) {
            return 0;
        }
        return SharePreferenceStorage.getSpStorage().getInt("language_type");
    }

    public void removeLanguageType() {
        SharePreferenceStorage.getSpStorage().remove("language_type");
        SharePreferenceStorage.getSpStorage().commit();
    }
    
    public void saveVerifyStatus(final boolean isVerifySuccessed) {
        SharePreferenceStorage.getSpStorage().saveBoolean("verify_status", isVerifySuccessed);
        SharePreferenceStorage.getSpStorage().commit();
    }

    public boolean isVerifySuccessed() {
        return true;
    }

    public void removeVerifyStatus() {
        SharePreferenceStorage.getSpStorage().remove("verify_status");
        SharePreferenceStorage.getSpStorage().commit();
    }


    /**
     * Returns a new empty User when nothing is cached; that object is not stored, so changes to it
     * are not seen by later calls. The cache stays empty until saveUser runs, even if a user is
     * already on disk.
     */
    public User getUser() {
        if(this.userGlobal == null)
        {
            return new User();
        }
        return this.userGlobal;
    }

    /**
     * Rebuilds a User from the same keys saveUser writes, one field per key, and returns it
     * without touching the cache.
     */
    public User getUserFromDisk() {

        User user = new User();
        user.setUserName(SharePreferenceStorage.getSpStorage().getString("user_name"));
        user.setUserId(SharePreferenceStorage.getSpStorage().getLong("user_id"));
        user.setAccessToken(SharePreferenceStorage.getSpStorage().getString("user_access_token"));
        user.setRefreshToken(SharePreferenceStorage.getSpStorage().getString("user_refresh_token"));
        user.setSignInToken(SharePreferenceStorage.getSpStorage().getString("user_sign_in_token"));
        user.setHasAskedRate(SharePreferenceStorage.getSpStorage().getBoolean("user_has_asked_rate"));
        user.setOrgInfo(SharePreferenceStorage.getSpStorage().getString("user_org_info"));
        user.setLastLoginTime(SharePreferenceStorage.getSpStorage().getString("user_last_login_time"));

        // The ids were stored as a set, so duplicates are gone and the list order is the set's
        // iteration order, not the order saved; when getSet returns null the User's list is left
        // as constructed.
        Set<String> gameUserIds = SharePreferenceStorage.getSpStorage().getSet("user_game_user_ids");
        if(gameUserIds != null)
        {
         user.setGameUserIds(new ArrayList<>(gameUserIds));
        }

        // user_id is read as a long and this key as an int, matching the types saveUser writes for
        // each.
        user.setDefaultGameUserId(SharePreferenceStorage.getSpStorage().getInt("user_game_default_user_id"));
        user.setAvatar(SharePreferenceStorage.getSpStorage().getString("user_avatar"));
        user.setNewUserRegistration(SharePreferenceStorage.getSpStorage().getBoolean("user_is_new_user_registration"));
        user.setAccountScore(SharePreferenceStorage.getSpStorage().getInt("user_account_score"));
        user.setGuest(SharePreferenceStorage.getSpStorage().getBoolean("user_is_guest"));
        user.setLanguageType(SharePreferenceStorage.getSpStorage().getInt("user_language_type"));

        return user;
    }

    /**
     * Writes every User field under the keys getUserFromDisk reads, commits once after all writes,
     * then caches the User. hasAskedRate shares the user_has_asked_rate key with saveRateAsked, so
     * either writer changes what getRateAsked returns.
     */
    public void saveUser(User user){

        SharePreferenceStorage.getSpStorage().saveString("user_name",user.getUserName());
        SharePreferenceStorage.getSpStorage().saveLong("user_id",user.getUserId());
        SharePreferenceStorage.getSpStorage().saveString("user_access_token",user.getAccessToken());
        SharePreferenceStorage.getSpStorage().saveString("user_refresh_token",user.getRefreshToken());
        SharePreferenceStorage.getSpStorage().saveString("user_sign_in_token",user.getSignInToken());

        SharePreferenceStorage.getSpStorage().saveBoolean("user_has_asked_rate",user.isHasAskedRate());
        SharePreferenceStorage.getSpStorage().saveString("user_org_info",user.getOrgInfo());
        SharePreferenceStorage.getSpStorage().saveString("user_last_login_time",user.getLastLoginTime());

        if(user.getGameUserIds() != null)
        {
            // Example: ids ["7","3","7"] are stored as the set {"3","7"}, so a reload yields two
            // entries in set order.
            SharePreferenceStorage.getSpStorage().saveSet("user_game_user_ids",new HashSet<>(user.getGameUserIds()));
        }
        else
        {
            // A null list removes the key rather than storing an empty set, so getUserFromDisk
            // sees null and skips setGameUserIds.
            SharePreferenceStorage.getSpStorage().remove("user_game_user_ids");
        }

        SharePreferenceStorage.getSpStorage().saveInt("user_game_default_user_id",user.getDefaultGameUserId());
        SharePreferenceStorage.getSpStorage().saveString("user_avatar",user.getAvatar());
        SharePreferenceStorage.getSpStorage().saveBoolean("user_is_new_user_registration",user.isNewUserRegistration());

        SharePreferenceStorage.getSpStorage().saveInt("user_account_score",user.getAccountScore());

        SharePreferenceStorage.getSpStorage().saveBoolean("user_is_guest",user.isGuest());
        SharePreferenceStorage.getSpStorage().saveInt("user_language_type",user.getLanguageType());

        SharePreferenceStorage.getSpStorage().commit();

        // The cache is set only after commit, and it holds the caller's own object, so later
        // changes to that User show through getUser.
        this.userGlobal = user;
    }

    /**
     * The user name itself is the storage key, with no prefix or suffix added.
     */
    public void saveSecondLoginTime(final String userName,final int flag) {
        SharePreferenceStorage.getSpStorage().saveInt(userName, flag);
        SharePreferenceStorage.getSpStorage().commit();
    }

    public int getSecondLoginTime(final String userName) {
        // Zero or negative values, including a saved 0, read as 1; positive values pass through.
        if (SharePreferenceStorage.getSpStorage().getInt(userName) <= 0) {
            return 1;
        }
        return SharePreferenceStorage.getSpStorage().getInt(userName);
    }

    public void removeSecondLoginTime() {
        SharePreferenceStorage.getSpStorage().remove("firstTimeCameIn");
        SharePreferenceStorage.getSpStorage().commit();
    }

    public void saveLoginTime(final long time) {
        SharePreferenceStorage.getSpStorage().saveLong("cube_ace_login_time", time);
        SharePreferenceStorage.getSpStorage().commit();
    }

    public long getLoginTime() {
        return SharePreferenceStorage.getSpStorage().getLong("cube_ace_login_time");
    }

    public void removeLoginTime() {
        SharePreferenceStorage.getSpStorage().remove("cube_ace_login_time");
    }



    /**
     * Sets the same key saveUser writes for hasAskedRate, so the next getUserFromDisk also reports
     * true.
     */
    public void saveRateAsked() {
        SharePreferenceStorage.getSpStorage().saveBoolean("user_has_asked_rate", true);
        SharePreferenceStorage.getSpStorage().commit();
    }

    public boolean getRateAsked() {
        return SharePreferenceStorage.getSpStorage().getBoolean("user_has_asked_rate");
    }

    public void saveLoginType(final int type) {
        SharePreferenceStorage.getSpStorage().saveInt("check_login_type", type);
        SharePreferenceStorage.getSpStorage().commit();
    }

    public int getLoginType() {
        // Non-positive values read as -1, so saving 0 reads back as -1; positive types pass
        // through.
        if (SharePreferenceStorage.getSpStorage().getInt("check_login_type") <= 0) {
            return -1;
        }
        return SharePreferenceStorage.getSpStorage().getInt("check_login_type");
    }

    public void removeLoginType() {
        SharePreferenceStorage.getSpStorage().remove("check_login_type");
        SharePreferenceStorage.getSpStorage().commit();
    }

    public void saveMissionAppList(Set<String> set) {
        SharePreferenceStorage.getSpStorage().saveSet("app_package_list", set);
        SharePreferenceStorage.getSpStorage().commit();
    }

    public Set<String> getMissionAppList() {
        return SharePreferenceStorage.getSpStorage().getSet("app_package_list");
    }

    public void removeMissionAppList() {
        // When getSet returns null, nothing is removed or committed.
        if (getMissionAppList() == null) {
            return;
        }
        SharePreferenceStorage.getSpStorage().remove("app_package_list");
        SharePreferenceStorage.getSpStorage().commit();
    }

    public void saveMsgLastClickTime(final String json ,final long last_click_time) {
        // The key is the json argument plus a fixed suffix, e.g. "abc" gives
        // "abc_cube_ace_msg_last_click_time", so each distinct string keeps its own time.
        SharePreferenceStorage.getSpStorage().saveLong(json+"_cube_ace_msg_last_click_time", last_click_time);
        SharePreferenceStorage.getSpStorage().commit();
    }

    public long getMsgLastClickTime( final String json) {
        return SharePreferenceStorage.getSpStorage().getLong(json+"_cube_ace_msg_last_click_time");
    }

    public void removeMsgLastClickTime(final String json) {
        SharePreferenceStorage.getSpStorage().remove(json+"_cube_ace_msg_last_click_time");
    }

    public void saveLastLogUploadTime(final long time) {
        SharePreferenceStorage.getSpStorage().saveLong("exception_log_upload_time", time);
        SharePreferenceStorage.getSpStorage().commit();
    }

    public long getLastLogUploadTime() {
        return SharePreferenceStorage.getSpStorage().getLong("exception_log_upload_time");
    }

    public void removeLastLogUploadTime() {
        SharePreferenceStorage.getSpStorage().remove("exception_log_upload_time");
        SharePreferenceStorage.getSpStorage().commit();
    }

    public void saveCurrencyCode(String currencyCode) {
        SharePreferenceStorage.getSpStorage().saveString("cube_ace_currency_code", currencyCode);
        SharePreferenceStorage.getSpStorage().commit();
    }

    public String getCurrencyCode() {
        return SharePreferenceStorage.getSpStorage().getString("cube_ace_currency_code");
    }

    public void removeCurrencyCode() {
        SharePreferenceStorage.getSpStorage().remove("cube_ace_currency_code");
        SharePreferenceStorage.getSpStorage().commit();
    }

    public void saveHideScreenCaptureBt(boolean isHideScreenCBt) {
        SharePreferenceStorage.getSpStorage().saveBoolean("Hide_screen_capture_bt", isHideScreenCBt);
        SharePreferenceStorage.getSpStorage().commit();
    }

    public boolean getHideScreenCaptureBt() {
        return SharePreferenceStorage.getSpStorage().getBoolean("Hide_screen_capture_bt");
    }

    public void removeHideScreenCaptureBt() {
        SharePreferenceStorage.getSpStorage().remove("Hide_screen_capture_bt");
    }

    public void saveMenuDockerStatus(final boolean menuDockerStatus) {
        SharePreferenceStorage.getSpStorage().saveBoolean("menu_docker_status", menuDockerStatus);
        SharePreferenceStorage.getSpStorage().commit();
    }

    public boolean getMenuDockerStatus() {
        return SharePreferenceStorage.getSpStorage().getBoolean("menu_docker_status");
    }

    public void removeMenuDockerStatus(final String status) {
        SharePreferenceStorage.getSpStorage().remove("menu_docker_status");
    }

    public void saveShowScreenCapture(boolean isShowScreenCa) {
        SharePreferenceStorage.getSpStorage().saveBoolean("Show_screen_capture", isShowScreenCa);
        SharePreferenceStorage.getSpStorage().commit();
    }

    public boolean getShowScreenCapture() {
        return SharePreferenceStorage.getSpStorage().getBoolean("Show_screen_capture");
    }

    public void removeShowScreenCapture() {
        SharePreferenceStorage.getSpStorage().remove("Show_screen_capture");
    }

    public void saveSDKLanguage(String sdkLanguage) {
        SharePreferenceStorage.getSpStorage().saveString("app_sdk_language", sdkLanguage);
        SharePreferenceStorage.getSpStorage().commit();
    }

    public String getSDKLanguage() {
        // TextUtils.isEmpty is true for both null and "", so either falls back to the traditional
        // Chinese language value; otherwise the stored string is read again and returned.
        if (TextUtils.isEmpty(SharePreferenceStorage.getSpStorage().getString("app_sdk_language"))) {
            return LanguageType.CHINESE_TRADITIONAL.getLanguage();
        }
        return SharePreferenceStorage.getSpStorage().getString("app_sdk_language");
    }

    public void removeSDKLanguage() {
        SharePreferenceStorage.getSpStorage().remove("app_sdk_language");
        SharePreferenceStorage.getSpStorage().commit();
    }

    public void saveSDKVersionCode(int versionCode) {
        SharePreferenceStorage.getSpStorage().saveInt("app_sdk_version_code", versionCode);
        SharePreferenceStorage.getSpStorage().commit();
    }

    public int getSDKVersionCode() {
        return SharePreferenceStorage.getSpStorage().getInt("app_sdk_version_code");
    }

    public void removeSDKVersionCode() {
        SharePreferenceStorage.getSpStorage().remove("app_sdk_version_code");
        SharePreferenceStorage.getSpStorage().commit();
    }

    public void saveSDKPreVersionCode(int versionCode) {
        SharePreferenceStorage.getSpStorage().saveInt("app_sdk_pre_version_code", versionCode);
        SharePreferenceStorage.getSpStorage().commit();
    }

    public int getSDKPreVersionCode() {
        return SharePreferenceStorage.getSpStorage().getInt("app_sdk_pre_version_code");
    }

    public void removeSDKPreVersionCode() {
        SharePreferenceStorage.getSpStorage().remove("app_sdk_pre_version_code");
        SharePreferenceStorage.getSpStorage().commit();
    }

    /**
     * Clears only the in-memory user; stored user keys stay, so getUserFromDisk still returns them
     * while getUser returns a fresh empty User.
     */
    public void removeUserAccount() {
        userGlobal = null;
    }

    /**
     * The static field is initialized once, during the JVM's initialization of this class, which
     * the JVM performs under a lock, so concurrent first calls to getInstance see the same
     * instance.
     */
    public static class AccountManagerInternal {
       private static AccountManager accountManager = new AccountManager();

       private AccountManagerInternal() {
       }
    }
}
