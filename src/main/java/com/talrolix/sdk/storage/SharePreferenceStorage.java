/*
 * Serves as a general key-value store over the private preference file "crazy_cube_data", reached
 * through getSpStorage() as a single instance shared by all callers. The typed save methods only
 * stage values on one Editor held for the object's lifetime; nothing reaches disk until commit()
 * runs, and a commit by any caller writes every change staged so far. Readers query
 * SharedPreferences directly and fall back to null, false, -1 or 0 when a key is missing.
 */
package com.talrolix.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrolix.sdk.TalroLixApplication;

import java.util.Set;

public class SharePreferenceStorage {
    private Context context;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public static class StorageInternal {
        /**
         * Created on first getSpStorage() access; TalroLixApplication.getAppContext() must be
         * non-null by then.
         */
        private static SharePreferenceStorage instances = new SharePreferenceStorage();
    }
    public static SharePreferenceStorage getSpStorage() {
        return StorageInternal.instances;
    }

    private SharePreferenceStorage() {
        context = TalroLixApplication.getAppContext();
        sharedPreferences = context.getSharedPreferences("crazy_cube_data", Context.MODE_PRIVATE);
        // The editor is obtained once and reused, because each edit() call returns a separate
        // editor whose staged changes this commit() would not see.
        editor = sharedPreferences.edit();
    }

    public void commit() {
        if (editor == null) return;
        editor.commit();
    }

    public void clear() {
        if (editor == null) return;
        editor.clear();
        // Clearing is committed at once together with any puts staged earlier; Android applies the
        // clear before those puts, so they survive.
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
        // Persists the removal immediately, along with anything else staged.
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
        return sharedPreferences.getInt(key, -1);
    }

    public Long getLong(String key) {
        if (sharedPreferences == null) return null;
        // A missing key returns a boxed 0L, so null cannot be used to detect absence.
        return sharedPreferences.getLong(key, 0);
    }

    public Set<String> getSet(String key) {
        if (sharedPreferences != null) return sharedPreferences.getStringSet(key, null);
        return null;
    }
}
