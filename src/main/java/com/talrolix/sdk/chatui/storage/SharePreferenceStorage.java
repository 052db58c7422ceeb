/*
 * Wraps one private SharedPreferences file and keeps a single editor for the object's whole
 * lifetime. The save and remove methods only stage changes on that editor; they are written only
 * when commit, removeAndCommit or clear runs, and commit writes synchronously. Getters read the
 * stored file, so values staged but not yet committed are not seen by them.
 */
package com.talrolix.sdk.chatui.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class SharePreferenceStorage {
    private Context context;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public SharePreferenceStorage(Context context) {
        this.context = context;
        // The file name is fixed, so every instance opened from the same app reads and writes the
        // same data.
        sharedPreferences = context.getSharedPreferences("crazy_cube_data",
                Context.MODE_PRIVATE);
        // One editor is created here and reused, so changes staged by separate calls are written
        // together by the next commit.
        editor = sharedPreferences.edit();
    }

    public void saveString(String key, String value) {
        if (editor == null)
            return;
        editor.putString(key, value);
    }

    public String getString(String key) {
        if (sharedPreferences == null)
            return null;
        return sharedPreferences.getString(key, null);
    }

    public void saveLong(String key, Long value) {
        if (editor == null)
            return;
        editor.putLong(key, value);
    }

    public Long getLong(String key) {
        if (sharedPreferences == null)
            return null;
        // A missing key returns 0, so an absent value and a stored 0 look the same.
        return sharedPreferences.getLong(key, 0);
    }

    public void saveInt(String key, int value) {
        if (editor == null)
            return;
        editor.putInt(key, value);
    }

    public int getInt(String key) {
        if (sharedPreferences == null)
            return 0;
        // A missing key gives -1; the 0 branch above is reached only if the preferences object is
        // null.
        return sharedPreferences.getInt(key, -1);
    }

    public void saveBoolean(String key, boolean value) {
        if (editor == null)
            return;
        editor.putBoolean(key, value);
    }

    public boolean getBoolean(String key) {
        if (sharedPreferences == null)
            return false;
        return sharedPreferences.getBoolean(key, false);
    }

    //保存字符串集合
    public void saveSet(String key, Set<String> value) {
        if (editor == null)
            return;
        editor.putStringSet(key, value);
    }

    //读取字符串集合
    public Set<String> getSet(String key) {
        if (sharedPreferences == null)
            return null;
        // Returns null when the key is absent; the SharedPreferences docs say the returned set
        // must not be modified.
        return sharedPreferences.getStringSet(key, null);
    }

    public void commit() {
        if (editor == null)
            return;
        editor.commit();
    }

    public void remove(String key) {
        if (editor == null)
            return;
        editor.remove(key);
    }

    public void removeAndCommit(String key) {
        if (editor == null)
            return;
        editor.remove(key);
        editor.commit();
    }

    public void clear() {
        if (editor == null)
            return;
        editor.clear();
        // SharedPreferences applies clear before staged puts in the same commit, so values saved
        // earlier but not committed survive this call.
        commit();
    }

    public boolean contain(String key) {
        // Checks committed data only, so a key staged with a save call reads as absent until
        // commit.
        return sharedPreferences.contains(key);
    }
}
