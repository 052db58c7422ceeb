/*
 * Declares one callback receiving a method name and its JSON payload.
 */
package com.talrolix.sdk.web;

import org.json.JSONObject;

public interface IGoogleBilllingJsApi {


    void googleBiilingCallback(String method, JSONObject content);
}
