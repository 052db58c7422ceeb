/*
 * Stores notification messages as strings in the SharePreferenceNotifyStorage singleton, keyed by
 * values from getKey. addMessage and remove commit at once, and the methods that change storage
 * are synchronized on the instance.
 */
package com.talrolix.sdk.talrolix.notify;

import com.talrolix.sdk.storage.SharePreferenceNotifyStorage;
import com.talrolix.sdk.uitl.MD5Util;

import java.util.Map;

public class NotifyManagement implements INotifyManagement {

    /**
     * A null key is joined as the text "null"; the same key used twice in one millisecond gives
     * the same hash.
     */
    public static String getKey(String key) {
        return MD5Util.MD5Encode(key + System.currentTimeMillis());
    }


    @Override
    public synchronized void addMessage(String key, String value) {
        SharePreferenceNotifyStorage.getSpStorage().saveString(key, value);
        SharePreferenceNotifyStorage.getSpStorage().commit();
    }

    @Override
    public synchronized void clear() {
        SharePreferenceNotifyStorage.getSpStorage().clear();
    }

    @Override
    public Map<String, ?> getAll() {
        return SharePreferenceNotifyStorage.getSpStorage().getAll();
    }

    @Override
    public String getMessage(String key) {
        return SharePreferenceNotifyStorage.getSpStorage().getString(key);
    }

    @Override
    public synchronized void remove(String key) {
        SharePreferenceNotifyStorage.getSpStorage().remove(key);
        SharePreferenceNotifyStorage.getSpStorage().commit();
    }
}
