/*
 * Shows the user's referral missions in a list and lets them submit an invitation code. Each time
 * the view is created, and after a successful code submission or reward claim, page 1 is loaded in
 * steps. First the promo configs are fetched on an IO thread. Then, on the main thread, entries
 * whose app is already installed are dropped and the rest are saved through AccountManager. Next
 * the mission list is requested with the remaining config ids, and finally ReferralAdapter and
 * analytics properties are updated. Any HTTP status outside 2xx shows the request-failed text.
 */
package com.talrolix.sdk.talrolix.mission;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.R;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.MissionDownloadAppInfo;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.analytics.CrzyCubeAnalyticsProxy;
import com.talrolix.sdk.analytics.PropertyName;
import com.talrolix.sdk.talrolix.mission.adapter.ReferralAdapter;
import com.talrolix.sdk.talrolix.mission.data.AddMissionReferralData;
import com.talrolix.sdk.talrolix.mission.data.MissionData;
import com.talrolix.sdk.talrolix.mission.data.MissionUpdateBonusConfigsData;
import com.talrolix.sdk.talrolix.mission.data.UpdateMissionLikeFollowData;
import com.talrolix.sdk.talrolix.mission.intf.IReferralPageFragment;
import com.talrolix.sdk.talrolix.mission.rquest.AddMissionReferralRequest;
import com.talrolix.sdk.talrolix.mission.rquest.UpdateMissionLikeFollowRequest;
import com.talrolix.sdk.net.IMissionService;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.uitl.WrapContentLinearLayoutManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered in onCreateView as the adapter's IReferralPageFragment listener, so actions taken
 * inside list rows call back into this fragment.
 */
public class ReferralPageNewFragmentx extends Fragment implements IReferralPageFragment {
    private static final String TAG = "ReferralPageFragmentx";
    private ProgressBar progressBar;
    /**
     * Starts empty and is handed to ReferralAdapter once in onCreateView; later server results go
     * to the adapter through refreshList and are not assigned to this field.
     */
    private List<MissionData.MissioData> missionDatas = new ArrayList<>();
    /**
     * Default object given to the adapter until a mission-list reply carries a UserReferral, which
     * then replaces this field and is passed to refreshHeader.
     */
    private MissionData.UserReferral userReferral = new MissionData.UserReferral();

    private RecyclerView referralRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Page size sent with every mission-list request; initMissionList always asks for page 1.
     */
    private final int PAGE_COUNT = 10;
    @Override
    public void clickGetReward() {
    }

