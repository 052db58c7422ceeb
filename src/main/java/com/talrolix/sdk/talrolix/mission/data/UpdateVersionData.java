/*
 * Response holder with status code, message strings, string result and untyped errors.
 */
package com.talrolix.sdk.talrolix.mission.data;

public class UpdateVersionData {

    public int code;
    public String message;
    public String result;
    public Object errors;
    public String errorMessage;


}
