/*
 * Response holder: status code, two message strings, string result, untyped errors.
 */
package com.talrolix.sdk.talrolix.mission.data;

public class AddMissionLikeFollowData {


    public Object errors;
    public int code;
    public String message;
    public String result;
    public String errorMessage;


}
