package com.talrolix.sdk;

public interface IRateAndCommentClient {

    public interface GetRateAwardInfosListener {
        /**
         * The rating mission's description and id.
         */
        void onSuccess(String description,int missionId);
        void onFailed();
    }
    public interface SendCommentAndRateListener {
        void onSuccess();
        void onFailed();
    }




    /**
     * missionId is an int, while rating is a float.
     */
    void sendCommentAndRate(int missionId, float rating, String commentMessage, final SendCommentAndRateListener sendCommentAndRateListener);

    void getRateAwardInfos(final GetRateAwardInfosListener getRateAwardInfosListener);
}
