/*
 * Loads a rate-and-comment mission for the signed-in user and submits the user's rating for it.
 * getRateAwardInfos(listener) stores the listener and runs initMissionList(1). That RxJava chain
 * fetches promo configs on an io thread, keeps the ids of configs whose package is not installed,
 * fetches page one of the mission list with those ids, and takes the first mission on the main
 * thread. Unless that mission's status is 1, getRateAwardInfos(int) then requests the mission
 * detail and hands its description and the mission id to the listener. sendCommentAndRate posts
 * the rating and reports to its own listener; each listener sits in a field that every later call
 * overwrites.
 */
package com.talrolix.sdk;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.widget.Toast;

import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.talrolix.mission.data.MissionData;
import com.talrolix.sdk.talrolix.mission.data.MissionDetailData;
import com.talrolix.sdk.talrolix.mission.data.MissionUpdateBonusConfigsData;
import com.talrolix.sdk.talrolix.mission.data.RateData;
import com.talrolix.sdk.talrolix.mission.rquest.RateRequest;
import com.talrolix.sdk.net.IMissionService;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RateAndCommentClient implements IRateAndCommentClient {

    private static final String TAG="RateAndCommentClient";

    /**
     * Held as passed in and used for resources, toasts, the app version, the app's package name
     * and install checks.
     */
    private Context context;

    /**
     * item count per page of mission list
     */
    private static final int PAGE_COUNT = 10;
    /**
     * Both are set from the first mission of the list in initMissionList; a missionStatus of 1
     * stops the flow there, otherwise missionId is passed on to getRateAwardInfos(int).
     */
    private int missionId = 0;
    private int missionStatus = 0;


    public RateAndCommentClient(Context context){
        this.context=context;

    }

    /**
     * Blocking Retrofit call through execute(), so it must run off the main thread, as it does
     * inside initMissionList. It returns the body for a 2xx status, and null for any other status
     * (after a toast) or after an IOException.
     */
    private MissionUpdateBonusConfigsData getMissionInAppPromoConfigs(int activityId, int channelId) {
        IMissionService iMissionService = TalroLixApplication.getApplication().getMissionService();
        User user = AccountManager.getInstance().getUser();
        // The user from AccountManager is read directly, so a user must be signed in; the header
        // gets the access token and no body.
        Call<MissionUpdateBonusConfigsData> call = iMissionService.missionInAppPromoConfigs(activityId, channelId,AccountManager.getInstance().getLanguageType(), CrzyUtils.createHeader(user.getAccessToken(), null));
        Response<MissionUpdateBonusConfigsData> response = null;
        try {
            response = call.execute();
            // The status is checked by its first digit: 200 or 204 give a string starting with "2"
            // and pass, while 404 gives "404" and returns null.
            if (!String.valueOf(response.code()).startsWith("2")) {
                // Runs on the io thread when called from initMissionList, so the Toast is posted to
                // the main thread.
                CrzyUtils.showToastOnMain(getContext(),
                        getContext().getResources().getString(R.string.request_exception));
                return null;
            }
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the game id and channel id from Constant as the activity and channel.
     */
    private MissionData getMissionListx(int pageIndex, List<Integer> appIdList) {
        return getMissionListx(pageIndex, Constant.gameId, Constant.gameChannelId, appIdList);
    }

    private MissionData getMissionListx(int pageIndex, int activityId, int channelId, List<Integer> appIdList) {
        // A null list is sent as an empty id array.
        if (appIdList == null) {
            appIdList = new ArrayList<>();
        }
        IMissionService iMissionService = TalroLixApplication.getApplication().getMissionService();
        User user = AccountManager.getInstance().getUser();
        String userId = String.valueOf(user.getUserId());
        String accessToken = user.getAccessToken();
        Integer[] appIds = new Integer[appIdList.size()];
        appIdList.toArray(appIds);
        // Asks for page pageIndex with PAGE_COUNT items, along with the language, the app version
        // and the ids of configs whose app is not installed.
        Call<MissionData> call = iMissionService.getMissionList(pageIndex, PAGE_COUNT,AccountManager.getInstance().getLanguageType(), activityId, channelId, CrzyUtils.getVersion(getContext()), appIds, CrzyUtils.createHeader(accessToken, null));
        Response<MissionData> response = null;
        try {
            response = call.execute();
            if (!String.valueOf(response.code()).startsWith("2")) {
                // Runs on the io thread, so the Toast is posted to the main thread.
                CrzyUtils.showToastOnMain(getContext(),
                        getContext().getResources().getString(R.string.request_exception));
                return null;
            }
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The chain switches threads on purpose. The configs request runs on io, and the map runs on
     * the main thread because it may show a Toast. flatMap goes back to io for the blocking list
     * request, and the subscriber runs on the main thread to show toasts and start the detail
     * request. Each emitter calls onNext once, so each source yields a single item.
     */
    private void initMissionList(final int pageIndex) {
        Observable.create(new ObservableOnSubscribe<MissionUpdateBonusConfigsData>() {
            @Override
            public void subscribe(ObservableEmitter<MissionUpdateBonusConfigsData> emitter) throws Exception {
                emitter.onNext(getMissionInAppPromoConfigs(Constant.gameId, Constant.gameChannelId));
            }
        })
                //订阅的地方
                .subscribeOn(Schedulers.io())
                //回调的地方
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<MissionUpdateBonusConfigsData, List<Integer>>() {
                    // Turns the configs into the ids of those promo configs whose package is not
                    // installed on the device.
                    @Override
                    public List<Integer> apply(MissionUpdateBonusConfigsData missionUpdateBonusConfigsData) throws Exception {

                        List<Integer> appIdList = new ArrayList<>();

                        if(missionUpdateBonusConfigsData==null){
                            CrzyLog.d(TAG,"body is null");
                            // Returning null from map makes RxJava signal an error, so the chain
                            // ends in the error consumer, which tells the listener it failed.
                            return null;
                        }
                        int code =missionUpdateBonusConfigsData.code;
                            if (code ==1
                        && missionUpdateBonusConfigsData.result != null) {

                        if (code==1) {
                            CrzyLog.d(TAG,"code = " + missionUpdateBonusConfigsData.code);
                            CrzyLog.d(TAG,"message = " + missionUpdateBonusConfigsData.message);
                            List<MissionUpdateBonusConfigsData.MissionUpdateBonusConfigsResultListItem> missionUpdateBonusConfigsResultListItems
                                    = missionUpdateBonusConfigsData.result.list;
                            // Installed entries are removed from the result list in place, and i
                            // is stepped back so the entry that shifts into index i is still
                            // checked. Example: with [A installed, B not installed], A is removed
                            // at i=0, i goes to -1 and then 0, and B's id is added.
                            for (int i = 0; i < missionUpdateBonusConfigsResultListItems.size(); i++) {
                                MissionUpdateBonusConfigsData.MissionUpdateBonusConfigsResultListItem updateBonusConfigsResultListItem = missionUpdateBonusConfigsResultListItems.get(i);
                                if (CrzyUtils.checkAppInstalled(getContext(), updateBonusConfigsResultListItem.packageId)) {
                                    missionUpdateBonusConfigsResultListItems.remove(i);
                                    i--;
                                } else {
                                    appIdList.add(updateBonusConfigsResultListItem.missionInAppPromoConfigId);
                                }
                            }
                        }
                                // The list is empty when every listed app is installed or the
                                // config list itself is empty; the list request then goes out with
                                // no app ids.
                                return appIdList;

                    } else {
                        CrzyLog.d(TAG,"result = null");
                        Toast.makeText(getContext(), missionUpdateBonusConfigsData.message, Toast.LENGTH_SHORT).show();
                        // Same as above: a null here ends in the error consumer, after the toast.
                        return null;
                    }

                    }
                })

                    .observeOn(Schedulers.io()).flatMap(new Function<List<Integer>, ObservableSource<MissionData>>() {
                // Runs on io; pageIndex comes from initMissionList and appIdList from the map
                // step.
                @Override
                public ObservableSource<MissionData> apply(final List<Integer> appIdList) throws Exception {
                    return Observable.create(new ObservableOnSubscribe<MissionData>() {
                        @Override
                        public void subscribe(ObservableEmitter<MissionData> emitter) throws Exception {
                            emitter.onNext(getMissionListx(pageIndex, appIdList));
                        }
                    });
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<MissionData>() {
                // Runs on the main thread, so the Toasts here can be shown directly.
                @Override
                public void accept(MissionData missionData) throws Exception {
                    //处理返回的数据

                    if(missionData ==null){
                        CrzyLog.d(TAG,"body is null");
                        return;
                    }

                    CrzyLog.d(TAG,"code = " + missionData.code);
                    CrzyLog.d(TAG,"message = " + missionData.message);

                    // Only a code of 1 with a result goes on.
                    if (missionData.code==1 && missionData.result != null) {

                        MissionData.MissioResult missionResult = missionData.result;
                        List<MissionData.MissioData> missionDataList = missionResult.list;

                        // An empty page ends the flow with only a log line.
                        if (missionDataList.size() == 0) {
                            CrzyLog.d(TAG,"result list = 0");
                            return;
                        }

                        CrzyLog.d(TAG,"result list size = " + missionDataList.size()+"missionId = " +missionId);

                        // Only the first mission of the page is used.
                        missionId = missionDataList.get(0).missionId;
                        missionStatus = missionDataList.get(0).missionStatus;

                        // Status 1 shows the already-commented tip and stops; any other status
                        // goes on to the detail request.
                        switch (missionStatus) {
                            case 1:
                                Toast.makeText(getContext(),
                                        getContext().getResources().getString(R.string.tips_already_comment),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            default:
                        }

                        // This is the private int overload, not the public listener one; the
                        // listener stored earlier receives its result.
                        getRateAwardInfos(missionId);
                    }else {
                        CrzyLog.d(TAG,"result = null");
                        Toast.makeText(getContext(), missionData.message, Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Consumer<Throwable>() {
                // Errors from any step of the chain arrive here, including a null returned from
                // the map.
                @Override
                public void accept(Throwable throwable) throws Exception {
                    //异常处理
                    CrzyLog.d(TAG, "" + throwable.getMessage());
                    if (getGetRateAwardInfosListener() != null) {
                        getGetRateAwardInfosListener().onFailed();
                    }
                }
            });
    }

    public Context getContext() {
        return context;
    }


    @Override
    public void getRateAwardInfos(GetRateAwardInfosListener getRateAwardInfosListener) {
        // The new listener replaces any earlier one and is read again when each response arrives.
        // If a second call comes before the first finishes, both results go to the newer listener.
        // Page 1 is always requested.
        this.getRateAwardInfosListener = getRateAwardInfosListener;
        initMissionList(1);
    }

    private GetRateAwardInfosListener getRateAwardInfosListener;

    public GetRateAwardInfosListener getGetRateAwardInfosListener() {
        return getRateAwardInfosListener;
    }



    @Override
    public void sendCommentAndRate(int missionId, float level, String content, SendCommentAndRateListener sendCommentAndRateListener) {
        // Same pattern as getRateAwardInfos: the listener is stored first, then read by the
        // response callback.
        this.sendCommentAndRateListener = sendCommentAndRateListener;
        sendCommentAndRate(missionId, level, content);
    }

    private SendCommentAndRateListener sendCommentAndRateListener;

    public SendCommentAndRateListener getSendCommentAndRateListener() {
        return sendCommentAndRateListener;
    }

    /**
     * Asynchronous through enqueue; Retrofit on Android delivers these callbacks on the main
     * thread, which the Toasts here rely on.
     */
    private void getRateAwardInfos(int missionId) {
        final String accessToken = AccountManager.getInstance().getUser().getAccessToken();
        IMissionService iMissionService = TalroLixApplication.getApplication().getMissionService();
        Call<MissionDetailData> call = iMissionService
                .getmissionDetail(missionId, AccountManager.getInstance().getLanguageType(), CrzyUtils.createHeader(accessToken, null));
        call.enqueue(new Callback<MissionDetailData>() {
            @Override
            public void onResponse(Call<MissionDetailData> call, Response<MissionDetailData> response) {
                CrzyLog.d(TAG,"code = " + response.code());
                // A non-2xx status or an empty body shows a toast and reports onFailed.
                if (!String.valueOf(response.code()).startsWith("2") || response.body() == null) {
                    Toast.makeText(getContext(),
                            getContext().getResources().getString(R.string.request_exception),
                            Toast.LENGTH_SHORT).show();
                    if (getGetRateAwardInfosListener() != null) {
                        getGetRateAwardInfosListener().onFailed();
                    }
                    return;
                }
                // Only a code of 1 with a result goes on.
                if (response.body().code!=1 || response.body().result == null) {
                    CrzyLog.d(TAG,"result = null");
                    Toast.makeText(getContext(), response.body().message, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (getGetRateAwardInfosListener() != null) {
                    // Passes the detail's description together with the mission id that was
                    // requested.
                    getGetRateAwardInfosListener().onSuccess(response.body().result.description,missionId);
                }
            }

            @Override
            public void onFailure(Call<MissionDetailData> call, Throwable t) {
                CrzyLog.d(TAG,t.getMessage());
                if (getGetRateAwardInfosListener() != null) {
                    getGetRateAwardInfosListener().onFailed();
                }
            }
        });
    }

    private void sendCommentAndRate(int missionId, final float level, String content) {
        final String accessToken = AccountManager.getInstance().getUser().getAccessToken();
        // The rating level, app version, comment text and language all go into the request body.
        final RateRequest rateRequest = new RateRequest(missionId, level, CrzyUtils.getVersion(getContext()), content,AccountManager.getInstance().getLanguageType());

        IMissionService iMissionService = TalroLixApplication.getApplication().getMissionService();

        Call<RateData> call = iMissionService
                .addRate(rateRequest, CrzyUtils.createHeader(accessToken, rateRequest.toJson()));
        call.enqueue(new Callback<RateData>() {
            @Override
            public void onResponse(Call<RateData> call, Response<RateData> response) {
                // On a non-2xx status or an empty body, only a toast is shown here.
                if (!String.valueOf(response.code()).startsWith("2") || response.body() == null) {
                    Toast.makeText(getContext(),
                            getContext().getResources().getString(R.string.request_exception),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                RateData baseResponse = response.body();
                CrzyLog.d(TAG,""+ baseResponse.message);
                CrzyLog.d(TAG,""+ baseResponse.code);

                // Same check as in getRateAwardInfos: only a code of 1 with a result counts as
                // success.
                if (baseResponse.code!=1 || baseResponse.result == null) {
                    CrzyLog.d(TAG,"result = null");
                    Toast.makeText(getContext(), baseResponse.message, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Ratings of 4 and up, e.g. 4.0 or 5.0, call launchAppDetail with this app's own
                // package name before onSuccess; a rating of 3.5 skips it.
                if (level>=4){
                    CrzyUtils.launchAppDetail(getContext(),getContext().getPackageName());
                }

                if (sendCommentAndRateListener!=null) {
                    sendCommentAndRateListener.onSuccess();
                }
            }

            @Override
            public void onFailure(Call<RateData> call, Throwable t) {
                CrzyLog.d(TAG,t.getMessage());
                // Network or conversion failures reported by Retrofit end here.
                if (sendCommentAndRateListener!=null) {
                    sendCommentAndRateListener.onFailed();
                }
            }
        });
    }

}
