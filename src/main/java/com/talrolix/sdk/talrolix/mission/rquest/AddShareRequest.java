/*
 * Request body with mission id, share channel and language type, serialized through the inherited
 * toJson.
 */
package com.talrolix.sdk.talrolix.mission.rquest;

public class AddShareRequest extends BaseRequest {

    /**
     * Share channel value 1; being static, it is left out of Gson output.
     */
    public static final int FACEBOOK = 1;

    public int missionId;
    public int shareChannel;
    public int languageType;

    public AddShareRequest(int missionId, int shareChannel, int languageType) {
        this.missionId = missionId;
        this.shareChannel = shareChannel;
        this.languageType = languageType;

    }


}
