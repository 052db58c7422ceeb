/*
 * Minimal response holder with only a status code and message.
 */
package com.talrolix.sdk.talrolix.mission.data;

public class VerifyAppInfoData {


    public int code;
    public String message;


}
