/*
 * Base for request bodies; toJson serializes the runtime subclass's fields with a fresh Gson
 * instance on each call.
 */
package com.talrolix.sdk.talrolix.mission.rquest;

import com.google.gson.Gson;

public abstract class BaseRequest {

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }


}
