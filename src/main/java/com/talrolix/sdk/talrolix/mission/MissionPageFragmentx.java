/*
 * Shows a paged, pull-to-refresh list of missions in a RecyclerView and loads each page through
 * one RxJava chain. On an io thread the chain fetches in-app promo configs. On the main thread it
 * drops configs whose package is already installed and saves the rest as JSON in AccountManager.
 * Back on io it requests one mission page with the remaining config ids, and on the main thread it
 * links the saved entries to the returned missions before handing the page to MissionAdapter. The
 * scroll listener and the chain share pageIndex, hasMore, isLoading and lastVisibleItemPosition to
 * decide when the next page is requested.
 */
package com.talrolix.sdk.talrolix.mission;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrolix.sdk.Constant;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.R;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.MissionDownloadAppInfo;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.talrolix.mission.adapter.MissionAdapter;
import com.talrolix.sdk.talrolix.mission.data.MissionData;
import com.talrolix.sdk.talrolix.mission.data.MissionUpdateBonusConfigsData;
import com.talrolix.sdk.talrolix.mission.intf.IMissionPageFragment;
import com.talrolix.sdk.net.IMissionService;
import com.talrolix.sdk.share.ShareUtil;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.uitl.WrapContentLinearLayoutManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Registers itself with MissionAdapter as the IMissionPageFragment listener, so item clicks in the
 * list come back through toComment, clickUpdate, clickFollow and clickPostPhoto.
 */
public class MissionPageFragmentx extends Fragment implements IMissionPageFragment {
    private static final String TAG ="MissionPageFragmentx";
    private RecyclerView recyclerView;
    private  RecyclerView.LayoutManager mLayoutManager;
    private TextView waitingTips;
    private  RecyclerView.Adapter mAdapter;
    /**
     * Written on every onScrolled call and read when scrolling goes idle, so the idle check sees
     * the last position that was actually shown.
     */
    private int lastVisibleItemPosition=0;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Starts at 1, which the result handler treats as a full replace; each load-more step raises
     * it by one before the request is made.
     */
    private int pageIndex=1;
    /**
     * Sent to the server as the page size, and a reply holding at least this many items is taken
     * to mean another page may follow.
     */
    private final static int  PAGE_COUNT = 10;//每页请求个数
    /**
     * Reset to false as soon as any reply arrives and set to true only for a full page, so
     * load-more stays off after an empty, short or failed page.
     */
    private boolean hasMore=false;
    /**
     * Set when initMissionList starts and cleared in both the success and error consumers, so the
     * idle-scroll check does not queue a second page while one is in flight.
     */
    private boolean isLoading = false;//防止重复请求
    private List<MissionData.MissioData> missionDatas=new ArrayList<>();
    /**
     * Bound to the main looper because its delayed tasks touch views: they hide the refresh
     * spinner and start the next page load.
     */
    private Handler mHandler =  new Handler(Looper.getMainLooper());
    private ICubeFragment iCubeFragment;
    /**
     * Read by the layout manager's canScrollVertically, so the list cannot be scrolled until page
     * 1 has arrived; a swipe refresh turns it off again.
     */
    private  boolean isCanScroll=false;

    public boolean isCanScroll() {
        return isCanScroll;
    }

    public void setCanScroll(boolean canScroll) {
        isCanScroll = canScroll;
    }

    /**
     * 计算任务完成的个数
     */
    private int calculateMissionCompleteCount(List<MissionData.MissioData> list){
        // A null list counts as no completed missions instead of throwing.
        if(list==null){
            return 0;
        }
        // Counts only status 1; for statuses 1, 0, 1 the result is 2.
        int count=0;
        for(int i=0;i<list.size();i++){
            if(list.get(i).missionStatus==1){//1已完成0未完成
                count++;
            }
        }

        return count;

    }

