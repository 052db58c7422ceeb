/*
 * Drives a referral mission screen: the user can copy their own referral code, submit an inviter's
 * code, and claim rewards at five referral milestones. onCreateView binds the views, wires the
 * click handlers, then calls initMissionList(1). That method fetches promo configs on an io
 * thread, drops already installed apps on the main thread, fetches the mission list with the
 * remaining config ids, and fills icons, codes, count and visibility on the main thread. missionId
 * and the five option ids are written by that load and read by the click handlers, so they stay 0
 * until a load succeeds. A successful claim or submission reloads the list.
 */
package com.talrolix.sdk.talrolix.mission;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.R;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.MissionDownloadAppInfo;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.analytics.CrzyCubeAnalyticsProxy;
import com.talrolix.sdk.analytics.PropertyName;
import com.talrolix.sdk.talrolix.mission.data.AddMissionReferralData;
import com.talrolix.sdk.talrolix.mission.data.MissionData;
import com.talrolix.sdk.talrolix.mission.data.MissionUpdateBonusConfigsData;
import com.talrolix.sdk.talrolix.mission.data.UpdateMissionLikeFollowData;
import com.talrolix.sdk.talrolix.mission.rquest.AddMissionReferralRequest;
import com.talrolix.sdk.talrolix.mission.rquest.UpdateMissionLikeFollowRequest;
import com.talrolix.sdk.net.IMissionService;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Referral Page Fragment .
 */
public class ReferralPageFragmentx extends Fragment {
    /**
     * Log tag for every CrzyLog call in this fragment.
     */
    private static final String TAG = "ReferralPageFragmentx";

    /**
     * btCopy puts the own code on the clipboard, inviteNumText shows the referral count, and
     * btSubmit sends the inviter code typed into editTextCode.
     */
    private TextView btCopy, inviteNumText, btSubmit;
    /**
     * editTextMyCode is filled with the user's own code from the mission load. editTextCode holds
     * an inviter code and is locked once the server returns a leader code.
     */
    private EditText editTextMyCode, editTextCode;
    private SeekBar seekBar;
    /**
     * Milestone icons. Activated marks a reward that can be claimed, and only then does a tap send
     * a claim. Selected marks a reward already claimed.
     */
    private ImageView progress5, progress10, progress15, progress20, progress25;
    /**
     * textV1..textV5 show the five target numbers split from missionTargetNumber. descriptionText
     * shows the server content, and userReferralCodeTv gets a new label once a leader code exists.
     */
    private TextView textV1, textV2, textV3, textV4, textV5, descriptionText,
            userReferralCodeTv;
    /**
     * The content scroll and the tips text swap visibility according to userReferral.switchStatus.
     */
    private NestedScrollView referralNetScroll;
    private TextView referralTextViewTips;
    /**
     * Visible only while an inviter-code submission is in flight.
     */
    private ProgressBar progressBar;

    // Page size for the mission list request.
    private final int PAGE_COUNT = 10;
    /**
     * Copied from userReferral.missionId on each successful load and sent with both reward claims
     * and code submissions; 0 before the first load.
     */
    private int missionId = 0;
    /**
     * Taken in order from the first five mission list items, so the nth milestone icon claims with
     * the nth option id.
     */
    private int missionOptionId1, missionOptionId2, missionOptionId3, missionOptionId4, missionOptionId5;

