/*
 * Response envelope with message, error fields and a numeric code; its result holds a list that
 * pairs each product code with a channel product id.
 */
package com.talrolix.sdk.data;

import java.util.List;

public class ChannelProductIdResponse {

    public String message;
    public String errorMessage;
    public int code;
    public Object errors;
    public Result result;

    public class Result {
        public List<ChannelProductData> list;
    }

    public class ChannelProductData {
        public String productCode;
        public String channelProductId;
    }
}
