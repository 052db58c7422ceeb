/*
 * Shows a full-screen dialog where the user rates a mission with stars and a written comment,
 * shows the mission's description, and posts the rating. If a mission id comes in the arguments,
 * the mission's detail is loaded directly. Otherwise a chain first fetches in-app promo configs,
 * saves the apps that are not installed to AccountManager, asks for page 1 of the mission list
 * filtered by those config ids, and adopts the first mission. The fields missionId and
 * missionStatus are shared by that chain and the submit button, which does nothing while
 * missionStatus is 1. A successful rating refreshes the mission page and closes this dialog and
 * the ICubeFragment dialog.
 */
package com.talrolix.sdk.talrolix.mission;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.R;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.MissionDownloadAppInfo;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.talrolix.mission.base.BaseDialogFragment;
import com.talrolix.sdk.talrolix.mission.data.MissionData;
import com.talrolix.sdk.talrolix.mission.data.MissionDetailData;
import com.talrolix.sdk.talrolix.mission.data.MissionUpdateBonusConfigsData;
import com.talrolix.sdk.talrolix.mission.data.RateData;
import com.talrolix.sdk.talrolix.mission.intf.IMissionPageFragment;
import com.talrolix.sdk.talrolix.mission.rquest.RateRequest;
import com.talrolix.sdk.net.IMissionService;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetRateAwardFragment extends BaseDialogFragment {
    /**
     * Page size sent with every mission-list request.
     */
    private static final int PAGE_COUNT = 10;

    private TextView textView12;
    private RatingBar ratingBar;
    private Button button;
    private EditText editText3;
    private ProgressBar progressBar;
    private IMissionPageFragment iMissionPageFragment;

    /**
     * Zero means the arguments gave no id, which makes init look up a mission from the list;
     * initMissionList later overwrites it with the first listed mission's id.
     */
    private int missionId = 0;

    private ICubeFragment iCubeFragment;

    /**
     * Holds the subscription returned by the chain in initMissionList.
     */
    private Disposable disposable;
    /**
     * Key of the int argument that carries the mission id; Bundle.getInt gives 0 when the key is
     * absent, and 0 selects the list lookup.
     */
    public static String ARGUMENT_LKEY = "missionId";
    private TextView tvDialogCloses ,actionBarGoback;
    private static String TAG = GetRateAwardFragment.class.getSimpleName();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the dialog's window exists here; it is made full screen,
        // transparent and MATCH_PARENT in both directions so the layout covers the whole screen.
        Window window = getDialog().getWindow();
        fullScreen(window);
        getDialog().setCanceledOnTouchOutside(true);
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        window.setBackgroundDrawable(colorDrawable);
        // This LayoutParams object only carries the two MATCH_PARENT values into setLayout; it is
        // never attached to the window.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setLayout(params.width,params.height);
    }
    /**
     * Lays the dialog's content under the status and navigation bars, and under a display cutout
     * on API 28 and up.
     */
    private void fullScreen(Window window) {
        View decorView = window.getDecorView();
        // immersive full screen with hidden navigation, content laid out behind the system bars
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        decorView.setSystemUiVisibility(flags);

        // Lets the window paint the system bar backgrounds itself, which setStatusBarColor needs
        // in order to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        int sdkInt = Build.VERSION.SDK_INT;
        // setStatusBarColor exists from API 21 and layoutInDisplayCutoutMode from API 28, hence
        // the nested version checks.
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);

            WindowManager.LayoutParams params = window.getAttributes();
            if (sdkInt >= Build.VERSION_CODES.P) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            // The changed attributes must be set back on the window before the cutout mode
            // applies.
            window.setAttributes(params);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.get_rate_award_activity, container, false);
        // init binds views on the inflated layout before it is returned, and it starts the first
        // network load.
        init(view);
        return view;
    }

    private void init(View view) {
        // Without arguments missionId stays 0, so the mission-list lookup runs.
        if (getArguments() != null) {
            missionId = getArguments().getInt(ARGUMENT_LKEY);
        }
        textView12 = view.findViewById(R.id.textView12);
        ratingBar = view.findViewById(R.id.ratingBar);
        button = view.findViewById(R.id.button);
        editText3 = view.findViewById(R.id.editText3);
        progressBar = view.findViewById(R.id.progressBar);

        tvDialogCloses = view.findViewById(R.id.action_bar_close);
        actionBarGoback = view.findViewById(R.id.action_bar_goback);

        // A rating of 0 counts as not rated, so the user must pick at least one star before
        // submitting.
        ratingBar.setRating(0f);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both a nonzero rating and a non-empty comment are needed; if either is missing,
                // the user gets a toast and nothing is sent.
                if (ratingBar.getRating() == 0 || TextUtils.isEmpty(editText3.getText())) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.rate_and_comment), Toast.LENGTH_SHORT).show();
                } else {
                    // missionStatus is 1 when the list reported this mission as already commented,
                    // and then clicks are ignored. It is set only by initMissionList, so it stays
                    // 0 when the id came from the arguments.
                    if (missionStatus == 1) {
                        return;
                    }
                    sendCommentAndRate(missionId, ratingBar.getRating(), editText3.getText().toString());
                }
            }
        });
        if(missionId!=0){
            getRateAwardInfos(missionId);
        }else{
            initMissionList(1);
        }
        // Close dismisses this dialog and both host dialogs, while go-back below closes only the
        // ICubeFragment dialog.
        tvDialogCloses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(iMissionPageFragment!=null){
                    iMissionPageFragment.getICubeFragment().dismissDiaglog();
                }
                if(iCubeFragment != null){
                    iCubeFragment.dismissDiaglog();
                }
            }
        });
        actionBarGoback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(iCubeFragment != null){
                    iCubeFragment.dismissDiaglog();
                }
            }
        });
    }
    /**
     * Status of the first mission in the list reply; 1 blocks submitting.
     */
    private int missionStatus = 0;
    private void initMissionList(final int pageIndex) {
        // The config fetch runs on io, the filtering on the main thread (it calls getContext and
        // shows toasts), the list fetch on io again, and the result handling on the main thread.
        disposable = Observable.create(new ObservableOnSubscribe<MissionUpdateBonusConfigsData>() {
            @Override
            public void subscribe(ObservableEmitter<MissionUpdateBonusConfigsData> emitter) throws Exception {
                // A null return from getMissionInAppPromoConfigs (a failed request) goes on as an
                // empty reply, so the mission list is still asked for.
                MissionUpdateBonusConfigsData configsData = getMissionInAppPromoConfigs(Constant.gameId, Constant.gameChannelId);
                emitter.onNext(configsData != null ? configsData : new MissionUpdateBonusConfigsData());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<MissionUpdateBonusConfigsData, List<Integer>>() {
                    @Override
                    public List<Integer> apply(MissionUpdateBonusConfigsData data) throws Exception {
                        List<Integer> missionInAppPromoConfigIds = new ArrayList<>();
                        // Only code 1 builds the id list; any other code returns an empty list, so
                        // the mission list is still requested but with no config ids.
                        if (data.code == 1) {
                            CrzyLog.d(TAG, "code = " + data.code);
                            CrzyLog.d(TAG, "message = " + data.message);
                            // A reply with no result shows its message and yields an empty id
                            // list.
                            if (data.result == null) {
                                CrzyLog.d(TAG, "result = null");
                                Toast.makeText(getContext(),data.message,Toast.LENGTH_SHORT).show();
                                return missionInAppPromoConfigIds;
                            }
                            List<MissionUpdateBonusConfigsData.MissionUpdateBonusConfigsResultListItem> missionUpdateBonusConfigsResultListItemList
                                    = data.result.list;
                            // Collects each uninstalled app as JSON of its package, mission id and
                            // config id; the set is saved before the mission list comes back, and
                            // the subscriber later reads it again.
                            Set<String> set = new HashSet<>();
                            for (int i = 0; i< missionUpdateBonusConfigsResultListItemList.size(); i++){
                                MissionUpdateBonusConfigsData.MissionUpdateBonusConfigsResultListItem missionUpdateBonusConfigsResultListItem
                                        = missionUpdateBonusConfigsResultListItemList.get(i);
                                // Installed apps are removed from the reply list. Example: [A
                                // installed, B] removes A at i=0, B moves to slot 0, i becomes -1,
                                // and the next pass handles B at 0.
                                if(CrzyUtils.checkAppInstalled(getContext(),missionUpdateBonusConfigsResultListItem.packageId)){
                                    missionUpdateBonusConfigsResultListItemList.remove(i);
                                    // the next item moved into slot i
                                    i--;
                                }else {
                                    MissionDownloadAppInfo missionDownloadAppInfo = new MissionDownloadAppInfo(missionUpdateBonusConfigsResultListItem.packageId
                                            , missionUpdateBonusConfigsResultListItem.missionId, missionUpdateBonusConfigsResultListItem.missionInAppPromoConfigId);
                                    String json = missionDownloadAppInfo.toJson();
                                    set.add(json);
                                    missionInAppPromoConfigIds.add(missionUpdateBonusConfigsResultListItem.missionInAppPromoConfigId);
                                }
                            }
                            // Stores the uninstalled-app set that the subscriber below merges with
                            // the mission option ids.
                            AccountManager.getInstance().saveMissionAppList(set);
                        }
                        return missionInAppPromoConfigIds;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<List<Integer>, ObservableSource<MissionData>>() {
                    @Override
                    public ObservableSource<MissionData> apply(List<Integer> integers) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<MissionData>() {
                            @Override
                            public void subscribe(ObservableEmitter<MissionData> emitter) throws Exception {
                                emitter.onNext(getMissionListx(pageIndex, integers));
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MissionData>() {
                    @Override
                    public void accept(MissionData body) throws Exception {
                        if (body == null) {
                            CrzyLog.d(TAG, "body is null");
                        } else {
                            CrzyLog.d(TAG, "code = " + body.code);
                            CrzyLog.d(TAG, "message = " + body.message);
                            // Accepted when code is 1 or a result is present; otherwise the
                            // reply's message is shown.
                            if (body.code == 1|| body.result != null) {
                                MissionData.MissioResult result = body.result;

                                if (result.list.size() == 0) {
                                    CrzyLog.d(TAG, "result list = 0");
                                } else {
                                    List<MissionData.MissioData> data = result.list;

                                    CrzyLog.d(TAG, "result list size = " + data.size() + "missionId = " + missionId);
                                    // Only the first listed mission is used: its id and status
                                    // replace the fields that the detail request and the submit
                                    // button read.
                                    missionId  = data.get(0).missionId;
                                    missionStatus =  data.get(0).missionStatus;

                                    // An already-commented mission shows a toast and closes both
                                    // dialogs; the detail request below is still sent after the
                                    // dismiss.
                                    if(missionStatus == 1){
                                        Toast.makeText(getContext(),
                                                getResources().getString(R.string.tips_already_comment),Toast.LENGTH_SHORT).show();
                                        dismiss();
                                        if(iCubeFragment != null){
                                            iCubeFragment.dismissDiaglog();
                                        }
                                    }
                                    // Loads the description of the mission just adopted, with the
                                    // same call used when the id came from the arguments.
                                    getRateAwardInfos(missionId);

                                    Set<String> missionAppList = AccountManager.getInstance().getMissionAppList();
                                    if(missionAppList ==null){
                                        missionAppList = new HashSet<>();
                                    }
                                    // Each mission walks the saved apps; an entry it matches
                                    // takes the mission's option id and is stored again as JSON.
                                    // A copy is changed, never the stored set itself.
                                    missionAppList = new HashSet<>(missionAppList);
                                    Set<String> matchedAppList = new HashSet<>();
                                    for (int i = 0; i < data.size(); i++) {
                                        MissionData.MissioData missionItem = data.get(i);
                                        Iterator<String> appListIterator = missionAppList.iterator();
                                        while (appListIterator.hasNext()) {
                                            MissionDownloadAppInfo downloadAppInfoItem = MissionDownloadAppInfo.toBean(appListIterator.next());
                                            if (missionItem.missionId == downloadAppInfoItem.missionId) {
                                                downloadAppInfoItem.missionOptionId = missionItem.missionOptionId;
                                                appListIterator.remove();
                                                matchedAppList.add(downloadAppInfoItem.toJson());
                                                continue;
                                            }
                                        }
                                    }
                                    // Entries rewritten with an option id go back in, and entries
                                    // no mission matched stay unchanged. Example: saved apps for
                                    // missions 5 and 7 and a list with mission 5 give the mission
                                    // 5 entry with its option id, plus the untouched mission 7
                                    // entry.
                                    missionAppList.addAll(matchedAppList);
                                    // The stored set is cleared and then replaced with the merged
                                    // copy.
                                    AccountManager.getInstance().removeMissionAppList();
                                    AccountManager.getInstance().saveMissionAppList(missionAppList);
                                }
                            } else {
                                CrzyLog.d(TAG, "result = null");
                                Toast.makeText(getContext(), body.message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        CrzyLog.e(TAG, "error", throwable);
                    }
                });
    }

    /**
     * Blocking request that must run off the main thread, as it does under subscribeOn(io). It
     * returns the body for any 2xx status, and null after a toast for other statuses or after an
     * IOException.
     */
    private MissionUpdateBonusConfigsData getMissionInAppPromoConfigs(int gameid, int gameChannelId) {
        IMissionService missionService = TalroLixApplication.getApplication().getMissionService();
        // The user's access token goes into the request header built by createHeader.
        User user = AccountManager.getInstance().getUser();

        Call<MissionUpdateBonusConfigsData> call = missionService.missionInAppPromoConfigs(gameid, gameChannelId,
                AccountManager.getInstance().getLanguageType(), CrzyUtils.createHeader(user.getAccessToken(), null));
        try {
            Response<MissionUpdateBonusConfigsData> response = call.execute();
            // Checks the first digit of the status, so 200 to 299 count as success.
            if (String.valueOf(response.code()).startsWith("2")) {
                return response.body();
            } else {
                // The io thread that runs the call posts this Toast to the main thread.
                CrzyUtils.showToastOnMain(getContext(), getContext().getResources().getString(R.string.request_exception));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Fills in the game id and channel id from Constant.
     */
    private MissionData getMissionListx(int page, List<Integer> configsInts) {
        return getMissionListx(page, Constant.gameId, Constant.gameChannelId, configsInts);
    }

    /**
     * Blocking request for one page of missions, limited to the given config ids; it returns null
     * on a non-2xx status or an IOException, like getMissionInAppPromoConfigs.
     */
    private MissionData getMissionListx(int page, int gameId, int gameChannelId, List<Integer> configsList) {
        // A null id list is sent as an empty array.
        if (configsList == null) {
            configsList = new ArrayList<>();
        }
        IMissionService missionService = TalroLixApplication.getApplication().getMissionService();
        User user = AccountManager.getInstance().getUser();
        String uid = String.valueOf(user.getUserId());
        String token = user.getAccessToken();

        // The service method takes the ids as an Integer array, so the list is copied into one of
        // exactly its size.
        Integer[] configsInts = new Integer[configsList.size()];
        configsList.toArray(configsInts);

        // Sends the page index, page size, language, game, channel, app version and config ids.
        Call<MissionData> call = missionService.getMissionList(page, PAGE_COUNT,
                AccountManager.getInstance().getLanguageType(),gameId, gameChannelId,
                CrzyUtils.getVersion(getContext()), configsInts, CrzyUtils.createHeader(token, null));
        try {
            Response<MissionData> response = call.execute();
            if (String.valueOf(response.code()).startsWith("2")) {
                return response.body();
            } else {
                CrzyUtils.showToastOnMain(getContext(), getContext().getResources().getString(R.string.request_exception));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Asynchronous: the progress bar stays visible until Retrofit calls onResponse or onFailure,
     * and on Android those callbacks run on the main thread, so views are updated directly.
     */
    private void getRateAwardInfos(int missionId) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        AccountManager accountManager = AccountManager.getInstance();
        User user = accountManager.getUser();
        String token = user.getAccessToken();

        TalroLixApplication talroLixApplication = TalroLixApplication.getApplication();
        IMissionService missionService = talroLixApplication.getMissionService();
        Call<MissionDetailData> missionDetailCall = missionService.getmissionDetail(missionId,
                AccountManager.getInstance().getLanguageType(),CrzyUtils.createHeader(token, null));
        missionDetailCall.enqueue(new Callback<MissionDetailData>() {
            @Override
            public void onResponse(Call<MissionDetailData> call, Response<MissionDetailData> response) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                CrzyLog.d(TAG, "code = " + response.code());
                // A 2xx status with a body and result shows the description; a body without a
                // result shows its message, and no body shows the generic request error.
                if (String.valueOf(response.code()).startsWith("2")) {
                    MissionDetailData body = response.body();
                    // The description is shown when a result came; an empty body or a reply
                    // without a result shows a message instead.
                    if (body != null && body.result != null) {
                        textView12.setText(body.result.description);
                    } else {
                        CrzyLog.d(TAG, "result = null");
                        Toast.makeText(getContext(), body != null ? body.message : getContext().getResources().getString(R.string.request_exception), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.request_exception), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<MissionDetailData> call, Throwable t) {
                CrzyLog.d(TAG, t.getMessage());
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Posts the rating asynchronously; the request's JSON is passed to createHeader along with the
     * token.
     */
    private void sendCommentAndRate(int missionId, float rate, String comment) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        AccountManager accountManager = AccountManager.getInstance();
        User user = accountManager.getUser();
        String token = user.getAccessToken();

        RateRequest rateRequest = new RateRequest(missionId, rate, CrzyUtils.getVersion(getContext()),
                comment, AccountManager.getInstance().getLanguageType());

        TalroLixApplication talroLixApplication = TalroLixApplication.getApplication();
        IMissionService missionService = talroLixApplication.getMissionService();
        Call<RateData> addRate = missionService.addRate(rateRequest, CrzyUtils.createHeader(token, rateRequest.toJson()));
        addRate.enqueue(new Callback<RateData>() {
            @Override
            public void onResponse(Call<RateData> call, Response<RateData> response) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (String.valueOf(response.code()).startsWith("2")) {
                    RateData body = response.body();
                    CrzyLog.d(TAG, "" + body.message);
                    CrzyLog.d(TAG, "" + body.code);
                    // Success is code 1 or a present result; anything else shows the server's
                    // message and leaves the dialog open so the user can retry.
                    if (body.code == 1|| body.result != null) {
                        // Ratings of four stars or more, for example 4 or 4.5, also call
                        // launchAppDetail with this app's own package name.
                        if (rate >= 4) {
                            CrzyUtils.launchAppDetail(getContext(), getContext().getPackageName());
                        }
                        // The mission page is refreshed before this dialog and the cube dialog are
                        // closed.
                        if (iMissionPageFragment != null) {
                            iMissionPageFragment.refreshList();
                        }
                        closeFragment();
                        if (iCubeFragment != null) {
                            iCubeFragment.dismissDiaglog();
                        }
                    } else {
                        CrzyLog.d(TAG, "result = null");
                        Toast.makeText(getContext(), body.message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Non-2xx statuses show the generic request-error toast.
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.request_exception), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RateData> call, Throwable t) {
                CrzyLog.d(TAG, t.getMessage());
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Must be set before the user closes or submits for the cube dialog to be dismissed too; if it
     * is null, that dialog stays open.
     */
    public void setiCubeFragment(ICubeFragment iCubeFragment) {
        this.iCubeFragment = iCubeFragment;
    }


    /**
     * Needed for the list refresh after a rating and for the close button to dismiss the page's
     * own dialog; if it is null, both steps are skipped.
     */
    public void setiMissionPageFragment(IMissionPageFragment iMissionPageFragment) {
        this.iMissionPageFragment = iMissionPageFragment;
    }

}