    /**
     * Claims the reward for one referral mission; the blocking call runs on an IO thread, and the
     * reply is handled on the main thread.
     */
    private void getReward(int missionId, int missionInAppPromoConfigId) {
        final UpdateMissionLikeFollowRequest updateMissionLikeFollowRequest = new UpdateMissionLikeFollowRequest(missionId, missionInAppPromoConfigId,UpdateMissionLikeFollowRequest.REFERRAL, AccountManager.getInstance().getLanguageType());

        Observable.create(new ObservableOnSubscribe<UpdateMissionLikeFollowData>() {
            @Override
            public void subscribe(ObservableEmitter<UpdateMissionLikeFollowData> e) throws Exception {
                User user =  AccountManager.getInstance().getUser();
                IMissionService missionService = TalroLixApplication.getApplication().getMissionService();
                String json = updateMissionLikeFollowRequest.toJson();
                java.util.Map<String, String> header = CrzyUtils.createHeader(user.getAccessToken(), json);
                Call<UpdateMissionLikeFollowData> updateLikeFollowMission = missionService.receivedReward(updateMissionLikeFollowRequest, header);
                // A blocking execute is allowed here only because subscribeOn(io) runs this
                // subscribe body off the main thread.
                Response<UpdateMissionLikeFollowData> response = updateLikeFollowMission.execute();
                // The status is checked by its first digit: for example 200 gives "200" and
                // passes, while 401 gives "401" and fails.
                if (!String.valueOf(response.code()).startsWith("2")) {
                    String msgStr = getContext().getResources().getString(R.string.request_exception);
                    CrzyUtils.showToastOnMain(getContext(), msgStr);
                    // Returning without onNext means neither consumer runs for this request, so
                    // the toast is the only sign of the failure.
                    return;
                }
                UpdateMissionLikeFollowData body = response.body();
                e.onNext(body);
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpdateMissionLikeFollowData>() {
                    @Override
                    public void accept(UpdateMissionLikeFollowData updateMissionLikeFollowData) throws Exception {
                        CrzyLog.d(TAG, "code = " + updateMissionLikeFollowData.code);
                        // Server code 1 means the claim succeeded; any other code is only logged.
                        // On success page 1 is reloaded to show the updated mission states.
                        if (updateMissionLikeFollowData.code == 1) {
                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.get_reward_success), Toast.LENGTH_SHORT).show();
                            initMissionList(1);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Exceptions from the request or from the consumer above end up here and
                        // are only logged.
                        CrzyLog.d(TAG, "error msg = " + throwable.getMessage());
                    }
                });
    }

    /**
     * Blocking, so it must be called off the main thread; initMissionList calls it from its IO
     * step. It returns null after a toast on a non-2xx status, or after printing the stack trace
     * on an IOException. The header is built with a null body because the configs request sends
     * none.
     */
    private MissionUpdateBonusConfigsData getMissionInAppPromoConfigs(int gameId, int gameChannelId) {
        IMissionService missionService = TalroLixApplication.getApplication().getMissionService();
        User user = AccountManager.getInstance().getUser();
        String accessToken = user.getAccessToken();
        Call<MissionUpdateBonusConfigsData> missionInAppPromoConfigs = missionService.missionInAppPromoConfigs(gameId, gameChannelId, AccountManager.getInstance().getLanguageType(), CrzyUtils.createHeader(accessToken, null));
        try {
            Response<MissionUpdateBonusConfigsData> execute = missionInAppPromoConfigs.execute();
            if (!String.valueOf(execute.code()).startsWith("2")) {
                String msgStr = getContext().getResources().getString(R.string.request_exception);
                CrzyUtils.showToastOnMain(getContext(), msgStr);
                return null;
            }
            return execute.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Blocking request for one page of missions, filtered by the given promo config ids. Like the
     * configs fetch, it returns null after a toast on a non-2xx status, or on an IOException.
     */
    private MissionData getMissionListx(int page, int gameId, int gameChannelId, List<Integer> missionInAppPromoConfigIds) {
        // A null list is sent as an empty array rather than failing.
        if (missionInAppPromoConfigIds == null) {
            missionInAppPromoConfigIds = new ArrayList<>();
        }
        IMissionService missionService = TalroLixApplication.getApplication().getMissionService();
        User user = AccountManager.getInstance().getUser();
        long userId = user.getUserId();
        String accessToken = user.getAccessToken();
        // The service takes the ids as an Integer array, so the list is copied into one of exactly
        // matching size.
        Integer[] missionInAppPromoConfigIdsArr = new Integer[missionInAppPromoConfigIds.size()];
        missionInAppPromoConfigIds.toArray(missionInAppPromoConfigIdsArr);
        Call<MissionData> missionList = missionService.getMissionList(page, PAGE_COUNT, AccountManager.getInstance().getLanguageType(), gameId, gameChannelId, CrzyUtils.getVersion(getContext()), missionInAppPromoConfigIdsArr,CrzyUtils.createHeader(accessToken, null));
        try {
            Response<MissionData> execute = missionList.execute();
            if (!String.valueOf(execute.code()).startsWith("2")) {
                String msgStr = getActivity().getResources().getString(R.string.request_exception);
                CrzyUtils.showToastOnMain(getContext(), msgStr);
                return null;
            }
            return execute.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * TextUtils.isEmpty rejects both null and "", but a code made only of spaces passes and is
     * sent to the server.
     */
    @Override
    public void clickSubmitInvitationCode(int missionId, String invitationCode) {
        if (TextUtils.isEmpty(invitationCode)) {
            Toast.makeText(getContext(), getActivity().getResources().getString(R.string.input_authorize_code), Toast.LENGTH_SHORT).show();
            return;
        }
        addMissionReferral(missionId, invitationCode);
    }

    private void addMissionReferral(int missionId, String invitationCode) {
        // progressBar is only set in onCreateView, so it can be null here and in the callbacks
        // below.
        if (null != progressBar) {
            progressBar.setVisibility(View.VISIBLE);
        }
        User user = AccountManager.getInstance().getUser();
        AddMissionReferralRequest addMissionReferralRequest = new AddMissionReferralRequest(missionId, invitationCode, AccountManager.getInstance().getLanguageType());
        // Unlike the other requests this one is asynchronous. Retrofit on Android delivers its
        // callbacks on the main thread, so views and toasts are used directly in them.
        TalroLixApplication.getApplication().getMissionService().addMissionReferral(addMissionReferralRequest, CrzyUtils.createHeader(user.getAccessToken(), addMissionReferralRequest.toJson())).enqueue(new Callback<AddMissionReferralData>() {
            @Override
            public void onResponse(Call<AddMissionReferralData> call, Response<AddMissionReferralData> response) {
                // The bar is hidden before the activity check, so it does not stay visible even
                // when the page has been left.
                if (null != progressBar) {
                    progressBar.setVisibility(View.GONE);
                }
                // The user may have left the page while the request ran.
                if (getActivity() == null) {
                    return;
                }
                if (!String.valueOf(response.code()).startsWith("2")) {
                    String msgStr = getActivity().getResources().getString(R.string.request_exception);
                    Toast.makeText(getContext(), msgStr, Toast.LENGTH_SHORT).show();
                    return;
                }
                AddMissionReferralData body = response.body();
                // Assumes a 2xx reply always has a body.
                int code = body.code;
                String message = body.message;
                CrzyLog.d(TAG, "code = " + code + " message = " + message);
                // Any code other than 1 shows the server's own message, for example a rejection of
                // the code.
                if (1 != code) {
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Page 1 is reloaded so the list and header show the new referral state.
                initMissionList(1);
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.submit_invite_code_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<AddMissionReferralData> call, Throwable t) {
                if (null != progressBar) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Compares each mission's targetNumber with the first five comma-separated entries of
     * missionTargetNumber. For example, with "1,3,5,10,20" a mission whose target is 5 matches
     * entry 2. The string needs at least five integer entries; fewer throws
     * ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException. Each
     * Integer.valueOf result is unboxed, so == compares values.
     */
    private void setListIcon(List<MissionData.MissioData> missioDatas, MissionData.UserReferral userReferral) {
        for (MissionData.MissioData missioData : missioDatas) {
            String missionTargetNumber = userReferral.missionTargetNumber;
            String[] missionTargetNumbers = missionTargetNumber.split("\\,");
            if (missioData.targetNumber == Integer.valueOf(missionTargetNumbers[0])) {
                int missionStatus = missioData.missionStatus;
                if (missionStatus == 0) {
                } else if (missionStatus == 1) {
                } else if (missionStatus == 2) {
                }
            }

            if (missioData.targetNumber == Integer.valueOf(missionTargetNumbers[1])) {
                int missionStatus = missioData.missionStatus;
                if (missionStatus == 0) {
                } else if (missionStatus == 1) {
                } else if (missionStatus == 2) {
                }
            }

            if (missioData.targetNumber == Integer.valueOf(missionTargetNumbers[2])) {
                int missionStatus = missioData.missionStatus;
                if (missionStatus == 0) {
                } else if (missionStatus == 1) {
                } else if (missionStatus == 2) {
                }
            }

            if (missioData.targetNumber == Integer.valueOf(missionTargetNumbers[3])) {
                int missionStatus = missioData.missionStatus;
                if (missionStatus == 0) {
                } else if (missionStatus == 1) {
                } else if (missionStatus == 2) {

                }
            }

            if (missioData.targetNumber == Integer.valueOf(missionTargetNumbers[4])) {
                int missionStatus = missioData.missionStatus;
                if (missionStatus == 0) {
                } else if (missionStatus == 1) {
                } else if (missionStatus == 2) {

                }
            }
        }
    }

    /**
     * Chains four stages, each on its own thread. The configs are fetched on IO, installed apps
     * are filtered on the main thread, the mission list is fetched on IO, and the adapter is
     * updated on the main thread. The page argument only reaches the mission-list request.
     */
    private void initMissionList(final int page) {
        Observable.create(new ObservableOnSubscribe<MissionUpdateBonusConfigsData>() {
            @Override
            public void subscribe(ObservableEmitter<MissionUpdateBonusConfigsData> e) throws Exception {
                // Runs on an IO thread because of the subscribeOn below, so the blocking fetch is
                // allowed.
                MissionUpdateBonusConfigsData configsData = getMissionInAppPromoConfigs(Constant.gameId, Constant.gameChannelId);
                // A failed config request goes on as a failed reply with the request-failed text, so
                // the mission list is still asked for
                if (configsData == null) {
                    configsData = new MissionUpdateBonusConfigsData();
                    configsData.message = getContext().getResources().getString(R.string.request_exception);
                }
                e.onNext(configsData);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Function<MissionUpdateBonusConfigsData, List<Integer>>() {
                    @Override
                    public List<Integer> apply(MissionUpdateBonusConfigsData configsData) throws Exception {
                        List<Integer> missionInAppPromoConfigList = new ArrayList<>();
                        int code = configsData.code;
                        // A reply that failed and has no result shows its message and yields no
                        // ids. A reply with a code other than 1 but a non-null result skips both
                        // branches and also yields an empty list, with no toast.
                        if(1 != code && null == configsData.result) {
                            CrzyLog.d(TAG, "result = null");
                            Toast.makeText(getContext(), configsData.message, Toast.LENGTH_SHORT).show();
                            return missionInAppPromoConfigList;
                        }

                        if(1 == code) {
                            CrzyLog.d(TAG, "code = " + configsData.code);
                            CrzyLog.d(TAG, "message = " + configsData.message);
                            // Assumes that a reply with code 1 always has a non-null result and
                            // list.
                            List<MissionUpdateBonusConfigsData.MissionUpdateBonusConfigsResultListItem> result = configsData.result.list;

                            // A HashSet, so two items that serialize to the same JSON are saved
                            // once.
                            Set<String> infoList = new HashSet<>();
                            // Worked example: with items [A installed, B, C], A is removed at i=0
                            // and i drops to -1, then returns to 0. B is now at index 0 and is
                            // kept, and so is C, so the ids of B and C are returned.
                            for(int i = 0; i < result.size(); i++) {
                                MissionUpdateBonusConfigsData.MissionUpdateBonusConfigsResultListItem item = result.get(i);
                                if(CrzyUtils.checkAppInstalled(getContext(), item.packageId)) {
                                    // Installed apps are dropped; stay on this index for the shifted next item
                                    result.remove(i);
                                    i--;
                                }else{
                                    MissionDownloadAppInfo missionAppInfo = new MissionDownloadAppInfo(item.packageId, item.missionId, 0);
                                    infoList.add(missionAppInfo.toJson());
                                    missionInAppPromoConfigList.add(item.missionInAppPromoConfigId);
                                }
                            }
                            // Runs even when every item was dropped, in which case an empty set is
                            // saved.
                            AccountManager.getInstance().saveMissionAppList(infoList);
                        }

                        return missionInAppPromoConfigList;
                    }
                })
                .observeOn(io.reactivex.schedulers.Schedulers.io())

                .flatMap(new Function<List<Integer>, ObservableSource<MissionData>>() {
                    @Override
                    public ObservableSource<MissionData> apply(final List<Integer> integers) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<MissionData>() {
                            @Override
                            public void subscribe(ObservableEmitter<MissionData> e) throws Exception {
                                MissionData missionData = getMissionListx(page, Constant.gameId, Constant.gameChannelId, integers);
                                e.onNext(missionData);
                            }
                        });
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MissionData>() {
                               @Override
                               public void accept(MissionData missionData) throws Exception {
                                   // The result is checked before the code, so a reply with code 1
                                   // but no result still shows its message.
                                   if (null == missionData) {
                                       CrzyLog.d(TAG, "body is null");
                                       return;
                                   }

                                   CrzyLog.d(TAG, "code = " + missionData.code);
                                   CrzyLog.d(TAG, "message = " + missionData.message);

                                   MissionData.MissioResult missioResultData = missionData.result;
                                   if (null == missioResultData) {
                                       CrzyLog.d(TAG, "result = null");
                                       Toast.makeText(getContext(), missionData.message, Toast.LENGTH_SHORT).show();
                                       return;
                                   }

                                   int missionDataCode = missionData.code;
                                   if (1 != missionDataCode) {
                                       CrzyLog.d(TAG, "missionData.code ! = 1");
                                       Toast.makeText(getContext(), missionData.message, Toast.LENGTH_SHORT).show();
                                       return;
                                   }

                                   List<MissionData.MissioData> missioDatas = missioResultData.list;
                                   if (null == missioDatas) {
                                       CrzyLog.d(TAG, "result list = null ");
                                       return;
                                   }

                                   // An empty page returns without clearing the adapter, so rows
                                   // from an earlier load stay on screen.
                                   if (missioDatas.size() <= 0) {
                                       CrzyLog.d(TAG, "result list = 0");
                                       return;
                                   }

                                   MissionData.UserReferral userReferral = missioResultData.userReferral;
                                   // The header, the analytics properties and the list are all
                                   // updated only when the reply carries a UserReferral; without
                                   // one the list stays as it was.
                                   if (null != userReferral) {
                                       ReferralPageNewFragmentx.this.userReferral = userReferral;
                                       ((ReferralAdapter)mAdapter).refreshHeader(ReferralPageNewFragmentx.this.userReferral);
                                       int switchStatus = userReferral.switchStatus;
                                       String userReferralCode = userReferral.userReferralCode;
                                       String leaderReferralCode = userReferral.leaderReferralCode;
                                       int missionId = userReferral.missionId;
                                       // Records the user's own referral code and, below, the
                                       // referral count as analytics properties.
                                       CrzyCubeAnalyticsProxy.getInstance(getActivity()).setProperty(PropertyName.SDK_REFERRAL_CODE, userReferralCode);


                                       CrzyLog.d(TAG, "userReferralCode = " + userReferralCode);
                                       CrzyLog.d(TAG, "leaderReferralCode = " + leaderReferralCode);
                                       CrzyLog.d(TAG, "missionId = " + missionId);

                                       int referralCount = userReferral.referralCount;
                                       CrzyCubeAnalyticsProxy.getInstance(getActivity()).setProperty(PropertyName.SDK_REFERRAL_CODE_COUNT, referralCount);


                                       CrzyLog.d(TAG, "referralCount = " + referralCount);

                                       ((ReferralAdapter)mAdapter).refreshList(missioDatas);

                                       String missionTargetNumber = userReferral.missionTargetNumber;
                                       if(!TextUtils.isEmpty(missionTargetNumber)) {
                                           String[] missionTargetNumbers = missionTargetNumber.split("\\,");
                                       }
                                   } else {
                                       CrzyLog.d(TAG, "UserReferral = null");
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                            }
                        });
    }

    /**
     * Read once in onCreateView and passed to the adapter; the landscape subclass overrides it.
     */
    public int getOrientation() {
        return Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_referral_page_new, container, false);
        progressBar = view.findViewById(R.id.progressBar2);
        referralRecyclerView = view.findViewById(R.id.referral_recycler_view);
        // Fixed size is declared for the RecyclerView, so changes to the adapter's contents do not
        // trigger a new measure of the RecyclerView itself.
        referralRecyclerView.setHasFixedSize(true);

        mLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        referralRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter starts with the empty list and the default UserReferral; the first load
        // fills it through refreshHeader and refreshList.
        mAdapter = new ReferralAdapter(missionDatas, userReferral, getContext());
        ((ReferralAdapter)mAdapter).setOrientation(getOrientation());
        ((ReferralAdapter)mAdapter).setIMissionFragmentListener(ReferralPageNewFragmentx.this);
        referralRecyclerView.setAdapter(mAdapter);

        // Runs on every view creation, so coming back to the fragment reloads page 1.
        initMissionList(1);
        return view;
    }


}
