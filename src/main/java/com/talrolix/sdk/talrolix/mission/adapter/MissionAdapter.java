/*
 * Shows a paged list of missions in a RecyclerView with one trailing footer row, and turns taps on
 * each mission's action button into navigation and server calls. The owning screen fills the list
 * through refreshList, which replaces the rows, and updateList, which appends a page and decides
 * from its size whether more pages exist (hasMore). The footer row reads hasMore each time it
 * binds. Each mission row binds its texts, icon and button state from MissioData, and its button
 * branches first on missionStatus and then on missionType. Server calls run as RxJava observables
 * that make a blocking Retrofit call on the io scheduler and handle the reply on the main thread,
 * where a success code asks the registered IMissionPageFragment listener to refresh the list.
 */
package com.talrolix.sdk.talrolix.mission.adapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import androidx.recyclerview.widget.RecyclerView;

import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.TalroLixSDKInnerProxy;
import com.talrolix.sdk.R;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.talrolix.mission.data.AddMissionLikeFollowData;
import com.talrolix.sdk.talrolix.mission.data.AddShareData;
import com.talrolix.sdk.talrolix.mission.data.DownloadMissionInAppPromoData;
import com.talrolix.sdk.talrolix.mission.data.MissionData.MissioData;
import com.talrolix.sdk.talrolix.mission.data.UpdateMissionLikeFollowData;
import com.talrolix.sdk.talrolix.mission.data.UpdateVersionData;
import com.talrolix.sdk.talrolix.mission.intf.IMissionPageFragment;
import com.talrolix.sdk.talrolix.mission.rquest.AddMissionLikeFollowRequest;
import com.talrolix.sdk.talrolix.mission.rquest.AddShareRequest;
import com.talrolix.sdk.talrolix.mission.rquest.DownloadMissionInAppPromoRequest;
import com.talrolix.sdk.talrolix.mission.rquest.UpdateMissionLikeFollowRequest;
import com.talrolix.sdk.talrolix.mission.rquest.UpdateVersionRequest;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.uitl.ImageUtil;
import com.talrolix.sdk.view.ExpandableTextView;

import java.text.NumberFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * Row positions 0 to size-1 map straight onto mDataset and the final position is always the
 * footer. The list passed in must not be null; it is kept as given and changed in place by
 * refreshList and updateList.
 */
