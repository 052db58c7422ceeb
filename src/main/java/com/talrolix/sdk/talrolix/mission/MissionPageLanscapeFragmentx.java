/*
 * Drives a landscape mission screen: a paged, swipe-refreshable mission list on the left and, for
 * the tapped mission, a detail panel with one action button on the right. Each load runs a chain
 * in initMissionList. The chain fetches in-app promo configs, drops those whose app is already
 * installed and stores the rest as app-info JSON. It then asks for one page of missions with the
 * remaining config ids and fills the adapter. The fields pageIndex, hasMore, isLoading and
 * isCanScroll carry paging and scrolling state between the scroll listener, the refresh handlers
 * and the load chain. Button actions call the mission service and reload page 1 when it answers
 * with code 1.
 */
package com.talrolix.sdk.talrolix.mission;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.TalroLixSDKInnerProxy;
import com.talrolix.sdk.R;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.MissionDownloadAppInfo;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.talrolix.mission.adapter.MissionLancapeAdapter;
import com.talrolix.sdk.talrolix.mission.data.AddMissionLikeFollowData;
import com.talrolix.sdk.talrolix.mission.data.AddShareData;
import com.talrolix.sdk.talrolix.mission.data.DownloadMissionInAppPromoData;
import com.talrolix.sdk.talrolix.mission.data.MissionData;
import com.talrolix.sdk.talrolix.mission.data.MissionUpdateBonusConfigsData;
import com.talrolix.sdk.talrolix.mission.data.UpdateMissionLikeFollowData;
import com.talrolix.sdk.talrolix.mission.data.UpdateVersionData;
import com.talrolix.sdk.talrolix.mission.intf.IMissionPageFragmentLanscape;
import com.talrolix.sdk.talrolix.mission.rquest.AddMissionLikeFollowRequest;
import com.talrolix.sdk.talrolix.mission.rquest.AddShareRequest;
import com.talrolix.sdk.talrolix.mission.rquest.DownloadMissionInAppPromoRequest;
import com.talrolix.sdk.talrolix.mission.rquest.UpdateMissionLikeFollowRequest;
import com.talrolix.sdk.talrolix.mission.rquest.UpdateVersionRequest;
import com.talrolix.sdk.net.IMissionService;
import com.talrolix.sdk.share.ShareUtil;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.uitl.ImageUtil;
import com.talrolix.sdk.uitl.WrapContentLinearLayoutManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 横屏任务界面
 */
public class MissionPageLanscapeFragmentx extends Fragment implements IMissionPageFragmentLanscape {

    private static final String TAG = "MissionPageFragmentx";

    /**
     * Page size sent to getMissionList, and also the threshold for hasMore: a page of 10 or more
     * rows means another page may exist, while 7 rows ends paging.
     */
    private final static int PAGE_COUNT = 10;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private TextView title;
    private TextView subTitle;
    private TextView contentText;

    //reward section
    private TextView referralWaitTips;
    private Button btnSubmit;
    private ImageView imgIcon;
    private TextView missionProgress;

    /**
     * Only stored by setICubeFragment and returned by getICubeFragment; nothing else in this class
     * calls it.
     */
    private ICubeFragment iCubeFragment;

