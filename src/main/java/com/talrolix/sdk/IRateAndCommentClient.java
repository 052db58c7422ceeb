package com.talrolix.sdk;

public interface IRateAndCommentClient {

    public interface GetRateAwardInfosListener {
        /**
         * The currency and price of the rating reward.
         */
        void onSuccess(String currency,int price);
        void onFailed();
    }
    public interface SendCommentAndRateListener {
        void onSuccess();
        void onFailed();
    }




    /**
     * rate is an int, while pkgCommentSatisfaction is a float.
     */
    void sendCommentAndRate(int rate, float pkgCommentSatisfaction, String commentMessage, final SendCommentAndRateListener sendCommentAndRateListener);

    void getRateAwardInfos(final GetRateAwardInfosListener getRateAwardInfosListener);
}
