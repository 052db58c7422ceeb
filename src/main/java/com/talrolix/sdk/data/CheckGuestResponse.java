/*
 * Response envelope for a guest check; its result carries the guest flag, an untyped accountInfo,
 * an account score, and the country code, email and phone.
 */
package com.talrolix.sdk.data;

public class CheckGuestResponse {
    public String message;
    public String errorMessage;
    public int code;
    public Object errors;

    public CheckGuestResponseResult result;

    public class CheckGuestResponseResult {
        public boolean isGuest;
        public Object accountInfo;
        public int accountScore;
        public String countryCode;
        public String email;
        public String phone;

    }
}