    public MissionPageFragmentx() {
        // Required empty public constructor
    }
    private void initRefreshLayout() {
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // After a swipe, scrolling is switched off until the new page 1 arrives and turns it back
        // on.
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshList();
                        setCanScroll(false);
                    }
                });
    }

    @Override
    public void refreshList() {
        // Clearing the local list and going back to page 1 makes the reply replace the adapter
        // contents instead of appending to them.
        refreshLayout.setRefreshing(true);
        missionDatas.clear();
        pageIndex = 1;
        initMissionList(pageIndex);
        // The spinner is hidden after a fixed 1 second, whether or not the request has finished.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void toComment(int missionOptionId) {
        // Opens the rating-award dialog with this fragment as its callback and the mission option
        // id in its arguments; the child fragment manager ties the dialog to this fragment.
        GetRateAwardFragment rateAwardFragment=new GetRateAwardFragment();
        rateAwardFragment.setiMissionPageFragment(this);
        Bundle bundle = new Bundle();
        bundle.putInt(GetRateAwardFragment.ARGUMENT_LKEY, missionOptionId);
        rateAwardFragment.setArguments(bundle);
        rateAwardFragment.show(getChildFragmentManager(),"v");
    }



    @Override
    public void clickUpdate(int missionOptionId) {

    }

    @Override
    public void clickFollow(int missionOptionId) {

    }

    @Override
    public void clickPostPhoto(int missionOptionId) {
        // The mission option id is not used; every post-photo click shares the same default
        // picture.
        onClickPostPhoto();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view= inflater.inflate(R.layout.fragment_mission_page, container, false);
        // The waiting tip starts hidden; showWaitingTips decides its visibility after each load.
        waitingTips = view.findViewById(R.id.textView20);
        waitingTips.setVisibility(View.INVISIBLE);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        initRefreshLayout();
        recyclerView = view.findViewById(R.id.my_recycler_view);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        //重写 WrapContentLinearLayoutManager 的 canScrollVertically，由 isCanScroll 控制是否允许垂直滚动
        // use a linear layout manager
        mLayoutManager = new WrapContentLinearLayoutManager(getActivity()){
            @Override
            public boolean canScrollVertically() {
                return isCanScroll();
            }
        };
        recyclerView.setLayoutManager(mLayoutManager);

        //分割线
        androidx.recyclerview.widget.DividerItemDecoration dividerItemDecoration = new androidx.recyclerview.widget.DividerItemDecoration(getActivity(),LinearLayoutManager.VERTICAL);
        //设置我们自定义的drawable作为列表的分割线
        Drawable verticalDrawable = ContextCompat.getDrawable(getActivity(),R.drawable.mission_recycler_view_divider);
        dividerItemDecoration.setDrawable(verticalDrawable);

        recyclerView.addItemDecoration(dividerItemDecoration);


        // specify an adapter
        mAdapter = new MissionAdapter(missionDatas,getContext());
        ((MissionAdapter)mAdapter).setIMissionFragmentListener(this);
        recyclerView.setAdapter(mAdapter);

        // Load-more runs only when scrolling settles, not while dragging or flinging.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //停止滚动时，若已看到最后一条则加载下一页
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Stops here when the last reply was short or empty, since no further page
                        // is expected.
                        if(hasMore==false){
                            //没有更多
                            return;
                        }

                        if(isLoading){
                            return;
                        }
                        // 判断是否滚动到底部//可见最后一个item是否是最后一条
                        if (lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1) {
                            //加载更多功能的代码
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The 500 ms delay runs before the page number is raised, and
                                    // the new page is sent to initMissionList as a parameter.
                                    pageIndex++;
                                    initMissionList(pageIndex);
                                }
                            }, 500);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        //用户拖拽

                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        //快速滚动（无拖拽）
                        break;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItemPosition =   ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
            }
        });

        return  view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //初始化获取列表 列表刷新显示

        refreshLayout.setRefreshing(true);
        // The first load uses the current pageIndex, which is 1 on a fresh fragment, and keeps the
        // spinner up for a fixed 2 seconds.
        initMissionList(pageIndex);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 2000);
    }

    @Override
    public ICubeFragment getICubeFragment() {
        return iCubeFragment;
    }

    public void setICubeFragment(ICubeFragment iCubeFragment) {
        this.iCubeFragment = iCubeFragment;
    }

    /**
     * The parameter hides the field, so every closure below, including the pageIndex == 1 test in
     * the result handler, uses the page this call asked for, even if the field changes later.
     */
    private void initMissionList(final  int pageIndex){

        isLoading=true;

        // The emitter never calls onComplete; each stage gets exactly one item per load.
        Observable.create(new ObservableOnSubscribe<MissionUpdateBonusConfigsData>() {
            @Override
            public void subscribe(ObservableEmitter<MissionUpdateBonusConfigsData> emitter) throws Exception {
                MissionUpdateBonusConfigsData configsData = getMissionInAppPromoConfigs(Constant.gameId,Constant.gameChannelId);
                // A failed config request goes on as an empty reply, so the mission list is still asked for
                emitter.onNext(configsData != null ? configsData : new MissionUpdateBonusConfigsData());
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Function<MissionUpdateBonusConfigsData, List<Integer>>(){
                    @Override
                    public List<Integer> apply(MissionUpdateBonusConfigsData missionUpdateBonusConfigsData) throws Exception {
                        List<Integer> list = new ArrayList<>();
                        if(missionUpdateBonusConfigsData.code==1){
                            CrzyLog.d(TAG,"code = "+ missionUpdateBonusConfigsData.code);
                            CrzyLog.d(TAG,"message = "+ missionUpdateBonusConfigsData.message);
                            if (missionUpdateBonusConfigsData.result == null) {
                                CrzyLog.d(TAG,"result = "+"null");
                                Toast.makeText(getContext(), missionUpdateBonusConfigsData.message, Toast.LENGTH_SHORT).show();
                                return list;
                            }
                            List<MissionUpdateBonusConfigsData.MissionUpdateBonusConfigsResultListItem> result = missionUpdateBonusConfigsData.result.list;
                            HashSet<String> missionAppList = new HashSet<>();
                            // Removing an item while indexing forward needs i-- so the next item
                            // is not skipped: with [A installed, B], A is removed at i = 0, i
                            // drops to -1, and the loop then checks B at index 0.
                            for(int i =0;i<result.size();i++){
                                MissionUpdateBonusConfigsData.MissionUpdateBonusConfigsResultListItem missionUpdateBonusConfigsResultListItem = result.get(i);
                                if(CrzyUtils.checkAppInstalled(getContext(),missionUpdateBonusConfigsResultListItem.packageId) == true){
                                    //如果已经安装了应用，从列表中删除该item，不需要显示
                                    result.remove(i);
                                    i--;
                                }else{
                                    //应用没有安装
                                    missionAppList.add(new MissionDownloadAppInfo(missionUpdateBonusConfigsResultListItem.packageId,missionUpdateBonusConfigsResultListItem.missionId,missionUpdateBonusConfigsResultListItem.missionInAppPromoConfigId).toJson());
                                    list.add(missionUpdateBonusConfigsResultListItem.missionInAppPromoConfigId);
                                }

                            }

                            // Overwrites the saved set with the apps found not installed in this
                            // reply.
                            AccountManager.getInstance().saveMissionAppList(missionAppList);
                            }
                        return list;
                    }

                })
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new Function<List<Integer>, ObservableSource<MissionData>>() {

                    @Override
                    public ObservableSource<MissionData> apply(final List<Integer> missionInAppPromoConfigIds) throws Exception {
                        return  Observable.create(new ObservableOnSubscribe<MissionData>() {
                            @Override
                            public void subscribe(ObservableEmitter<MissionData> emitter) throws Exception {

                                // A null from getMissionListx does not reach the success consumer,
                                // because an RxJava 2 emitter turns a null onNext into an error,
                                // which goes to the error consumer.
                                emitter.onNext(getMissionListx(pageIndex,missionInAppPromoConfigIds));
                            }
                        });


                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MissionData>() {
                    @Override
                    public void accept(MissionData missionData) throws Exception {
                        // Both flags are reset before any early return, so every exit path leaves
                        // loading unlocked and load-more disabled unless a full page is confirmed
                        // below.
                        isLoading=false;
                        hasMore=false;

                        if (null == missionData) {
                            CrzyLog.d("MissionPageFragmentx","body is null");
                            showWaitingTips();
                            return;
                        }
                        CrzyLog.d(TAG,"code = "+ missionData.code);
                        CrzyLog.d(TAG,"message = "+ missionData.message);

                        // A reply with an error code and no result shows the server message and
                        // refreshes the empty or filled state.
                        if (missionData.code != 1 && missionData.result == null) {
                            CrzyLog.d("MissionPageFragmentx","result = "+"null");
                            Toast.makeText(getContext(), missionData.message, Toast.LENGTH_SHORT).show();

                            showWaitingTips();
                            return;
                        }
                        ArrayList<MissionData.MissioData> item = new ArrayList<>();
                        MissionData.MissioResult result = missionData.result;
                        if (result.list.size() == 0) {
                            CrzyLog.d("MissionPageFragmentx","result list = "+0);
                            //这里传一个空的列表刷新列表
                            ((MissionAdapter)mAdapter).updateList(item);

                            showWaitingTips();
                            return;
                        }

                        List<MissionData.MissioData> missioDataList = result.list;
                        // With PAGE_COUNT 10, a page of 10 items enables load-more and a page of 7
                        // disables it.
                        hasMore = missioDataList.size() >=PAGE_COUNT;
                        CrzyLog.d("MissionPageFragmentx","result list size= "+missioDataList.size());
                        //记录被拉取下来的广告对应的jsonobject 现保存在sharepreference
                        Set<String> missionAppList = AccountManager.getInstance().getMissionAppList();
                        // The set may be missing from storage, so an empty set is used and is
                        // still written back below. A copy is changed, never the stored set itself.
                        if(missionAppList == null){
                            missionAppList = new HashSet<>();
                        }
                        missionAppList = new HashSet<>(missionAppList);
                        Set<String> matchedAppList = new HashSet<>();
                        //比对如果收到的广告列表中存在我们请求的广告，那么就将 missionOptionId put进去
                        for(int i =0;i<missioDataList.size();i++){
                            MissionData.MissioData data = missioDataList.get(i);
                            Iterator iterator = missionAppList.iterator();
                            while (iterator.hasNext()){
                                MissionDownloadAppInfo missionDownloadAppInfo = MissionDownloadAppInfo.toBean((String) iterator.next());
                                //广告列表中获得的广告与之前请求下载的广告相匹配，把广告任务id赋值过来
                                if(data.missionId == missionDownloadAppInfo.missionId){
                                    missionDownloadAppInfo.missionOptionId = data.missionOptionId;
                                    // A matched entry leaves the working set through the iterator
                                    // and is re-added after the loop. Adding to a HashSet while
                                    // iterating it would throw ConcurrentModificationException,
                                    // and taking the entry out also keeps a later mission with the
                                    // same id from matching it again.
                                    iterator.remove();
                                    matchedAppList.add(missionDownloadAppInfo.toJson());
                                }
                            }
                        }
                        // The matched entries, now carrying their option ids, rejoin the unmatched
                        // ones, so the saved set keeps every app and only the matched ones gain an
                        // option id.
                        missionAppList.addAll(matchedAppList);

                        // The stored set is cleared first, then written again with the matched entries.
                        AccountManager.getInstance().removeMissionAppList();
                        AccountManager.getInstance().saveMissionAppList(missionAppList);

                        // Page 1 replaces the adapter contents and is the only place scrolling is
                        // turned back on; later pages are passed to updateList.
                        if (pageIndex == 1) {
                            ((MissionAdapter)mAdapter).refreshList( missioDataList);
                            setCanScroll(true);
                        } else {
                            ((MissionAdapter)mAdapter).updateList(missioDataList);
                        }


                        showWaitingTips();
                        return;

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only isLoading is cleared here; hasMore keeps its earlier value and
                        // pageIndex is not rolled back.
                        isLoading=false;
                        showWaitingTips();
                        return;
                    }
                });


    }



    private void showWaitingTips(){
        // The list is shown only when the adapter reports at least two items; with one item, 1 - 1
        // = 0 fails the test and the waiting tip is shown instead.
        if(((MissionAdapter)mAdapter).getItemCount() - 1>0){
            waitingTips.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }else{
            waitingTips.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fills in the fixed game and channel ids from Constant for the full request below.
     */
    private MissionData getMissionListx(int pageIndex,List<Integer> missionInAppPromoConfigIds) {
        return getMissionListx(pageIndex,Constant.gameId,Constant.gameChannelId,missionInAppPromoConfigIds);
    }


    /**
     * 获取任务列表
     * @param pageIndex  页码
     * @param gameId  游戏ID
     * @param gameChannelId   游戏渠道ID
     * @param missionInAppPromoConfigIds  未安装应用的推广配置ID
     * @return  用户任务详情信息
     */
    private MissionData getMissionListx(int pageIndex,int gameId,int gameChannelId ,List<Integer> missionInAppPromoConfigIds){
        // A null id list is sent as an empty array instead of failing in toArray.
        if(missionInAppPromoConfigIds == null){
            missionInAppPromoConfigIds = new ArrayList<>();
        }
        IMissionService service = TalroLixApplication.getApplication().getMissionService();
        User user = AccountManager.getInstance().getUser();
        long userId = user.getUserId();
        String accessToken = user.getAccessToken();
        // Retrofit gets the ids as an Integer array along with page number, page size, language,
        // app version and an auth header built from the stored access token.
        Integer[] intarray =  new Integer[missionInAppPromoConfigIds.size()];
        missionInAppPromoConfigIds.toArray(intarray);
        Call<MissionData> call = service.getMissionList(pageIndex,PAGE_COUNT, AccountManager.getInstance().getLanguageType(), gameId, gameChannelId,CrzyUtils.getVersion(getContext()),intarray,CrzyUtils.createHeader(accessToken, null));
        try {
            // execute() blocks, which is why both request methods run only inside the io-scheduled
            // stages of the Rx chain.
            Response<MissionData> response = call.execute();
            // Any status whose text starts with "2" counts as success; for example 404 fails the
            // test, shows the request-exception toast and returns null.
            if (!String.valueOf(response.code()).startsWith("2")) {
                CrzyUtils.showToastOnMain(getContext(), getContext().getResources().getString(R.string.request_exception));
                return null;
            }

            return  response.body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private MissionUpdateBonusConfigsData getMissionInAppPromoConfigs(int gameId,int gameChannelId){
        IMissionService service = TalroLixApplication.getApplication().getMissionService();
        User user = AccountManager.getInstance().getUser();
        // The reply lists promo configs for this game, channel and language, and the map stage
        // filters them by installed package.
        Call<MissionUpdateBonusConfigsData> call = service.missionInAppPromoConfigs(gameId, gameChannelId, AccountManager.getInstance().getLanguageType() , CrzyUtils.createHeader(user.getAccessToken(), null));
        try {
            Response<MissionUpdateBonusConfigsData> response = call.execute();
            if (!String.valueOf(response.code()).startsWith("2")) {
                CrzyUtils.showToastOnMain(getContext(), getContext().getResources().getString(R.string.request_exception));
                // Null here becomes an empty reply in the chain, so the mission list is still
                // requested with no config ids.
                return null;
            }

            return  response.body();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void onClickPostPhoto() {
        // Always shares the default picture URL from Constant, not one tied to a mission.
        String image= Constant.SHARE_DEFAULT_PIC_URL;
        new ShareUtil(getActivity()).shareRemoteImage(image);

    }






}
