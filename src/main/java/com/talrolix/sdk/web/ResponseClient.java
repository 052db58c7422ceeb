/*
 * Builds a JSON response with a request id and either an error or a boolean result, never both;
 * the nested Builder collects the three values and hands them to the constructor.
 */
package com.talrolix.sdk.web;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseClient {

    private JSONObject loginResponse;

    public ResponseClient(String requestId, String error, boolean result) {

        this.loginResponse = new JSONObject();
        try {

            // A null or empty id is stored as the text "Null", so the RequestId key is always
            // present.
            if(TextUtils.isEmpty(requestId)){
                this.loginResponse.put("RequestId", "Null");
            } else {
                this.loginResponse.put("RequestId", requestId);
            }

            // A non-empty error wins: with error "x" and result true, only RequestId and Error are
            // written.
            if (!TextUtils.isEmpty(error)) {
                this.loginResponse.put("Error", error);
            } else {
                this.loginResponse.put("Result", result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getLoginResponse() {
        return loginResponse;
    }

    public static class Builder {

        private String requestId;
        private String error;
        /**
         * Stays false unless setResult is called.
         */
        private boolean result;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setError(String error) {
            this.error = error;
            return this;
        }

        public Builder setResult(boolean result) {
            this.result = result;
            return this;
        }

        public ResponseClient build() {
            return new ResponseClient(requestId, error, result);
        }


    }

}