    /**
     * Written in onScrolled from the layout manager and read when scrolling goes idle to decide
     * whether the bottom row was reached.
     */
    private int lastVisibleItemPosition = 0;
    /**
     * One-based page number; refreshList resets it to 1 and the scroll listener increments it just
     * before asking for the next page.
     */
    private int pageIndex = 1;
    /**
     * Cleared at the start of each list reply and set true only when a reply carries PAGE_COUNT
     * rows or more; the scroll listener loads another page only while it is true.
     */
    private boolean hasMore = false;
    /**
     * Set when initMissionList starts and cleared in both its success and error consumers, so the
     * scroll listener does not start a page load while one is running.
     */
    private boolean isLoading = false;
    /**
     * The list handed to the adapter when it is built; refreshList clears it before reloading page
     * 1.
     */
    private List<MissionData.MissioData> missionDatas = new ArrayList<>();
    /**
     * Bound to the main looper, so the delayed spinner stops and the delayed next-page loads run
     * on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    //是否可滚动
    private boolean isCanScroll = false;


    public MissionPageLanscapeFragmentx() {
    }

    private int calculateMissionCompleteCount(List<MissionData.MissioData> missioDatas) {
        if (missioDatas == null) {
            return 0;
        }
        int count = 0;

        for (int i = 0; i < missioDatas.size(); i++) {
            if (missioDatas.get(i).missionStatus == 1) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Blocking Retrofit call (Call.execute), so it must run off the main thread, as the io stage
     * of initMissionList does. It expects AccountManager to hold a user, because the user is
     * dereferenced for the access token. A non-2xx status shows a toast on the main thread and
     * returns null. An IOException prints its trace and also returns null, so callers cannot tell
     * the two failures apart.
     */
    private MissionData getMissionListx(int pageIndex, int gameId, int gameChannelId, List<Integer> missionInAppPromoConfigIds) {


        if (missionInAppPromoConfigIds == null) {
            missionInAppPromoConfigIds = new ArrayList<>();
        }

        IMissionService missionService = TalroLixApplication.getApplication().getMissionService();
        User user = AccountManager.getInstance().getUser();
        String userID = user.getUserId() + "";
        String accessToken = user.getAccessToken();

        // The service takes the config ids as an array; a null id list was turned into an empty
        // one above, so this gives a zero-length array rather than failing.
        Integer[] arr = new Integer[missionInAppPromoConfigIds.size()];
        missionInAppPromoConfigIds.toArray(arr);

        // Sends the page number and PAGE_COUNT as the page size, along with the language, game id,
        // channel id and app version. The header is built from the access token alone, with no
        // request body.
        Call<MissionData> call = missionService.getMissionList(pageIndex, PAGE_COUNT,
                AccountManager.getInstance().getLanguageType(), gameId, gameChannelId, CrzyUtils.getVersion(getContext()),
                arr,
                CrzyUtils.createHeader(accessToken, null));

        try {
            Response<MissionData> response = call.execute();
            // Status is judged by its first digit: 200 or 204 pass, while 404 or 500 give "4" or
            // "5" and end in the toast and null.
            if (!String.valueOf(response.code()).startsWith("2")) {
                CrzyUtils.showToastOnMain(getContext(), getContext().getResources().getString(R.string.request_exception));
                return null;
            }

            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same blocking pattern as getMissionListx: it fetches the promo configs for one game and
     * channel, and returns null after a toast on a non-2xx status or after printing an
     * IOException.
     */
    private MissionUpdateBonusConfigsData getMissionInAppPromoConfigs(int gameId, int gameChannelId) {

        IMissionService missionService = TalroLixApplication.getApplication().getMissionService();
        User user = AccountManager.getInstance().getUser();
        Call<MissionUpdateBonusConfigsData> call = missionService.missionInAppPromoConfigs(gameId, gameChannelId, AccountManager.getInstance().getLanguageType(), CrzyUtils.createHeader(user.getAccessToken(), null));
        try {
            Response<MissionUpdateBonusConfigsData> response = call.execute();
            if (!String.valueOf(response.code()).startsWith("2")) {
                CrzyUtils.showToastOnMain(getContext(), getContext().getResources().getString(R.string.request_exception));
                return null;
            }

            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The parameter shadows the pageIndex field and is captured by the inner classes, so the page
     * asked for is the one current when the chain is built. The stages alternate threads: the
     * config fetch runs on io, config filtering on main, the list fetch on io again, and the UI
     * update on main. isLoading is raised here and lowered in either final consumer.
     */
    private void initMissionList(int pageIndex) {

        isLoading = true;

        Observable.create(new ObservableOnSubscribe<MissionUpdateBonusConfigsData>() {

            @Override
            public void subscribe(ObservableEmitter<MissionUpdateBonusConfigsData> e) throws Exception {
                // Runs on an io thread because of subscribeOn below, which keeps the blocking call
                // off the UI.
                MissionUpdateBonusConfigsData configsData = getMissionInAppPromoConfigs(Constant.gameId, Constant.gameChannelId);
                // A failed config request goes on as an empty reply, so the mission list is still asked for
                e.onNext(configsData != null ? configsData : new MissionUpdateBonusConfigsData());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<MissionUpdateBonusConfigsData, List<Integer>>() {

                    // Runs on the main thread because of the observeOn just before it; it shows a
                    // Toast and checks installed apps through the fragment's context. It returns
                    // the config ids whose apps are not installed; any code other than 1 returns
                    // an empty list and leaves the stored app set untouched.
                    @Override
                    public List<Integer> apply(MissionUpdateBonusConfigsData body) throws Exception {

                        List<Integer> ids = new ArrayList<>();

                        // Only a reply with code 1 is parsed; with any other code the mission list
                        // is still requested, just without config ids.
                        if (body.code == 1) {
                            CrzyLog.d(TAG, "code = " + body.code);
                            CrzyLog.d(TAG, "message = " + body.message);
                            if (body.result == null) {
                                CrzyLog.d(TAG, "result = null");
                                Toast.makeText(getContext(), body.message, Toast.LENGTH_SHORT).show();
                                return ids;
                            } else {
                                List<MissionUpdateBonusConfigsData.MissionUpdateBonusConfigsResultListItem> list = body.result.list;
                                Set<String> tmpSet = new HashSet<>();
                                for (int i = 0; i < list.size(); i++) {
                                    MissionUpdateBonusConfigsData.MissionUpdateBonusConfigsResultListItem item = list.get(i);
                                    if (CrzyUtils.checkAppInstalled(getContext(), item.packageId)) {
                                        // Removing shifts later items left, so the index steps
                                        // back to look at the same slot again. With [A installed,
                                        // B not], index 0 removes A, i becomes -1, then 0, and B
                                        // is now at 0 and is kept, giving ids [B].
                                        list.remove(i);
                                        i--;
                                        continue;
                                    }
                                    // Each kept entry is saved as JSON holding the package id,
                                    // mission id and config id; the list reply below fills in the
                                    // missionOptionId.
                                    tmpSet.add(new MissionDownloadAppInfo(item.packageId, item.missionId, item.missionInAppPromoConfigId).toJson());
                                    ids.add(item.missionInAppPromoConfigId);
                                }
                                AccountManager.getInstance().saveMissionAppList(tmpSet);
                            }
                        }

                        return ids;
                    }
                }).observeOn(Schedulers.io())
                .flatMap(new Function<List<Integer>, ObservableSource<MissionData>>() {
                    // observeOn(io) moves this stage back to a background thread. The inner
                    // Observable has no subscribeOn of its own, so the blocking getMissionListx
                    // runs on that io thread.
                    @Override
                    public ObservableSource<MissionData> apply(final List<Integer> missionInAppPromoConfigIds) throws Exception {

                        return Observable.create(new ObservableOnSubscribe<MissionData>() {
                            @Override
                            public void subscribe(ObservableEmitter<MissionData> e) throws Exception {
                                e.onNext(getMissionListx(pageIndex, missionInAppPromoConfigIds));
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MissionData>() {
                    // Runs on the main thread. isLoading and hasMore are reset first, so each
                    // reply path below leaves paging state consistent before any early return.
                    @Override
                    public void accept(MissionData body) throws Exception {
                        isLoading = false;
                        hasMore = false;
                        if (body == null) {
                            CrzyLog.d(TAG, "body is null");
                            referralWaitTips.setVisibility(View.VISIBLE);
                            return;
                        }
                        CrzyLog.d(TAG, "code = " + body.code);
                        CrzyLog.d(TAG, "message = " + body.message);
                        // Only a reply whose code is not 1 and that has no result counts as
                        // failure here; it shows the server message and the waiting tip.
                        if (body.code != 1 && body.result == null) {
                            CrzyLog.d(TAG, "result = null");
                            Toast.makeText(getContext(), body.message, Toast.LENGTH_SHORT).show();
                            referralWaitTips.setVisibility(View.VISIBLE);
                        } else {
                            MissionData.MissioResult resultList = body.result;
                            // An empty page hands an empty list to updateList. The tip shows only
                            // on page 1, so an empty later page just ends paging with hasMore
                            // still false.
                            if (resultList.list.size() == 0) {
                                CrzyLog.d(TAG, "result list = 0");
                                ((MissionLancapeAdapter) mAdapter).updateList(new ArrayList<MissionData.MissioData>());
                                if (pageIndex == 1) {
                                    referralWaitTips.setVisibility(View.VISIBLE);
                                }
                                return;
                            }
                            referralWaitTips.setVisibility(View.INVISIBLE);
                            List<MissionData.MissioData> datas = resultList.list;
                            // With PAGE_COUNT 10, a page of 10 rows sets hasMore to true and a
                            // page of 9 sets it to false.
                            hasMore = datas.size() >= PAGE_COUNT;
                            CrzyLog.d(TAG, "result list size= " + datas.size());
                            //关联appool,missionId,missionOptionId
                            Set<String> missionInApp = AccountManager.getInstance().getMissionAppList();
                            if (missionInApp == null) {
                                missionInApp = new HashSet<>();
                            }
                            // A copy is changed, never the stored set itself.
                            missionInApp = new HashSet<>(missionInApp);
                            Set<String> matchedInApp = new HashSet<>();

                            // For each mission on the page, stored entries with the same missionId
                            // take its missionOptionId. They are then moved out of the working set
                            // into matchedInApp, so a second mission with that id on the page no
                            // longer sees them. With stored entries for missions 5 and 7 and a
                            // page holding mission 5 with option 2, the final set is 7 unchanged
                            // plus 5 carrying option 2.
                            for (int i = 0; i < datas.size(); i++) {
                                MissionData.MissioData data = datas.get(i);
                                Iterator it = missionInApp.iterator();
                                while (it.hasNext()) {
                                    String appInfoJson = (String) it.next();
                                    // Each stored entry is parsed again for every mission, so the
                                    // work grows with missions times stored entries.
                                    MissionDownloadAppInfo downloadAppInfo = MissionDownloadAppInfo.toBean(appInfoJson);
                                    if (data.missionId != downloadAppInfo.missionId) {
                                        continue;
                                    }
                                    downloadAppInfo.missionOptionId = data.missionOptionId;
                                    it.remove();
                                    matchedInApp.add(downloadAppInfo.toJson());
                                }
                            }
                            // Matched entries return to the set only after the scan, so the loop
                            // never revisits an entry it has already updated.
                            missionInApp.addAll(matchedInApp);

                            // The stored app list is removed and then written again from the set
                            // read above, with the matched entries.
                            AccountManager.getInstance().removeMissionAppList();
                            AccountManager.getInstance().saveMissionAppList(missionInApp);

                            // Page 1 replaces the whole list and turns vertical scrolling back on
                            // after a swipe refresh turned it off; later pages are appended.
                            if (pageIndex == 1) {
                                ((MissionLancapeAdapter) mAdapter).refreshList(datas);
                                //允许滚动
                                setCanScroll(true);
                            } else {
                                ((MissionLancapeAdapter) mAdapter).updateList(datas);
                            }

                        }
                    }
                }, new Consumer<Throwable>() {
                    // Any exception thrown by a stage of the chain ends here. isLoading is cleared
                    // so the scroll listener can ask again, and hasMore keeps whatever value it
                    // had.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        isLoading = false;
                        referralWaitTips.setVisibility(View.VISIBLE);
                    }
                });

    }

    /**
     * Fills in the game and channel ids from Constant for the load chain.
     */
    private MissionData getMissionListx(int pageIndex, List<Integer> missionInAppPromoConfigIds) {
       return getMissionListx(pageIndex, Constant.gameId, Constant.gameChannelId, missionInAppPromoConfigIds);
    }

    /**
     * A swipe reloads page 1 and locks vertical scrolling. Only a non-empty first page turns
     * scrolling back on.
     */
    private void initRefreshLayout() {

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                refreshList();
                // Runs after refreshList has started the load. The reply is posted to the main
                // thread, so it cannot arrive before this line and have its setCanScroll(true)
                // overwritten.
                setCanScroll(false);

            }
        });

    }

    /**
     * Fills the right-hand panel and makes the subtitle and button visible; both start invisible
     * in onCreateView.
     */
    private void showRightSectionContent(String titleStr, String subTitleStr, String contentStr) {

        title.setText(titleStr);
        subTitle.setText(subTitleStr);
        subTitle.setVisibility(View.VISIBLE);
        contentText.setText(contentStr);
        btnSubmit.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the rating dialog with the mission id in its arguments and this fragment as its
     * callback. It is shown through the child fragment manager, so its lifetime follows this
     * fragment.
     */
    @Override
    public void toComment(int missionId) {

        GetRateAwardFragment fragment = new GetRateAwardFragment();
        fragment.setiMissionPageFragment(MissionPageLanscapeFragmentx.this);
        Bundle b = new Bundle();
        b.putInt(GetRateAwardFragment.ARGUMENT_LKEY, missionId);
        fragment.setArguments(b);
        fragment.show(getChildFragmentManager(), "v");

    }

    @Override
    public void clickFollow(int missionId) {
    }

    /**
     * Mission type 6 lands here and shares the default remote picture through ShareUtil.
     */
    @Override
    public void clickPostPhoto(int missionId) {
        onClickPostPhoto();
    }

    @Override
    public void clickUpdate(int missionId) {

    }

    /**
     * Restarts paging from page 1 and shows the spinner.
     */
    @Override
    public void refreshList() {

        refreshLayout.setRefreshing(true);

        // Empties the list given to the adapter; page 1 then replaces the shown rows through
        // refreshList.
        missionDatas.clear();
        pageIndex = 1;
        initMissionList(pageIndex);

        // The spinner is hidden after a fixed 1000 ms, whether or not the load has finished or
        // failed.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    /**
     * Starts the first load. onViewCreated follows onCreateView, so the views, adapter and refresh
     * layout it uses are already assigned. pageIndex is still 1 on a fresh instance.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout.setRefreshing(true);
        initMissionList(pageIndex);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    private void onClickPostPhoto() {

        new ShareUtil(getActivity()).shareRemoteImage(Constant.SHARE_DEFAULT_PIC_URL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Inflates the layout and wires every view the rest of the class uses; no load may start
     * before this has run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_mission_page_lanscape, container, false);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        initRefreshLayout();

        recyclerView = view.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        // Vertical scrolling follows the isCanScroll flag, checked on each scroll attempt. The
        // flag starts false, so the list stays fixed until a non-empty first page arrives.
        mLayoutManager = new WrapContentLinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return isCanScroll();
            }
        };
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter gets the shared mission list and this fragment as its listener, through
        // which item taps reach onLanscapeMissionItemClickListener.
        mAdapter = new MissionLancapeAdapter(missionDatas, getContext());
        ((MissionLancapeAdapter) mAdapter).setIMissionFragmentListener(this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                //滚动停止且停在最后一项时加载下一页
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    // lastVisibleItemPosition is refreshed in onScrolled, so this compares the last
                    // row seen during the scroll with the last adapter index; with 10 items the
                    // next page is requested only when position 9 was visible when scrolling
                    // stopped.
                    if (hasMore && lastVisibleItemPosition == adapter.getItemCount() - 1) {
                        // A load already running blocks a second page request.
                        if (isLoading) return;
                        // After 500 ms the page number is advanced and loaded. With a first page
                        // of 10 rows and scrolling stopped on index 9, page 2 is requested.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pageIndex++;
                                initMissionList(pageIndex);
                            }
                        }, 500);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // mLayoutManager is the WrapContentLinearLayoutManager built above, cast here to
                // read the last visible row.
                lastVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
            }
        });

        // These views form the right-hand detail panel; the subtitle, waiting tip and button start
        // invisible until an item is tapped or a load reports nothing to show.
        title = view.findViewById(R.id.textView15);
        subTitle = view.findViewById(R.id.textView16);
        subTitle.setVisibility(View.INVISIBLE);
        contentText = view.findViewById(R.id.textView17);
        referralWaitTips = view.findViewById(R.id.textView18);
        referralWaitTips.setVisibility(View.INVISIBLE);
        btnSubmit = view.findViewById(R.id.button2);
        btnSubmit.setVisibility(View.INVISIBLE);
        // This first listener opens the referral page. onLanscapeMissionItemClickListener replaces
        // it on each item tap.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new TalroLixSDKInnerProxy().referralPage();

            }
        });
        imgIcon = view.findViewById(R.id.imageView2);
        missionProgress = view.findViewById(R.id.textView14);


        return view;
    }

