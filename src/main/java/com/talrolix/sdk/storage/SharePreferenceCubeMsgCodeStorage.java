/*
 * Persists message-status values in the private preference file "crazy_cube_data_cube_msg_status"
 * through one lazily built instance. Writers stage changes on a single shared Editor that reaches
 * disk only when commit() runs, so save and remove calls must be followed by commit(); clear() and
 * removeAndCommit() commit on their own. Readers query SharedPreferences directly and see a value
 * only after it has been committed.
 */
package com.talrolix.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrolix.sdk.TalroLixApplication;

import java.util.Set;

public class SharePreferenceCubeMsgCodeStorage {
    private Context context;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public static class StorageInternal {
        /**
         * Built on first getSpStorage() call, which requires TalroLixApplication's context to be
         * ready.
         */
        private static SharePreferenceCubeMsgCodeStorage instances = new SharePreferenceCubeMsgCodeStorage();
    }

    public static SharePreferenceCubeMsgCodeStorage getSpStorage() {
        return StorageInternal.instances;
    }

    private SharePreferenceCubeMsgCodeStorage() {
        context = TalroLixApplication.getAppContext();
        sharedPreferences = context.getSharedPreferences("crazy_cube_data_cube_msg_status",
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
        // The commit also writes any puts staged earlier; Android applies the clear before those
        // puts, so they survive it.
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
        if (editor != null) editor.putStringSet(key, value);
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
        // Absent keys read as -1, which sets a missing value apart from a stored 0; 0 comes back
        // only when preferences are unavailable.
        return sharedPreferences.getInt(key, -1);
    }

    public Long getLong(String key) {
        if (sharedPreferences == null) return null;
        // A missing key yields 0L, not null.
        return sharedPreferences.getLong(key, 0);
    }

    public Set<String> getSet(String key) {
        // Returns null when the key is absent; the returned set belongs to SharedPreferences and
        // must not be modified.
        if (sharedPreferences != null) return sharedPreferences.getStringSet(key, null);
        return null;
    }
}
