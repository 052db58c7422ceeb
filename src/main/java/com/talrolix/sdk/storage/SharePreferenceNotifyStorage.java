/*
 * Keeps notification-related entries in the private preference file "crazy_notify_cube_data" as
 * one lazily created instance whose constructor needs TalroLixApplication.getAppContext() to be
 * ready. Saves and removes are staged on one shared Editor and written only by commit(), while
 * clear() and removeAndCommit() write immediately. Unlike the other storage classes, it can also
 * return every entry at once through getAll().
 */
package com.talrolix.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrolix.sdk.TalroLixApplication;

import java.util.Map;
import java.util.Set;

public class SharePreferenceNotifyStorage {
    private Context context;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public static class StorageInternal {
        /**
         * Built when getSpStorage() first touches this holder class, not when the outer class
         * loads.
         */
        private static SharePreferenceNotifyStorage instances = new SharePreferenceNotifyStorage();
    }

    public static SharePreferenceNotifyStorage getSpStorage() {
        return StorageInternal.instances;
    }

    private SharePreferenceNotifyStorage() {
        context = TalroLixApplication.getAppContext();
        sharedPreferences = context.getSharedPreferences("crazy_notify_cube_data",
                Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public void commit() {
        if (editor == null) return;
        editor.commit();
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
        // Only staged: the key stays on disk until commit() runs.
        editor.remove(key);
    }

    public void removeAndCommit(String key) {
        if (editor == null) return;
        editor.remove(key);
        editor.commit();
    }

    public void saveString(String key, String value) {
        if (editor == null) return;
        editor.putString(key, value);
    }

    public void saveBoolean(String key, boolean value) {
        if (editor == null) return;
        editor.putBoolean(key, value);
    }

    public void saveInt(String key, int value) {
        if (editor == null) {
            return;
        }
        editor.putInt(key, value);
    }

    public void saveLong(String key, Long value) {
        if (editor == null) return;
        editor.putLong(key, value);
    }

    public void saveSet(String key, Set<String> value) {
        if (editor != null) {
            editor.putStringSet(key, value);
        }
    }

    public String getString(String key) {
        if (sharedPreferences == null) return null;
        return sharedPreferences.getString(key, null);
    }

    public boolean getBoolean(String key) {
        if (sharedPreferences == null) return false;
        return sharedPreferences.getBoolean(key, false);
    }

    public int getInt(String key) {
        if (sharedPreferences == null) {
            return 0;
        }
        // -1 marks an absent key; 0 is returned only when preferences are unavailable.
        return sharedPreferences.getInt(key, -1);
    }

    public Long getLong(String key) {
        if (sharedPreferences == null) return null;
        return sharedPreferences.getLong(key, 0);
    }

    /**
     * Returns all committed entries keyed by name; staged but uncommitted edits are not included,
     * and the map must not be modified.
     */
    public Map<String, ?> getAll() {
        if (sharedPreferences == null) return null;
        return sharedPreferences.getAll();
    }

    public Set<String> getSet(String key) {
        // Returns null when the key is absent.
        if (sharedPreferences != null) return sharedPreferences.getStringSet(key, null);
        return null;
    }
}