    /**
     * Binds every view and wires the listeners before starting the first load. The method returns
     * right away; the views are filled later when the asynchronous load delivers on the main
     * thread.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment framework adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_referral_page, container, false);

        btCopy = root.findViewById(R.id.textView9);
        inviteNumText = root.findViewById(R.id.textView10);
        descriptionText = root.findViewById(R.id.text_view_16);
        editTextMyCode = root.findViewById(R.id.editText);
        btSubmit = root.findViewById(R.id.textView8);
        editTextCode = root.findViewById(R.id.editText2);
        seekBar = root.findViewById(R.id.seekBar);
        progress5 = root.findViewById(R.id.textView1);
        // Each icon starts inactive, so taps are ignored until setListIcon marks a milestone as
        // claimable.
        progress5.setActivated(false);
        progress10 = root.findViewById(R.id.textView2);
        progress10.setActivated(false);
        progress15 = root.findViewById(R.id.textView3);
        progress15.setActivated(false);
        progress20 = root.findViewById(R.id.textView4);
        progress20.setActivated(false);
        progress25 = root.findViewById(R.id.textView5);
        progress25.setActivated(false);
        textV1 = root.findViewById(R.id.text_v_1);
        textV2 = root.findViewById(R.id.text_v_2);
        textV3 = root.findViewById(R.id.text_v_3);
        textV4 = root.findViewById(R.id.text_v_4);
        textV5 = root.findViewById(R.id.text_v_5);
        userReferralCodeTv = root.findViewById(R.id.textView7);
        referralNetScroll = root.findViewById(R.id.referral_net_scroll);
        referralTextViewTips = root.findViewById(R.id.referral_text_view_tips);
        // Content stays hidden and the tips show until a load returns switchStatus 0.
        referralNetScroll.setVisibility(View.INVISIBLE);
        referralTextViewTips.setVisibility(View.VISIBLE);

        // progressBar is looked up after the listeners are set. This is harmless, because no click
        // can run before this method returns and the field is assigned by then.
        initProgressClickEvent();
        progressBar = root.findViewById(R.id.progressBar2);

        // Page 1 is the only page any caller in this class asks for.
        initMissionList(1);
        return root;
    }

    /**
     * Registers the five milestone tap handlers, the copy handler and the submit handler. Each
     * milestone handler pairs one icon with one option id field.
     */
    private void initProgressClickEvent() {
        progress5.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // An inactive icon means the milestone is incomplete or already claimed,
                        // so the tap does nothing.
                        if (progress5.isActivated() == false) {
                            return;
                        }
                        // missionId and the option id are read at tap time, so they reflect the
                        // most recent successful load.
                        getReward(missionId, missionOptionId1);
                    }
                });
        progress10.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (progress10.isActivated() == false) {
                            return;
                        }
                        getReward(missionId, missionOptionId2);
                    }
                });
        progress15.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (progress15.isActivated() == false) {
                            return;
                        }
                        getReward(missionId, missionOptionId3);
                    }
                });
        progress20.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (progress20.isActivated() == false) {
                            return;
                        }
                        getReward(missionId, missionOptionId4);

                    }
                });
        progress25.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (progress25.isActivated() == false) {
                            return;
                        }
                        getReward(missionId, missionOptionId5);
                    }
                });

        btCopy.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Copies whatever is in the field at tap time, which is normally the code
                        // set by the last load.
                        ClipboardManager cm = (ClipboardManager) getActivity().
                                getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(editTextMyCode.getText().toString());
                        Toast.makeText(getActivity(),
                                getActivity().getResources().getString(R.string.had_cpoied), Toast.LENGTH_LONG).show();
                    }


                });
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String  code =editTextCode.getText().toString();
                // Only an empty field is rejected, because TextUtils.isEmpty checks null or zero
                // length; a code of spaces is still sent.
                if (TextUtils.isEmpty(code)){
                    Toast.makeText(getContext(), getActivity().getResources().
                                    getString(R.string.input_authorize_code),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                addMissionReferral(missionId, code);
            }
        });
    }

    /**
     * The request is built once, outside the subscription, and sends the given mission and option
     * ids with the referral mission type and the current language.
     */
    private void getReward(final int missionId, final int missionOptionId) {
        final UpdateMissionLikeFollowRequest updateMissionLikeFollowRequest = new UpdateMissionLikeFollowRequest(missionId, missionOptionId, UpdateMissionLikeFollowRequest.REFERRAL, AccountManager
                .getInstance().getLanguageType());
        // Runs the blocking Retrofit execute on the io scheduler and delivers the body on the main
        // thread.
        Observable.create(new ObservableOnSubscribe<UpdateMissionLikeFollowData>() {
            @Override
            public void subscribe(ObservableEmitter<UpdateMissionLikeFollowData> emitter) throws Exception {
                // The user and token are read when the subscription runs on the io thread, not
                // when the button is tapped.
                final User user = AccountManager.getInstance()
                        .getUser();

                IMissionService missionService = TalroLixApplication.getApplication().getMissionService();
                // An IOException from execute escapes subscribe, and Observable.create routes it
                // to the error consumer below, which only logs it.
                Response<UpdateMissionLikeFollowData> response = missionService.receivedReward(updateMissionLikeFollowRequest,
                        CrzyUtils.createHeader(user.getAccessToken(), updateMissionLikeFollowRequest.toJson())).execute();
                // Any status outside 2xx shows a toast (posted to the main thread) and returns
                // without emitting, so the subscriber below never runs for that tap.
                if (!String.valueOf(response.code()).startsWith("2")) {
                    CrzyUtils.showToastOnMain(getContext(), getContext().getResources().getString(R.string.request_exception));
                    return;
                }
                emitter.onNext(response.body());
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpdateMissionLikeFollowData>() {
                    @Override
                    public void accept(UpdateMissionLikeFollowData updateMissionLikeFollowData) throws Exception {
                        // Only server code 1 counts as success. Any other code is logged and
                        // nothing is shown.
                        int code = updateMissionLikeFollowData.code;
                        CrzyLog.d(TAG, "code = " + code);
                        if (code == 1) {
                            Toast.makeText(getContext(), getContext().getResources().
                                            getString(R.string.get_reward_success),
                                    Toast.LENGTH_SHORT).show();
                            // Reloading redraws the icons, so the claimed milestone turns from
                            // activated to selected.
                            initMissionList(1);
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Claim errors are only logged; the user sees no message.
                        CrzyLog.d(TAG, "error msg = " + throwable.getMessage());
                    }
                });
    }

    /**
     * Sends the inviter code with enqueue, so Retrofit runs the callbacks on the Android main
     * thread and they can touch views directly.
     */
    private void addMissionReferral(
            final int missionId,
            final String inviteCode) {
        // Shown before the request. Both onResponse and onFailure hide it again.
        progressBar.setVisibility(View.VISIBLE);
        final User user = AccountManager.getInstance()
                .getUser();
        final AddMissionReferralRequest request = new AddMissionReferralRequest(
                missionId,
                inviteCode,
                AccountManager.getInstance().getLanguageType());
        IMissionService retrofitService = TalroLixApplication.getApplication().getMissionService();
        retrofitService.addMissionReferral(request, CrzyUtils.createHeader(user.getAccessToken(), request.toJson())).
                enqueue(new Callback<AddMissionReferralData>() {
                    @Override
                    public void onResponse(Call<AddMissionReferralData> call, Response<AddMissionReferralData> response) {
                        // The spinner is hidden before the activity check so it does not stay
                        // visible on a detached page.
                        progressBar.setVisibility(View.GONE);
                        // The user may have left the page while the request ran.
                        if (getActivity() == null) {
                            return;
                        }
                        // The check matches on the first digit of the status: 201 passes, while
                        // 404 or 500 show the request-failed toast.
                        if (!String.valueOf(response.code()).startsWith("2")) {
                            Toast.makeText(getContext(), getActivity().getResources().
                                            getString(R.string.request_exception),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        AddMissionReferralData bodyData = response.body();
                        int code = bodyData.code;
                        CrzyLog.d(TAG, "code = " + code);
                        // On success the reload brings back the leader code, which locks the input
                        // and hides the submit button.
                        if (code == 1) {
                            initMissionList(1);
                            Toast.makeText(getContext(), getContext().
                                            getResources().
                                            getString(R.string
                                                    .submit_invite_code_success),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<AddMissionReferralData> call, Throwable t) {
                        // A network failure only hides the spinner and shows no message.
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Chains two blocking requests. The configs are fetched on io, filtered and turned into promo
     * config ids on the main thread, the mission list is fetched on io with those ids, and the
     * result is drawn on the main thread.
     */
    private void initMissionList(final int pageIndex) {
        Observable.create(new ObservableOnSubscribe<MissionUpdateBonusConfigsData>() {
            @Override
            public void subscribe(ObservableEmitter<MissionUpdateBonusConfigsData> emitter) throws Exception {
                // Returns null on a non-2xx status or an IOException, after that method has
                // already posted its own toast for a non-2xx status.
                MissionUpdateBonusConfigsData result =
                        getMissionInAppPromoConfigs(Constant.gameId, Constant.gameChannelId);
                // A failed config request goes on as a failed reply with the request-failed text, so
                // the mission list is still asked for
                if (result == null) {
                    result = new MissionUpdateBonusConfigsData();
                    result.message = getContext().getResources().getString(R.string.request_exception);
                }
                emitter.onNext(result);
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Function<MissionUpdateBonusConfigsData, List<Integer>>() {
                    @Override
                    public List<Integer> apply(MissionUpdateBonusConfigsData configsData) throws Exception {
                        List<Integer> missionInAppPromoConfigIds = new ArrayList<>();
                        int code = configsData.code;
                        // The early return needs both a non-1 code and a missing result. A non-1
                        // code with a result skips the block below and yields an empty list
                        // without a toast.
                        if (code != 1 &&
                                configsData.result == null) {
                            CrzyLog.d(TAG, "result = null");
                            Toast.makeText(getContext(), configsData.
                                    message, Toast.LENGTH_SHORT).show();
                            // An empty id list still flows on, so the mission list is requested
                            // even when the configs failed.
                            return missionInAppPromoConfigIds;
                        }

                        if (code == 1) {

                            CrzyLog.d(TAG, "code = " + code);
                            String message = configsData.message;
                            CrzyLog.d(TAG, "message = " + message);

                            List<MissionUpdateBonusConfigsData.MissionUpdateBonusConfigsResultListItem> result
                                    = configsData.result.list;
                            // Holds JSON strings, so identical app entries collapse into one.
                            Set<String> downloadAppSet = new HashSet<>();
                            // Example: with list [A installed, B not], i=0 removes A and sets i to
                            // -1, then i++ gives 0, which now points at B. This also removes the
                            // item from configsData.result.list itself.
                            for (int i = 0; i < result.size(); i++) {
                                MissionUpdateBonusConfigsData.MissionUpdateBonusConfigsResultListItem item =
                                        result.get(i);
                                boolean isHad =
                                        CrzyUtils.checkAppInstalled(getContext(), item.packageId);
                                if (isHad) {
                                    // Drop apps that are already installed; step back so the next item is not skipped.
                                    result.remove(i);
                                    i--;
                                } else {
                                    MissionDownloadAppInfo missionDownloadAppInfo =
                                            new MissionDownloadAppInfo(
                                                    item.packageId, item.missionId,
                                                    0);
                                    downloadAppSet.add(missionDownloadAppInfo.toJson());
                                    // Only apps not yet installed contribute their promo config id
                                    // to the mission list request.
                                    missionInAppPromoConfigIds.add(item.missionInAppPromoConfigId);
                                }
                            }
                            // Saved only when the config code is 1. A failed config load leaves
                            // the stored list untouched.
                            AccountManager.getInstance().saveMissionAppList(downloadAppSet);
                        }
                        return missionInAppPromoConfigIds;
                    }
                })
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new Function<List<Integer>, ObservableSource<MissionData>>() {
                    @Override
                    public ObservableSource<MissionData> apply(final List<Integer> missionInAppPromoConfigIds) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<MissionData>() {
                            @Override
                            public void subscribe(ObservableEmitter<MissionData> emitter) throws Exception {
                                // Uses the pageIndex captured from the enclosing call together
                                // with the ids that survived the install filter.
                                MissionData missionListLocal = getMissionListx(
                                        pageIndex,
                                        Constant.gameId,
                                        Constant.gameChannelId,
                                        missionInAppPromoConfigIds);
                                emitter.onNext(missionListLocal);
                            }
                        });
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MissionData>() {
                               @Override
                               public void accept(MissionData missionData) throws Exception {
                                   if (missionData == null) {
                                       CrzyLog.d(TAG, "body is null");
                                       return;
                                   }
                                   int code = missionData.code;
                                   CrzyLog.d(TAG, "code = " + code);
                                   String message = missionData.message;
                                   CrzyLog.d(TAG, "message = " + message);
                                   // As with the configs, it gives up only when the code is not 1
                                   // and the result is also missing.
                                   if (code != 1 &&
                                           missionData.result == null) {
                                       CrzyLog.d(TAG, "result = null");
                                       Toast.makeText(getContext(), missionData.
                                               message, Toast.LENGTH_SHORT).show();
                                       return;
                                   }
                                   MissionData.MissioResult result =
                                           missionData.result;
                                   List<MissionData.MissioData> resultList = result.list;
                                   if (resultList != null) {
                                       // An empty list returns before userReferral is read, so
                                       // codes, count and visibility keep whatever the last load
                                       // set.
                                       if (resultList.size() <= 0) {
                                           return;
                                       }

                                       // Indices 0 to 4 map in order to the 5, 10, 15, 20 and 25
                                       // icons and their tap handlers.
                                       missionOptionId1 = resultList.get(0).missionOptionId;
                                       missionOptionId2 = resultList.get(1).missionOptionId;
                                       missionOptionId3 = resultList.get(2).missionOptionId;
                                       missionOptionId4 = resultList.get(3).missionOptionId;
                                       missionOptionId5 = resultList.get(4).missionOptionId;

                                       // setListIcon matches items to icons by the target numbers
                                       // in userReferral.missionTargetNumber, not by list
                                       // position.
                                       setListIcon(resultList, result.userReferral);

                                   } else {
                                       CrzyLog.d(TAG,
                                               "result list = null / result list = 0");
                                   }

                                   // Reached when the list is null or has items; only an empty
                                   // list skips this part.
                                   MissionData.UserReferral userReferral = result.userReferral;
                                   if (userReferral != null) {
                                       int switchStatus = userReferral.switchStatus;
                                       // switchStatus 0 shows the content and 1 shows the tips.
                                       // Any other value leaves both views as they were.
                                       if (switchStatus == 0) {
                                           referralNetScroll.setVisibility(View.VISIBLE);
                                           referralTextViewTips.setVisibility(View.INVISIBLE);
                                       } else if (switchStatus == 1) {
                                           referralNetScroll.setVisibility(View.INVISIBLE);
                                           referralTextViewTips.setVisibility(View.VISIBLE);
                                       }

                                       descriptionText.setText(userReferral.content);

                                       String userReferralCode = userReferral.userReferralCode;
                                       String leaderReferralCode = userReferral.leaderReferralCode;

                                       // Records the own code as an analytics user property on
                                       // every successful load.
                                       CrzyCubeAnalyticsProxy.getInstance(getActivity()).
                                               setProperty(PropertyName.SDK_REFERRAL_CODE, userReferralCode);

                                       CrzyLog.d(TAG, "userReferralCode = " + userReferralCode);
                                       CrzyLog.d(TAG, "leaderReferralCode = " + leaderReferralCode);
                                       missionId = userReferral.missionId;
                                       CrzyLog.d(TAG, "missionId = " + missionId);
                                       editTextMyCode.setText(userReferralCode);
                                       // Once a leader code exists, the field is filled and
                                       // disabled and submit is hidden, so the code can be bound
                                       // only once from this screen.
                                       if (!TextUtils.isEmpty(leaderReferralCode)) {
                                           editTextCode.setText(leaderReferralCode);
                                           editTextCode.setEnabled(false);
                                           userReferralCodeTv.
                                                   setText(getResources().
                                                           getString(R.string.text_input_invitation_codex)
                                                   );
                                           btSubmit.setEnabled(false);
                                           btSubmit.setVisibility(View.INVISIBLE);
                                       }
                                       int referralCount = userReferral.referralCount;
                                       inviteNumText.setText(
                                               getResources().getString(R.string.text_invitation_num) + " " + referralCount);
                                       CrzyCubeAnalyticsProxy.getInstance(getActivity()).
                                               setProperty(PropertyName.SDK_REFERRAL_CODE_COUNT, referralCount);
                                       CrzyLog.d(TAG, "referralCount = " + referralCount);
                                       // Integer arithmetic. referralCount 5 gives 0, 10 gives
                                       // 40/20 = 2, 25 gives 160/20 = 8, and 7 gives 16/20 = 0.
                                       // Counts below 5 go negative, for example 0 gives -40/20 =
                                       // -2, and ProgressBar clamps a negative value to 0.
                                       int percent = ((referralCount - 5) * 8) / 20;
                                       seekBar.setProgress(percent);
                                       if (!TextUtils.isEmpty(userReferral.missionTargetNumber)) {
                                           // Splits on commas, so a value such as "5,10,15,20,25"
                                           // gives one label per milestone text.
                                           String[] split = userReferral.missionTargetNumber.split("\\,");
                                           textV1.setText(split[0]);
                                           textV2.setText(split[1]);
                                           textV3.setText(split[2]);
                                           textV4.setText(split[3]);
                                           textV5.setText(split[4]);
                                       }
                                   } else {
                                       CrzyLog.d(TAG, "UserReferral = null");
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            // Errors in the load chain are dropped without logging or a message.
                            @Override
                            public void accept(Throwable throwable) throws Exception {

                            }
                        });
    }

    /**
     * Converts the promo config ids to an array, makes a blocking mission list call with the token
     * header, and returns the body. On a non-2xx status or an IOException it returns null.
     */
    private MissionData getMissionListx(int pageIndex, int gameId, int gameChannel, List<Integer> list) {
        // A null id list is sent as an empty array.
        if (list == null) list = new ArrayList<>();
        IMissionService missionService = TalroLixApplication.getApplication().getMissionService();
        User user = AccountManager.getInstance().getUser();
        String userId = String.valueOf(user.getUserId());
        String token = user.getAccessToken();
        // Retrofit takes the ids as an array parameter, so the list is copied into a sized Integer
        // array.
        Integer ids[] = new Integer[list.size()];
        list.toArray(ids);
        Call<MissionData> missionDataCall = missionService.getMissionList(pageIndex, PAGE_COUNT, AccountManager.getInstance().getLanguageType(),
                gameId, gameChannel, CrzyUtils.getVersion(getContext()), ids,
                CrzyUtils.createHeader(token, null));
        try {
            Response<MissionData> response = missionDataCall.execute();
            String code = String.valueOf(response.code());
            if (!code.startsWith("2")) {
                // Called on an io thread, so the toast is posted to the main thread instead of
                // being shown directly.
                CrzyUtils.showToastOnMain(getContext(), getActivity().getResources().getString(R.string.request_exception));
                return null;
            }
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Blocking fetch of the in-app promo configs with the language and token header. It returns
     * the body, or null on a non-2xx status or an IOException.
     */
    private MissionUpdateBonusConfigsData getMissionInAppPromoConfigs(int gameId, int gameChannelId) {
        IMissionService missionService = TalroLixApplication.getApplication().getMissionService();
        User user = AccountManager.getInstance().getUser();
        Call<MissionUpdateBonusConfigsData> missionUpdateBonusConfigsDataCall =
                missionService.missionInAppPromoConfigs(
                        gameId, gameChannelId, AccountManager.getInstance()
                                .getLanguageType(),
                        CrzyUtils.createHeader(user.getAccessToken(), null));
        try {
            Response<MissionUpdateBonusConfigsData>
                    missionUpdateBonusConfigsDataResponse = missionUpdateBonusConfigsDataCall.execute();
            String code = String.valueOf(missionUpdateBonusConfigsDataResponse.code());
            if (!code.startsWith("2")) {
                CrzyUtils.showToastOnMain(getContext(), getContext().getResources().getString(R.string.request_exception));
                return null;
            }
            return missionUpdateBonusConfigsDataResponse.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * For each mission item, compares its targetNumber with each of the five split targets and
     * sets the matching icon. Status 0 clears activated and selected, 1 sets activated so a tap
     * can claim, and 2 clears activated and sets selected. An item whose target matches none of
     * the five changes no icon. Example: with targets "5,10,15,20,25", an item with targetNumber
     * 10 and status 1 activates progress10, whose tap claims with missionOptionId2.
     */
    private void setListIcon(List<MissionData.MissioData> missionDatasx, MissionData.UserReferral userReferral) {
        for (MissionData.MissioData itemx : missionDatasx) {
            // Recomputed for every item, with the same result each time, since missionTargetNumber
            // does not change inside the loop.
            String[] split = userReferral.missionTargetNumber.split("\\,");

            // Each target string is parsed with Integer.valueOf before the comparison, so a target
            // that is not a number throws instead of matching.
            if (itemx.targetNumber == Integer.valueOf(split[0])) {
                switch (itemx.missionStatus) {
                    case 0://Incomplete.
                        progress5.setActivated(false);
                        progress5.setSelected(false);
                        break;
                    // Only activated is set here; selected keeps its previous value.
                    case 1://Task completed but reward not received yet.
                        progress5.setActivated(false);
                        progress5.setActivated(true);
                        break;
                    case 2://Reward claimed.
                        progress5.setActivated(false);
                        progress5.setSelected(true);
                        break;
                }
            }
            if (itemx.targetNumber == Integer.valueOf(split[1])) {
                switch (itemx.missionStatus) {
                    case 0://Incomplete.
                        progress10.setActivated(false);
                        progress10.setSelected(false);
                        break;
                    case 1://Task completed but reward not received yet.
                        progress10.setActivated(false);
                        progress10.setActivated(true);
                        break;
                    case 2://Reward claimed.
                        progress10.setActivated(false);
                        progress10.setSelected(true);
                        break;
                }
            }
            if (itemx.targetNumber == Integer.valueOf(split[2])) {
                switch (itemx.missionStatus) {
                    case 0://Incomplete.
                        progress15.setActivated(false);
                        progress15.setSelected(false);
                        break;
                    case 1://Task completed but reward not received yet.
                        progress15.setActivated(false);
                        progress15.setActivated(true);
                        break;
                    case 2://Reward claimed.
                        progress15.setActivated(false);
                        progress15.setSelected(true);
                        break;
                }
            }
            if (itemx.targetNumber == Integer.valueOf(split[3])) {
                switch (itemx.missionStatus) {
                    case 0://Incomplete.
                        progress20.setActivated(false);
                        progress20.setSelected(false);
                        break;
                    case 1://Task completed but reward not received yet.
                        progress20.setActivated(false);
                        progress20.setActivated(true);
                        break;
                    case 2://Reward claimed.
                        progress20.setActivated(false);
                        progress20.setSelected(true);
                        break;
                }
            }
            if (itemx.targetNumber == Integer.valueOf(split[4])) {
                switch (itemx.missionStatus) {
                    case 0://Incomplete.
                        progress25.setActivated(false);
                        progress25.setSelected(false);
                        break;
                    case 1://Task completed but reward not received yet.
                        progress25.setActivated(false);
                        progress25.setActivated(true);
                        break;
                    case 2://Reward claimed.
                        progress25.setActivated(false);
                        progress25.setSelected(true);
                        break;
                }
            }
        }

    }
}
