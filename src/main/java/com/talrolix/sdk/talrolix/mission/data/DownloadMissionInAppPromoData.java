/*
 * Response holder: status code, message strings, string result and untyped errors.
 */
package com.talrolix.sdk.talrolix.mission.data;

public class DownloadMissionInAppPromoData {


    public Object errors;
    public int code;
    public String message;
    public String result;
    public String errorMessage;


}
