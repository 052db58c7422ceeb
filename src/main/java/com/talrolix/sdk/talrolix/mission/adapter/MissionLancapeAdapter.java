/*
 * Feeds a landscape RecyclerView with a list of missions followed by a single footer row that says
 * whether more data can be loaded. Mission rows are bound from mDataset by position, and the
 * footer is always the last position, one past the data. Selection is shared through the static
 * lastClickPos and each item's isClicked flag: a click clears the old row, marks the new one and
 * rebinds everything, and binding a clicked row reports it to the fragment listener. refreshList
 * replaces the data and selects the first row, while updateList appends a page and sets hasMore
 * from its size, which the footer reads when bound.
 */
package com.talrolix.sdk.talrolix.mission.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.talrolix.sdk.R;
import com.talrolix.sdk.talrolix.mission.data.MissionData;
import com.talrolix.sdk.talrolix.mission.intf.IMissionPageFragmentLanscape;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.ImageUtil;

import java.util.List;

public class MissionLancapeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<MissionData.MissioData> mDataset;
    private static String TAG = "MissionAdapter";
    private Context context;
    private int normalType = 0; // 第一种ViewType，正常的item
    private int footType = 1; // 第二种ViewType，底部的提示view
    private int missionId;
    private boolean hasMore = false; // 变量，是否有更多数据
    private IMissionPageFragmentLanscape iMissionFragmentListener;
    private boolean fadeTips = false; // 变量，是否隐藏了底部的提示
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Static, so every instance of this adapter shares one selected index; the constructor and
     * refreshList reset it to 0, which matches refreshList marking element 0 as clicked.
     */
    public static int lastClickPos = 0;

    /**
     * The list is kept by reference and later changed in place by refreshList, updateList and the
     * click handler.
     */
    public MissionLancapeAdapter(List<MissionData.MissioData> myDataset, Context context) {
        mDataset = myDataset;
        this.context = context;
        lastClickPos = 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CrzyLog.d(TAG, "onCreateViewHolder");

        if (viewType == normalType) {
            View view = LayoutInflater.from(context).inflate(com.talrolix.sdk.R.layout.mission_list_item_lanscape, parent, false);
            return new MissionViewHolder(view);
        } else if (viewType == footType) {
            View view = LayoutInflater.from(context).inflate(com.talrolix.sdk.R.layout.footview, parent, false);
            return new FootHolder(view);
        }

        // getItemViewType only yields normalType or footType, so this return is reached only for
        // some other view type.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // 最后一个item设置为footType
        if (position == getItemCount() - 1) {
            // With 3 missions getItemCount is 4, so position 3 is the footer and positions 0 to 2
            // are missions.
            return footType;
        }
        return normalType;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer row, so an empty list still shows one footer.
        return mDataset.size() + 1;
    }

    public int getMissionId() {
        return missionId;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CrzyLog.d(TAG, "onBindViewHolder");

        if (holder == null) return;
        // Mission rows index mDataset directly by adapter position, which lines up because the
        // footer comes after the data rather than before it.
        if (holder instanceof MissionViewHolder) {
            ((MissionViewHolder) holder).initData(context,mDataset.get(position), holder.itemView, position);
        } else if (holder instanceof FootHolder) {
            ((FootHolder) holder).initData();
        }
    }

    public void refreshList(List<MissionData.MissioData> newData) {
        CrzyLog.d(TAG, "refreshList newData " + (newData == null ? "is null" : "is not null size = " + newData.size()));

        // Selection restarts at row 0, which is marked clicked below.
        lastClickPos = 0;

        int oldSize = mDataset.size();
        mDataset.clear();
        notifyItemRangeRemoved(0, oldSize);

        mDataset.addAll(newData);
        notifyItemRangeInserted(0, newData.size());

        if (!newData.isEmpty()) {
            // Marking the first element clicked makes its bind call
            // onLanscapeMissionItemClickListener, so a refresh also reports the first mission as
            // the current selection.
            newData.get(0).isClicked = true;
        }
        // Rebinds every row so the first item is drawn selected and reported through its bind.
        notifyDataSetChanged();
    }
    public void setIMissionFragmentListener(IMissionPageFragmentLanscape iMissionFragmentListener) {
        this.iMissionFragmentListener = iMissionFragmentListener;
    }
    public void setMissionId(int missionId) {
        this.missionId = missionId;
    }
    /**
     * Appends one page after the current data: a page of 10 or more sets hasMore, a shorter page
     * clears it. Example: with 20 rows, a page of 7 gives 27 rows and hasMore false, while a page
     * of 10 gives 30 rows and hasMore true. A null or empty page only clears hasMore.
     */
    public void updateList(List<MissionData.MissioData> newData) {
        CrzyLog.d(TAG, "updateList newData " + (newData == null ? "is null" : "is not null size = " + newData.size()));

        if (newData == null) {
            hasMore = false;
        } else if (newData.size() == 0) {
            hasMore = false;
        } else if (newData.size() > 0 && newData.size() < 10) {
            hasMore = false;

            int position = mDataset.size();
            mDataset.addAll(position, newData);
        } else {
            hasMore = true;

            int position = mDataset.size(); // 原始最后一个下标 (不加footView), 即插入的下标
            mDataset.addAll(position, newData);
        }

        // The footer text depends on hasMore, so every row is rebound, not just the appended
        // range.
        notifyDataSetChanged();
    }

    public class FootHolder extends RecyclerView.ViewHolder {
        private TextView tips;

        public FootHolder(View view) {
            super(view);

            tips = view.findViewById(com.talrolix.sdk.R.id.tips);
        }

        /**
         * While hasMore is true the tip shows the load-more text. Otherwise it shows the
         * no-more-data text and hides itself 500 ms later; once hidden it stays hidden on later
         * binds until hasMore turns true again.
         */
        public void initData() {
            if (tips == null) return;

            if (hasMore) { // 有更多数据

                tips.setVisibility(View.VISIBLE);
                tips.setText(context.getResources().getString(com.talrolix.sdk.R.string.tips_load_more));
            } else {
                if (tips.getVisibility() == View.GONE) return;

                tips.setText(context.getResources().getString(com.talrolix.sdk.R.string.tips_no_more_data));

                // 一定延迟后隐藏tips
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tips.setVisibility(View.GONE);
                    }
                }, 500);
            }

        }

    }

    public class MissionViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout constraintLayout;
        public ImageView icon;
        public TextView title;

        public MissionViewHolder(View view) {
            super(view);
            // Overwrites the adapter's shared context with this row's view context, which initData
            // later casts to Activity.
            context = view.getContext();
            constraintLayout = view.findViewById(com.talrolix.sdk.R.id.mission_item_lanscape_view);
            icon = view.findViewById(com.talrolix.sdk.R.id.mission_icon);
            title = view.findViewById(com.talrolix.sdk.R.id.mission_title);
        }

        /**
         * Selection is drawn from data.isClicked, with position 0 using its own background in both
         * states. The context must be an Activity, or the cast for ImageUtil throws
         * ClassCastException.
         */
        public void initData(Context context,final MissionData.MissioData data, View view, final int position) {
            CrzyLog.d(TAG, "initData data = " + data);

            if (data == null) return;
            if(!data.isClicked){
                if (position == 0){
                    constraintLayout.setBackgroundResource(R.drawable.mission_item_bt_selector_lanscape_first_new);
                }else {
                    constraintLayout.setBackgroundResource(R.drawable.mission_item_bt_selector_lanscape_new);
                }
                constraintLayout.setSelected(false);
                title.setSelected(false);
            }else {
                if (position == 0){
                    constraintLayout.setBackgroundResource(R.drawable.mission_item_bt_selector_lanscape_first_new);
                }else {
                    constraintLayout.setBackgroundResource(R.drawable.mission_item_bt_selector_lanscape_new);
                }
                constraintLayout.setSelected(true);
                title.setSelected(true);
                // Binding a clicked row reports it, so each rebind of the selected row, including
                // those from notifyDataSetChanged, calls the listener.
                if (iMissionFragmentListener != null) {
                    iMissionFragmentListener.onLanscapeMissionItemClickListener(data);
                }
            }
            ImageUtil.getImageUtil((Activity) context).downloadImage(icon,data.icon);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the one captured at bind time. Example: with row 2 selected,
                    // clicking row 5 clears row 2, sets lastClickPos to 5 and marks row 5, so only
                    // one row stays clicked.
                    mDataset.get(lastClickPos).isClicked = false;
                    lastClickPos = position;
                    data.isClicked = true;
                    // Rebinds all rows so the old row is drawn unselected and the new one
                    // selected.
                    notifyDataSetChanged();
                    if (iMissionFragmentListener != null) {
                        iMissionFragmentListener.onLanscapeMissionItemClickListener(data);
                    }

                }
            });

            title.setText(data.title);
            switch (data.missionStatus) {
                case 0:

                    break;

                default:
                    break;
            }
        }

    }
}