    /**
     * Fills the detail panel from the tapped mission, sets the button's text and state from its
     * type and status, loads its icon and progress, and rebinds the button to act on this mission.
     */
    @Override
    public void onLanscapeMissionItemClickListener(final MissionData.MissioData data) {

        showRightSectionContent(data.title, data.description, data.content);

        // Types 1 to 6 all get the text_get_on label; any other type keeps the text from the
        // previous selection.
        if (data.missionType == 1) {
            btnSubmit.setText(getContext().getResources().getString(R.string.text_get_on));
        } else if (data.missionType == 2) {
            btnSubmit.setText(getContext().getResources().getString(R.string.text_get_on));
        } else if (data.missionType == 3) {
            btnSubmit.setText(getContext().getResources().getString(R.string.text_get_on));
        } else if (data.missionType == 4) {
            btnSubmit.setText(getContext().getResources().getString(R.string.text_get_on));
        } else if (data.missionType == 5) {
            btnSubmit.setText(getContext().getResources().getString(R.string.text_get_on));
        } else if (data.missionType == 6) {
            btnSubmit.setText(getContext().getResources().getString(R.string.text_get_on));
        }

        // Both states are cleared first, so a state left by the previously shown mission does not
        // carry over. Status 1 then turns on activated with the award text, status 2 turns on
        // selected with the accomplished text, and status 0 leaves both off.
        btnSubmit.setActivated(false);
        btnSubmit.setSelected(false);

        if (data.missionStatus == 0) {
            btnSubmit.setSelected(false);
        } else if (data.missionStatus == 1) {
            btnSubmit.setActivated(true);
            btnSubmit.setText(getContext().getResources().getString(R.string.text_get_award));
        } else if (data.missionStatus == 2) {
            btnSubmit.setText(getContext().getResources().getString(R.string.text_accomplish_mission));
            btnSubmit.setSelected(true);
        }

        ImageUtil.getImageUtil(getActivity()).downloadImage(imgIcon, data.icon);
        // Shows completed over target; completedCount 3 and targetNumber 5 end in "3/5".
        missionProgress.setText(getResources().getString(R.string.text_complete) + "：" + data.completedCount + "/" + data.targetNumber);

        // Replaces any earlier listener; the final data captured here decides what a click does.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //未完成
                if (data.missionStatus == 0) {

                    //comment
                    if (data.missionType == 1) {
                        // Type 1 opens the rating dialog; it makes no server call from here.
                        toComment(data.missionId);
                    } else if (data.missionType == 2) {

                        //follow
                        final String accessToken = AccountManager.getInstance().getUser().getAccessToken();
                        // Type 2 opens the follow link through the Facebook intent when one can be
                        // built, then reports the follow to the server.
                        clickFollow(data.missionId);
                        final Intent fb = CrzyUtils.newFacebookIntent(getContext(), data.followUrl);
                        if (fb != null) {
                           startActivity(fb);
                        }
                        // Built on the main thread at click time, together with the access token
                        // read just above.
                        final AddMissionLikeFollowRequest addMissionLikeFollowRequest = new AddMissionLikeFollowRequest(data.missionOptionId, data.missionId, AccountManager.getInstance().getLanguageType());
                        Observable.create(new ObservableOnSubscribe<AddMissionLikeFollowData>() {
                            @Override
                            public void subscribe(ObservableEmitter<AddMissionLikeFollowData> e) throws Exception {
                                IMissionService iMissionService = TalroLixApplication.getApplication().getMissionService();

                                Response<AddMissionLikeFollowData> response = iMissionService.addMissionLikeFollow(addMissionLikeFollowRequest, CrzyUtils.createHeader(accessToken, addMissionLikeFollowRequest.toJson())).execute();
                                // A non-2xx status shows a toast and returns without emitting, so
                                // neither consumer below runs.
                                if (!String.valueOf(response.code()).startsWith("2")) {
                                    CrzyUtils.showToastOnMain(getContext(), getContext().getResources().getString(R.string.request_exception));
                                    return;
                                }
                                e.onNext(response.body());
                            }
                        }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<AddMissionLikeFollowData>() {
                                    @Override
                                    public void accept(AddMissionLikeFollowData body) throws Exception {

                                        CrzyLog.d(TAG, "code = " + body.code);
                                        // A failing reply shows the server message. Only code 1
                                        // reloads the list, so the mission's new status appears.
                                        if (body.code != 1 && body.result == null) {
                                            CrzyLog.d(TAG, "result = null");
                                            Toast.makeText(getContext(), body.message, Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        if (body.code == 1) {
                                            refreshList();
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {

                                        CrzyLog.d(TAG, "error msg = " + throwable.getMessage());
                                    }
                                });

                    } else if (data.missionType == 3) {

                        //更新 下载关联app
                        if (TextUtils.isEmpty(data.downloadPackageId)) {
                            return;
                        }

                        // Type 3 opens the store page for the linked app before notifying the
                        // server, so an empty package id (checked above) skips both.
                        CrzyUtils.launchAppDetail(getContext(), data.downloadPackageId);
                        clickUpdate(data.missionId);
                        Observable.create(new ObservableOnSubscribe<UpdateVersionData>() {
                            @Override
                            public void subscribe(ObservableEmitter<UpdateVersionData> e) throws Exception {

                                final String accessToken = AccountManager.getInstance().getUser().getAccessToken();
                                IMissionService iMissionService = TalroLixApplication.getApplication().getMissionService();
                                // Unlike type 2, the token and request are read on the io thread
                                // inside the subscriber.
                                final UpdateVersionRequest updateVersionRequest = new UpdateVersionRequest(data.missionId, data.missionOptionId, AccountManager.getInstance().getLanguageType());
                                Response<UpdateVersionData> response = iMissionService.updateVersion(updateVersionRequest, CrzyUtils.createHeader(accessToken, updateVersionRequest.toJson())).execute();
                                if (!String.valueOf(response.code()).startsWith("2")) {
                                    CrzyUtils.showToastOnMain(getContext(), getContext().getResources().getString(R.string.request_exception));
                                    return;
                                }
                                e.onNext(response.body());
                            }
                        }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<UpdateVersionData>() {
                                    @Override
                                    public void accept(UpdateVersionData body) throws Exception {

                                        CrzyLog.d(TAG, "" + body.code);
                                        if (body.code != 1 && body.result == null) {
                                            CrzyLog.d(TAG, "result = null");
                                            Toast.makeText(getContext(), body.message, Toast.LENGTH_SHORT).show();
                                        } else {
                                            if (body.code == 1) {
                                                refreshList();
                                            }
                                        }

                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {

                                        CrzyLog.d(TAG, "error msg = " + throwable.getMessage());
                                    }
                                });


                    } else if (data.missionType == 4) {

                        // Type 4 only opens the referral page; no server call is made.
                        new TalroLixSDKInnerProxy().referralPage();

                    } else if (data.missionType == 5) {

                        if (TextUtils.isEmpty(data.downloadPackageId)) {
                            return;
                        }

                        // An installed app shows a toast and an uninstalled one opens its store
                        // page; the server is notified in both cases.
                        if (CrzyUtils.checkAppInstalled(getContext(), data.downloadPackageId)) {
                            //已安装则提示
                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.app_had_installed), Toast.LENGTH_SHORT).show();
                        } else {
                            //打开详情
                            CrzyUtils.launchAppDetail(getContext(), data.downloadPackageId);
                        }

                        //通知后台
                        Observable.create(new ObservableOnSubscribe<DownloadMissionInAppPromoData>() {
                            @Override
                            public void subscribe(ObservableEmitter<DownloadMissionInAppPromoData> e) throws Exception {
                                String accessToken = AccountManager.getInstance().getUser().getAccessToken();
                                // Sends the mission id, option id and language; the header is
                                // built from the token and the request JSON, as in the other
                                // calls.
                                DownloadMissionInAppPromoRequest request = new DownloadMissionInAppPromoRequest(data.missionId, data.missionOptionId, AccountManager.getInstance().getLanguageType());

                                Response<DownloadMissionInAppPromoData> response = TalroLixApplication.getApplication().getMissionService().downloadMissionInAppPromo(request, CrzyUtils.createHeader(accessToken, request.toJson())).execute();
                                if (!String.valueOf(response.code()).startsWith("2")) {
                                    CrzyUtils.showToastOnMain(getContext(), getContext().getResources().getString(R.string.request_exception));
                                    return;
                                }
                                e.onNext(response.body());
                            }
                        }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<DownloadMissionInAppPromoData>() {
                                    @Override
                                    public void accept(DownloadMissionInAppPromoData body) throws Exception {
                                        CrzyLog.d(TAG, "" + body.code);
                                        if (body.code != 1 && body.result == null) {
                                            CrzyLog.d(TAG, "result = null");
                                            Toast.makeText(getContext(), body.message, Toast.LENGTH_SHORT).show();
                                        } else {

                                            if (body.code == 1) {
                                                refreshList();
                                            }
                                        }

                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {

                                        CrzyLog.d(TAG, "error msg = " + throwable.getMessage());
                                    }
                                });

                    } else if (data.missionType == 6) {

                        // Type 6 starts the share first, then records it with the server.
                        clickPostPhoto(data.missionId);

                        // The request runs on an io thread as soon as this chain subscribes. The
                        // delay holds the reply for 3 seconds before the main-thread consumer gets
                        // it, and this chain does not check the HTTP status.
                        Observable.create(new ObservableOnSubscribe<AddShareData>() {
                            @Override
                            public void subscribe(ObservableEmitter<AddShareData> e) throws Exception {

                                final String accessToken = AccountManager.getInstance().getUser().getAccessToken();

                                IMissionService iMissionService = TalroLixApplication.getApplication().getMissionService();
                                AddShareRequest addShareRequest = new AddShareRequest(data.missionId, AddShareRequest.FACEBOOK, AccountManager.getInstance().getLanguageType());
                                Response<AddShareData> addShareDataResponse = iMissionService.addShare(addShareRequest, CrzyUtils.createHeader(accessToken, addShareRequest.toJson())).execute();
                                e.onNext(addShareDataResponse.body());
                            }
                        }).delay(3, TimeUnit.SECONDS)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<AddShareData>() {
                                    @Override
                                    public void accept(AddShareData addShareData) throws Exception {
                                        CrzyLog.d(TAG, "code = " + addShareData.code);
                                        // Only code 1 reloads the list; any other code is logged
                                        // and nothing more.
                                        if (addShareData.code == 1) {
                                            refreshList();
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {

                                        CrzyLog.d(TAG, "error msg = " + throwable.getMessage());
                                    }
                                });
                    }

                } else if (data.missionStatus == 1) {
                    //完成，领取奖励
                    final UpdateMissionLikeFollowRequest request = new UpdateMissionLikeFollowRequest(data.missionId, data.missionOptionId, data.missionType, AccountManager.getInstance().getLanguageType());
                    // Status 1 claims the reward through receivedReward. The request carries the
                    // mission type as well as the ids, and a reply with code 1 reloads the list so
                    // the button shows the new status.
                    Observable.create(new ObservableOnSubscribe<UpdateMissionLikeFollowData>() {
                        @Override
                        public void subscribe(ObservableEmitter<UpdateMissionLikeFollowData> e) throws Exception {

                            final User user = AccountManager.getInstance().getUser();

                            Response<UpdateMissionLikeFollowData> response = TalroLixApplication.getApplication().getMissionService().receivedReward(request, CrzyUtils.createHeader(user.getAccessToken(), request.toJson())).execute();
                            if (!String.valueOf(response.code()).startsWith("2")) {
                                // A non-2xx status ends the claim here with a toast; no consumer
                                // runs, so the list is not reloaded.
                                CrzyUtils.showToastOnMain(getContext(), getContext().getResources().getString(R.string.request_exception));
                                return;
                            }
                            e.onNext(response.body());

                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<UpdateMissionLikeFollowData>() {
                                @Override
                                public void accept(UpdateMissionLikeFollowData body) throws Exception {

                                    CrzyLog.d(TAG, "code = " + body.code);
                                    if (body.code != 1 && body.result == null) {
                                        CrzyLog.d(TAG, "result = null");
                                        Toast.makeText(getContext(), body.message, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    if (body.code == 1) {
                                        refreshList();
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {

                                    CrzyLog.d(TAG, "error msg = " + throwable.getMessage());
                                }
                            });

                }
            }
        });

    }

    @Override
    public ICubeFragment getICubeFragment() {
        return iCubeFragment;
    }

    public void setICubeFragment(ICubeFragment iCubeFragment) {
        this.iCubeFragment = iCubeFragment;
    }

    /**
     * Read by the layout manager's canScrollVertically override each time the list tries to
     * scroll.
     */
    public boolean isCanScroll() {
        return isCanScroll;
    }

    /**
     * Set false by a swipe refresh and true when a non-empty first page is shown.
     */
    public void setCanScroll(boolean canScroll) {
        isCanScroll = canScroll;
    }
}
