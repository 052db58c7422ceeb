/*
 * Response envelope with message and code; its result carries a single uuid string.
 */
package com.talrolix.sdk.data;

public class UUIDResultData {

    public String message;
    public int code;
    public UUIDResultDataResult result;

    public class UUIDResultDataResult {
        public String uuid;
    }
}