public class MissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static String TAG = "MissionAdapter";

    /**
     * Backing rows, shared with the caller that passed the list in and mutated by refreshList and
     * updateList.
     */
    private List<MissioData> mDataset;
    /**
     * Starts as the constructor argument but is replaced by the item view's context each time a
     * MissionViewHolder is built. Rows cast it to Activity for image loading, so it has to be an
     * Activity.
     */
    private Context context;
    /**
     * Mission id of the last row whose action button was tapped; it is set at the start of every
     * button click and read back through getMissionId.
     */
    private int missionId;

    /**
     * View type ids returned by getItemViewType and matched again in onCreateViewHolder.
     */
    private int normalType = 0;
    private int footType = 1;
    /**
     * True only after updateList received a page of 10 or more items; it drives the footer's text
     * and visibility.
     */
    private boolean hasMore = false;
    private boolean fadeTips = false;
    /**
     * Main-looper handler the footer uses to hide its tips 500 ms after showing the no-more-data
     * text.
     */
    private Handler mHandler;
    /**
     * Optional callback into the hosting screen; every use is null-checked, so rows still bind and
     * the server calls still run without it.
     */
    private IMissionPageFragment iMissionFragmentListener;

    public MissionAdapter(List<MissioData> myDataset, Context context) {
        mDataset = myDataset;
        this.context = context;
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int getItemCount() {
        // one extra row for the footer
        return mDataset.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer: with 3 missions getItemCount is 4, so position 3
        // is the footer and positions 0 to 2 are missions.
        if (position == getItemCount() - 1) {
            return footType;
        }
        return normalType;
    }

    /**
     * Returns the id recorded by the most recent action-button tap, or 0 before any tap.
     */
    public int getMissionId() {
        return missionId;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CrzyLog.d(TAG, "onBindViewHolder");
        if (holder == null) {
            return;
        }
        // Mission rows index mDataset directly with position, which stays in range because the
        // footer always takes the last position.
        if (holder instanceof MissionViewHolder) {
            ((MissionViewHolder) holder).initData(context, mDataset.get(position));
        } else if (holder instanceof FootHolder) {
            ((FootHolder) holder).initData();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CrzyLog.d(TAG, "onCreateViewHolder");
        // Only the two ids produced by getItemViewType are matched here; any other view type falls
        // through to null.
        if (viewType == normalType) {
            View view = LayoutInflater.from(context).inflate(R.layout.mission_list_item, parent,false);
            return new MissionViewHolder(view);
        } else if (viewType == footType) {
            View view = LayoutInflater.from(context).inflate(R.layout.footview, parent,false);
            return new FootHolder(view);
        }
        return null;
    }

    /**
     * Replaces all rows with newData and leaves hasMore unchanged. newData must not be null
     * because its size is read and its items are added. The removal and insertion notices are
     * followed by a full notifyDataSetChanged, so every visible row rebinds. Example: 12 old rows
     * and 5 new ones give a removal of range 0 to 11, an insertion of 0 to 4, then 6 items
     * counting the footer.
     */
    public void refreshList(List<MissioData> newData) {
        CrzyLog.d(TAG, "refreshList newData " + (newData == null ? "is null" : "is not null size = "+ newData.size()));
        int pos = mDataset.size();
        mDataset.clear();
        notifyItemRangeRemoved(0,pos);
        mDataset.addAll(newData);
        notifyItemRangeInserted(0,newData.size());
        notifyDataSetChanged();
    }

    /**
     * The listener may be set before or after rows bind, because the click handlers and reply
     * consumers read this field when they run, so a later set still takes effect.
     */
    public void setIMissionFragmentListener(IMissionPageFragment iMissionFragmentListener) {
        this.iMissionFragmentListener = iMissionFragmentListener;
    }

    public void setMissionId(int missionId) {
        this.missionId = missionId;
    }

    /**
     * Appends one page after the current rows and decides from its size whether another page may
     * follow. A null page, an empty page or one with fewer than 10 items sets hasMore false; 10 or
     * more sets it true. Example: a page of 7 appends 7 rows and the footer then shows the no-more
     * text, while a page of 10 appends 10 and the footer shows the load-more text. The full
     * notifyDataSetChanged also rebinds the footer, so it picks up the new hasMore.
     */
    public void updateList(List<MissioData> newData) {
        CrzyLog.d(TAG, "updateList newData " + (newData == null ? "is null" : "is not null size = "+ newData.size()));
        if (newData == null) {
            hasMore = false;
        } else if (newData.size() == 0) {
            hasMore = false;
        } else if (newData.size() > 0 && newData.size()  <10) {
            hasMore = false;
            int oldPosition = mDataset.size();
            mDataset.addAll(oldPosition,newData);
        } else {
            hasMore = true;
            int oldPosition = mDataset.size();
            mDataset.addAll(oldPosition,newData);
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one mission row; its constructor also overwrites the adapter's context
     * field with the row view's context.
     */
    public class MissionViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public ExpandableTextView subTitle;
        public TextView ssubTitle;
        public Button actionBt;
        public TextView textView14;

        public MissionViewHolder(View view) {
            super(view);
            context = view.getContext();
            icon = view.findViewById(R.id.mission_icon);
            title = view.findViewById(R.id.mission_title);
            subTitle = view.findViewById(R.id.mission_subtitle);
            ssubTitle = view.findViewById(R.id.mission_s_subtitle);
            actionBt = view.findViewById(R.id.mission_button);
            textView14 = view.findViewById(R.id.textView14);
        }

        /**
         * Formats a number without grouping separators in the default locale, so 1234567.0 becomes
         * 1234567 rather than 1,234,567 in an English locale.
         */
        private String big(double value){
            NumberFormat numberFormat= NumberFormat.getInstance();
            numberFormat.setGroupingUsed(false);
            return numberFormat.format(value);
        }

        /**
         * Binds one mission and installs its click listeners. Rows are recycled, so every listener
         * is set again here and captures this row's data, which makes a tap act on the mission
         * currently shown. A null data returns early and leaves the row with its previous
         * contents.
         */
        public void initData(Context context, final MissioData data) {
            CrzyLog.d(TAG, "initData data = " + data);
            if (data == null) {
                return;
            }
            title.setText(data.title);
            CrzyLog.d(TAG, "data content = " + data.content);
            subTitle.setText(data.content);
            // Tapping either the subtitle or the whole row toggles the subtitle's expanded state.
            subTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subTitle.toggleExpansionStatus();
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subTitle.toggleExpansionStatus();
                }
            });

            ssubTitle.setText(data.description);
            // Progress reads as the completed label, a full-width colon, then
            // completedCount/targetNumber, for example 3/5.
            textView14.setText(context.getResources().getString(R.string.text_complete) +"："+data.completedCount+"/"+data.targetNumber);
            // The context is cast to Activity here, so the adapter must be built with an Activity
            // context.
            ImageUtil.getImageUtil((Activity)context).downloadImage(icon, data.icon);
            // Mission types 1 to 6 all show the same get-on label; any other type keeps these
            // placeholder dashes.
            actionBt.setText("--");

            if (data.missionType == 1) {
                actionBt.setText(context.getResources().getString(R.string.text_get_on));
            }else if (data.missionType == 2) {
                actionBt.setText(context.getResources().getString(R.string.text_get_on));
            }else if (data.missionType == 3) {
                actionBt.setText(context.getResources().getString(R.string.text_get_on));
            }else if (data.missionType == 4) {
                actionBt.setText(context.getResources().getString(R.string.text_get_on));
            }
            else if (data.missionType == 5) {
                actionBt.setText(context.getResources().getString(R.string.text_get_on));
            }
            else if (data.missionType == 6) {
                actionBt.setText(context.getResources().getString(R.string.text_get_on));
            }
            // Reset first because recycled rows keep their old button state; only status 1 ends
            // activated and only status 2 selected.
            actionBt.setActivated(false);
            actionBt.setSelected(false);
            // Status 0 keeps the type label and default look, 1 means the reward can be claimed,
            // and 2 means the mission is finished. Any other value keeps the type label with
            // neither state set.
            if (data.missionStatus == 0) {
                actionBt.setSelected(false);
            }else if (data.missionStatus == 1) {
                actionBt.setActivated(true);
                actionBt.setText(context.getResources().getString(R.string.text_get_award));
            }else if (data.missionStatus == 2) {
                actionBt.setText(context.getResources().getString(R.string.text_accomplish_mission));
                actionBt.setSelected(true);
            }

            // The tap handler branches on status: 0 starts the mission according to its type, 1
            // claims the reward, and 2 or any other status does nothing beyond recording the
            // mission id.
            actionBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMissionId(data.missionId);
                    if (data.missionStatus == 0) {
                        // Type 1 only hands the mission id to the listener's comment flow and
                        // makes no server call here.
                        if (data.missionType == 1) {
                            if (iMissionFragmentListener != null) {
                                iMissionFragmentListener.toComment(data.missionId);
                            }
                        } else if (data.missionType == 2) {
                            // For type 2 the token is read on the main thread at tap time, whereas
                            // the other branches read it inside the io task.
                            final String accessToken = AccountManager.getInstance().getUser().getAccessToken();
                            if (iMissionFragmentListener != null) {
                                iMissionFragmentListener.clickFollow(data.missionId);
                            }
                            // The follow page opens only when an intent for followUrl could be
                            // built; the server report below is sent either way.
                            Intent intent =CrzyUtils.newFacebookIntent(context, data.followUrl);
                            if (intent != null) {
                                context.startActivity(intent);
                            }
                            final AddMissionLikeFollowRequest addMissionLikeFollowRequest = new AddMissionLikeFollowRequest(data.missionOptionId, data.missionId, AccountManager.getInstance().getLanguageType());
                            // Reports the like or follow to the server. The request runs blocking
                            // on the io scheduler. Only a 2xx HTTP reply emits its body; otherwise
                            // a toast is posted to the main thread and nothing is emitted, so the
                            // success consumer never runs. Exceptions thrown by the call reach the
                            // error consumer, which only logs.
                            Observable.create(new ObservableOnSubscribe<AddMissionLikeFollowData>() {
                                @Override
                                public void subscribe(ObservableEmitter<AddMissionLikeFollowData> e) throws Exception {
                                    Response<AddMissionLikeFollowData> response =
                                            TalroLixApplication.getApplication().getMissionService().addMissionLikeFollow(addMissionLikeFollowRequest,CrzyUtils.createHeader(accessToken, addMissionLikeFollowRequest.toJson())).execute();
                                    // Success is judged by the first digit of the HTTP status, so
                                    // any code from 200 to 299 counts; for example, 204 becomes
                                    // "204", which starts with 2.
                                    if (String.valueOf(response.code()).startsWith("2")) {
                                        e.onNext(response.body());
                                    } else {
                                        CrzyUtils.showToastOnMain(context, context.getResources().getString(R.string.request_exception));
                                    }
                                }
                            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AddMissionLikeFollowData>() {
                                @Override
                                public void accept(AddMissionLikeFollowData addMissionLikeFollowData) throws Exception {
                                    CrzyLog.d(TAG, "code = "+ addMissionLikeFollowData.code);
                                    // A code other than 1 with no result shows the server's
                                    // message. A code other than 1 with a result present leads to
                                    // no action, and code 1 asks the listener to refresh the list
                                    // so the row's new status is shown.
                                    if (addMissionLikeFollowData.code!=1 && addMissionLikeFollowData.result == null) {
                                        CrzyLog.d(TAG, "result = null");
                                        Toast.makeText(context, addMissionLikeFollowData.message, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    if (addMissionLikeFollowData.code == 1 ) {
                                        if (iMissionFragmentListener != null) {
                                            iMissionFragmentListener.refreshList();
                                        }
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    CrzyLog.d(TAG, "error msg = "+ throwable.getMessage());
                                }
                            });
                        } else if (data.missionType == 4) { // referral
                            // Type 4 opens the referral page through the SDK proxy and sends no
                            // report.
                            new TalroLixSDKInnerProxy().referralPage();
                        } else if (data.missionType == 3) {
                            // Type 3 needs a package id; when it is empty the tap does nothing
                            // further, not even the server report.
                            if (TextUtils.isEmpty(data.downloadPackageId)) {
                                return;
                            }
                            // Opens the app's store detail page and tells the listener, then
                            // reports the update mission with the same reply handling as the
                            // follow report.
                            CrzyUtils.launchAppDetail(context, data.downloadPackageId);
                            if (iMissionFragmentListener != null) {
                                iMissionFragmentListener.clickUpdate(data.missionId);
                            }
                            Observable.create(new ObservableOnSubscribe<UpdateVersionData>() {
                                @Override
                                public void subscribe(ObservableEmitter<UpdateVersionData> e) throws Exception {
                                    String accessToken = AccountManager.getInstance().getUser().getAccessToken();
                                    // The update request is built inside the io task from the
                                    // row's ids and the current language type.
                                    UpdateVersionRequest updateVersionRequest = new UpdateVersionRequest(data.missionId, data.missionOptionId, AccountManager.getInstance().getLanguageType());
                                    Response<UpdateVersionData> response =
                                            TalroLixApplication.getApplication().getMissionService().updateVersion(updateVersionRequest,CrzyUtils.createHeader(accessToken, updateVersionRequest.toJson())).execute();
                                    if (String.valueOf(response.code()).startsWith("2")) {
                                        e.onNext(response.body());
                                     } else {
                                        CrzyUtils.showToastOnMain(context, context.getResources().getString(R.string.request_exception));
                                    }
                                }
                            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UpdateVersionData>() {
                                @Override
                                public void accept(UpdateVersionData updateVersionData) throws Exception {
                                    CrzyLog.d(TAG, ""+updateVersionData.code);
                                    if (updateVersionData.code!=1 && updateVersionData.result == null) {
                                        CrzyLog.d(TAG, "result = null");
                                        Toast.makeText(context, updateVersionData.message, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    if (updateVersionData.code == 1 ) {
                                        if (iMissionFragmentListener != null) {
                                            iMissionFragmentListener.refreshList();
                                        }
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    CrzyLog.d(TAG, "error msg = "+ throwable.getMessage());
                                }
                            });

                          } else if (data.missionType == 5) {
                            // Type 5 also returns early on an empty package id, before any store
                            // page or report.
                            if (TextUtils.isEmpty(data.downloadPackageId)) {
                                return;
                            }
                            // Type 5 opens the store page only when the package is not already
                            // installed and otherwise shows a toast; the download report is sent
                            // in both cases.
                            boolean installed = CrzyUtils.checkAppInstalled(context, data.downloadPackageId);
                            if (installed) {
                                Toast.makeText(context, context.getResources().getString(R.string.app_had_installed), Toast.LENGTH_SHORT).show();
                            } else {
                                CrzyUtils.launchAppDetail(context, data.downloadPackageId);
                            }
                                Observable.create(new ObservableOnSubscribe<DownloadMissionInAppPromoData>() {
                                    @Override
                                    public void subscribe(ObservableEmitter<DownloadMissionInAppPromoData> e) throws Exception {

                                        String accessToken = AccountManager.getInstance().getUser().getAccessToken();
                                        DownloadMissionInAppPromoRequest downloadMissionInAppPromoRequest
                                                = new DownloadMissionInAppPromoRequest(data.missionId, data.missionOptionId, AccountManager.getInstance().getLanguageType());
                                        Response<DownloadMissionInAppPromoData> response =
                                                TalroLixApplication.getApplication().getMissionService().downloadMissionInAppPromo(downloadMissionInAppPromoRequest,CrzyUtils.createHeader(accessToken, downloadMissionInAppPromoRequest.toJson())).execute();
                                        if (String.valueOf(response.code()).startsWith("2")) {
                                            e.onNext(response.body());
                                        } else {
                                            CrzyUtils.showToastOnMain(context, context.getResources().getString(R.string.request_exception));
                                        }
                                    }
                                }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DownloadMissionInAppPromoData>() {
                                    @Override
                                    public void accept(DownloadMissionInAppPromoData downloadMissionInAppPromoData) throws Exception {
                                        CrzyLog.d(TAG, ""+downloadMissionInAppPromoData.code);
                                        if (downloadMissionInAppPromoData.code!=1 && downloadMissionInAppPromoData.result == null) {
                                            CrzyLog.d(TAG, "result = null");
                                            Toast.makeText(context, downloadMissionInAppPromoData.message, Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        if (downloadMissionInAppPromoData.code == 1 ) {
                                            if (iMissionFragmentListener != null) {
                                                iMissionFragmentListener.refreshList();
                                            }
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        CrzyLog.d(TAG, "error msg = "+ throwable.getMessage());
                                    }
                                });
                            }
                    else if (data.missionType == 6) {
                            // Type 6 hands off to the listener's photo posting flow and then
                            // reports a share.
                            if (iMissionFragmentListener != null) {
                                iMissionFragmentListener.clickPostPhoto(data.missionId);
                            }
                            Observable.create(new ObservableOnSubscribe<AddShareData>() {
                                @Override
                                public void subscribe(ObservableEmitter<AddShareData> e) throws Exception {
                                    String accessToken = AccountManager.getInstance().getUser().getAccessToken();
                                    // The share is always reported on the Facebook channel.
                                    AddShareRequest addShareRequest = new AddShareRequest(data.missionId, AddShareRequest.FACEBOOK, AccountManager.getInstance().getLanguageType());
                                    Response<AddShareData> response =
                                            TalroLixApplication.getApplication().getMissionService().addShare(addShareRequest,CrzyUtils.createHeader(accessToken, addShareRequest.toJson())).execute();
                                    // The body is emitted without checking the HTTP status.
                                    e.onNext(response.body());
                                }
                            }).delay(3, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AddShareData>() {
                                @Override
                                public void accept(AddShareData addShareData) throws Exception {
                                    CrzyLog.d(TAG, "code = "+ addShareData.code);
                                    if (addShareData.code == 1) {
                                        if (iMissionFragmentListener != null) {
                                            iMissionFragmentListener.refreshList();
                                        }
                                    }

                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    CrzyLog.d(TAG, "error msg = "+ throwable.getMessage());
                                }
                            });
                        }
                    } else if (data.missionStatus == 1) {
                        // Status 1 claims the reward. The request carries the mission id, option
                        // id and type and is sent through receivedReward on the io scheduler. The
                        // reply is handled like the other reports, so code 1 refreshes the list.
                        final UpdateMissionLikeFollowRequest updateMissionLikeFollowRequest = new UpdateMissionLikeFollowRequest(data.missionId, data.missionOptionId, data.missionType, AccountManager.getInstance().getLanguageType());
                        Observable.create(new ObservableOnSubscribe<UpdateMissionLikeFollowData>() {
                            @Override
                            public void subscribe(ObservableEmitter<UpdateMissionLikeFollowData> e) throws Exception {
                                User user = AccountManager.getInstance().getUser();
                                Response<UpdateMissionLikeFollowData> response =
                                        TalroLixApplication.getApplication().getMissionService().receivedReward(updateMissionLikeFollowRequest,CrzyUtils.createHeader(user.getAccessToken(), updateMissionLikeFollowRequest.toJson())).execute();
                                if (String.valueOf(response.code()).startsWith("2")) {
                                    e.onNext(response.body());
                                } else {
                                    CrzyUtils.showToastOnMain(context, context.getResources().getString(R.string.request_exception));
                                }
                            }
                        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<UpdateMissionLikeFollowData>() {
                            @Override
                            public void accept(UpdateMissionLikeFollowData updateMissionLikeFollowData) throws Exception {
                                CrzyLog.d(TAG, "code = "+ updateMissionLikeFollowData.code);
                                if (updateMissionLikeFollowData.code!=1 && updateMissionLikeFollowData.result == null) {
                                    CrzyLog.d(TAG, "result = null");
                                    Toast.makeText(context, updateMissionLikeFollowData.message, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (updateMissionLikeFollowData.code == 1 ) {
                                    if (iMissionFragmentListener != null) {
                                        iMissionFragmentListener.refreshList();
                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                CrzyLog.d(TAG, "error msg = "+ throwable.getMessage());
                            }
                        });
                    }
                }
            });

        }
    }

    /**
     * Footer row whose tips text reflects hasMore each time it is bound.
     */
    public class FootHolder extends RecyclerView.ViewHolder {
        private TextView tips;
        public FootHolder(View view) {
            super(view);
            tips = view.findViewById(R.id.tips);
        }

        public void initData() {
            if (tips == null) {
                return;
            }
            // With more pages expected, the tips are shown with the load-more text, which also
            // brings them back after an earlier hide.
            if (hasMore) {
                tips.setVisibility(View.VISIBLE);

                tips.setText(context.getResources().getString(R.string.tips_load_more));
            } else {
                // Tips that are already hidden stay hidden, so the no-more text is shown only once
                // per hide.
                if (tips.getVisibility() == View.GONE) {
                    return;
                }
                tips.setText(context.getResources().getString(R.string.tips_no_more_data));
                    // The no-more text stays for 500 ms, then the tips are hidden on the main
                    // thread through the shared handler.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tips.setVisibility(View.GONE);
                        }
                    },500);
            }
        }
    }
}
