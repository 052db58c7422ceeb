/*
 * Response holder whose result nests a single url string, beside code, messages and errors.
 */
package com.talrolix.sdk.talrolix.mission.data;

public class AddShareData {


    public int code;
    public String message;
    public AddShareDataResult result;
    public Object errors;
    public String errorMessage;

    public class AddShareDataResult {
        public String url;
    }
}
