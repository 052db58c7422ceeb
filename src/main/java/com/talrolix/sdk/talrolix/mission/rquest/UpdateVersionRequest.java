/*
 * Request body with mission id, option id and language type, serialized through the inherited
 * toJson.
 */
package com.talrolix.sdk.talrolix.mission.rquest;

public class UpdateVersionRequest extends BaseRequest {


    public int missionId;
    public int missionOptionId;
    public int languageType;

    public UpdateVersionRequest(int missionId, int missionOptionId, int languageType) {
        this.missionId = missionId;
        this.missionOptionId = missionOptionId;
        this.languageType = languageType;
    }
}
