/*
 * Request holder for game id, device type and package id; unlike the other requests it does not
 * extend BaseRequest, so it has no toJson.
 */
package com.talrolix.sdk.talrolix.mission.rquest;

public class VerifyAppInfoRequest {

    public int gameId;
    public int appDeviceType;
    public String packageId;

    public VerifyAppInfoRequest(int gameId, int appDeviceType, String packageId) {
        this.gameId = gameId;
        this.appDeviceType = appDeviceType;
        this.packageId = packageId;
    }

}
