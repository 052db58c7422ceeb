/*
 * Wraps the private preference file "crazy_cube_message_cube_data" as a single lazily built
 * instance that stores strings, ints, longs and a first-delay flag by key. All save and remove
 * calls go through one shared Editor and stay pending until commit() (synchronous write) or
 * apply() (asynchronous write) is called, while clear() and removeAndCommit() persist at once.
 * Because the Editor is shared, a commit from any caller also writes every other caller's pending
 * changes.
 */
package com.talrolix.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrolix.sdk.TalroLixApplication;

public class SharePreferenceCubeMessageStorage {
    private Context context;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public static class StorageInternal {
        /**
         * Holder class: the instance, and with it the call to TalroLixApplication.getAppContext(),
         * is created when getSpStorage() is first called, so the application context must exist by
         * then.
         */
        private static SharePreferenceCubeMessageStorage instances = new SharePreferenceCubeMessageStorage();
    }

    public static SharePreferenceCubeMessageStorage getSpStorage() {
        return StorageInternal.instances;
    }

    private SharePreferenceCubeMessageStorage() {
        context = TalroLixApplication.getAppContext();
        sharedPreferences = context.getSharedPreferences("crazy_cube_message_cube_data", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public void commit() {
        if (editor == null) return;
        editor.commit();
    }

    public void apply() {
        if (editor == null) return;
        editor.apply();
    }

    public void clear() {
        if (editor == null) return;
        editor.clear();
        commit();
    }

    public boolean contain(String key) {
        return sharedPreferences.contains(key);
    }

    public void remove(String key) {
        if (editor == null) return;
        editor.remove(key);
    }

    public void removeAndCommit(String key) {
        if (editor == null) return;
        editor.remove(key);
        editor.commit();
    }

    public void saveFirstDelayTime(String key, boolean value) {
        if (editor == null) return;
        editor.putBoolean(key, value);
    }

    public void saveString(String key, String value) {
        if (editor == null) return;
        editor.putString(key, value);
    }

    public void saveInt(String key, int value) {
        if (editor == null) return;
        editor.putInt(key, value);
    }

    public void saveLong(String key, Long value) {
        if (editor == null) return;
        editor.putLong(key, value);
    }

    public String getString(String key) {
        if (sharedPreferences == null) return null;
        return sharedPreferences.getString(key, null);
    }

    public int getInt(String key) {
        if (sharedPreferences == null) return 0;
        return sharedPreferences.getInt(key, 0);
    }

    public Long getLong(String key) {
        if (sharedPreferences == null) return null;
        // A missing key returns 0L, not null; null comes back only when the preferences were never
        // loaded.
        return sharedPreferences.getLong(key, 0L);
    }

    /**
     * Defaults to true, so a key never saved through saveFirstDelayTime reads as the first time.
     */
    public boolean isFistDelayTime(String key) {
        if (sharedPreferences == null) return true;
        return sharedPreferences.getBoolean(key, true);
    }
}
