/*
 * Response holder whose result nests a download package id and download url, beside code, messages
 * and errors.
 */
package com.talrolix.sdk.talrolix.mission.data;

public class RateData {


    public int code;
    public String message;
    public Result result;
    public Object errors;
    public String errorMessage;


    public class Result {

        public String downloadPackageId;
        public String downloadUrl;
    }


}
