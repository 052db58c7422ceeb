/*
 * Holds one download-mission entry (package name, mission id, option id) and converts it to and
 * from JSON with Gson, whose keys are the public field names.
 */
package com.talrolix.sdk.account;

import com.google.gson.Gson;

public class MissionDownloadAppInfo {
    public String packageName;

    public int missionId;
    public int missionOptionId;

    public MissionDownloadAppInfo(String packageName, int missionId, int missionOptionId) {
        this.packageName = packageName;
        this.missionId = missionId;
        this.missionOptionId = missionOptionId;
    }

    public static MissionDownloadAppInfo toBean(String json) {
        // A null string yields null instead of being passed to Gson.
        if(json==null){
            return null;
        }

        Gson gson = new Gson();
        return gson.fromJson(json, MissionDownloadAppInfo.class);
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
