/*
 * Declares one callback that receives a method name and its JSON content.
 */
package com.talrolix.sdk.web;

import org.json.JSONObject;

public interface IJsApi {
    void callback(String method, JSONObject content);
}
