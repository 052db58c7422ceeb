/*
 * Request body with mission id, option id and language type, serialized by the inherited toJson.
 */
package com.talrolix.sdk.talrolix.mission.rquest;

public class DownloadMissionInAppPromoRequest extends BaseRequest {


    public int missionId;
    public int missionOptionId;
    public int languageType;

    /**
     * The missionInAppPromoConfigId argument is stored in missionOptionId, so the JSON carries it
     * under that name.
     */
    public DownloadMissionInAppPromoRequest(int missionId, int missionInAppPromoConfigId, int languageType) {
        this.missionId = missionId;
        this.missionOptionId = missionInAppPromoConfigId;
        this.languageType = languageType;
    }


}
