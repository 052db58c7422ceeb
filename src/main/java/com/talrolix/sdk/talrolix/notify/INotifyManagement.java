/*
 * Keyed string message store: add, remove, look up one, list all, and clear.
 */
package com.talrolix.sdk.talrolix.notify;

import java.util.Map;

public interface INotifyManagement {

    void addMessage(String key, String msg);

    void remove(String key);

    Map<String, ?> getAll();

    String getMessage(String key);

    void clear();
}
