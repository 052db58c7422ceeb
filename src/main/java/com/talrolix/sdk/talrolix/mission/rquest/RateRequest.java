/*
 * Request body with a mission id, a float rating, a version string, free-text feedback and
 * language type; under Gson's default settings a null version or feedback is omitted from the
 * JSON.
 */
package com.talrolix.sdk.talrolix.mission.rquest;

public class RateRequest extends BaseRequest {

    public int missionId;
    public float rating;
    public String version;
    public String feedback;
    public int languageType;


    public RateRequest(int missionId, float rating, String version, String feedback, int languageType) {
        this.missionId = missionId;
        this.rating = rating;
        this.version = version;
        this.feedback = feedback;
        this.languageType = languageType;
    }
}
