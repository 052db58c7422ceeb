/*
 * Feeds the referral page's RecyclerView with one header row for the user's own code and an
 * entered code, followed by one row per referral mission. Position 0 is always the header and
 * position n shows mission n-1, so the item count is the mission count plus one. The orientation
 * passed to setOrientation picks portrait or landscape layouts when holders are created. Rows read
 * their target counts from the shared userReferral by index and pass clicks back through
 * IReferralPageFragment, storing the tapped mission in missionId for getMissionId.
 */
package com.talrolix.sdk.talrolix.mission.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.talrolix.sdk.R;
import com.talrolix.sdk.talrolix.mission.data.MissionData;
import com.talrolix.sdk.talrolix.mission.intf.IReferralPageFragment;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.ImageUtil;

import java.util.List;

public class ReferralAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<MissionData.MissioData> mDataset;
    private MissionData.UserReferral userReferral;
    private static String TAG = "MissionAdapter";
    private Context context;
    private int headType = 0; // 第一种ViewType，头部
    private int normalType = 1; // 第二种ViewType，正常的item
    private int missionId;
    private IReferralPageFragment iMissionFragmentListener;
    private boolean fadeTips = false; // 变量，是否隐藏了底部的提示
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * ORIENTATION_PORTRAIT picks the portrait layouts and ORIENTATION_LANDSCAPE the landscape ones;
     * any other value makes onCreateViewHolder return null. Set it before the first rows are
     * created, since existing holders keep their layout.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * The list is kept as given and refilled in place by refreshList; userReferral can be replaced
     * later through refreshHeader.
     */
    public ReferralAdapter(List<MissionData.MissioData> myDataset, MissionData.UserReferral userReferral, Context context) {
        mDataset = myDataset;
        this.userReferral = userReferral;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CrzyLog.d(TAG, "onCreateViewHolder");

        // The view type and the orientation together choose among four layouts for the two holder
        // types.
        if (viewType == normalType) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                View view = LayoutInflater.from(context).inflate(com.talrolix.sdk.R.layout.fragment_referral_page_new_list_item, parent, false);
                return new ReferralViewHolder(view);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                View view = LayoutInflater.from(context).inflate(com.talrolix.sdk.R.layout.fragment_referral_page_new_list_item_lanscape, parent, false);
                return new ReferralViewHolder(view);
            }
        } else if (viewType == headType) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                View view = LayoutInflater.from(context).inflate(com.talrolix.sdk.R.layout.fragment_referral_page_new_header, parent, false);
                return new HeaderHolder(view);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                View view = LayoutInflater.from(context).inflate(com.talrolix.sdk.R.layout.fragment_referral_page_new_header_lanscape, parent, false);
                return new HeaderHolder(view);
            }
        }

        // Reached for an orientation other than portrait or landscape, or for an unknown view type.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // 第一个item设置为headType
        if (position == 0) {
            // With 4 missions getItemCount is 5: position 0 is the header and positions 1 to 4 are
            // missions.
            return headType;
        }
        return normalType;
    }

    @Override
    public int getItemCount() {
        return mDataset.size() + 1;
    }

    public int getMissionId() {
        return missionId;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CrzyLog.d(TAG, "onBindViewHolder");

        if (holder == null) return;
        // Mission rows are shifted by one for the header, so adapter position 3 binds mDataset
        // element 2 and passes 2 as the row index.
        if (holder instanceof ReferralViewHolder) {
            ((ReferralViewHolder) holder).initData(context, mDataset.get(position - 1), position - 1);
        } else if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).initData(userReferral);
        }
    }

    /**
     * Only position 0 is rebound, so mission rows keep the target numbers and counts drawn from
     * the old userReferral until they are bound again.
     */
    public void refreshHeader(MissionData.UserReferral newData) {
        this.userReferral = newData;
        notifyItemChanged(0);
    }

    /**
     * Replaces the missions in place and rebinds every row, header included. newData must not be
     * null, since addAll throws NullPointerException on a null collection.
     */
    public void refreshList(List<MissionData.MissioData> newData) {
        CrzyLog.d(TAG, "refreshList newData " + (newData == null ? "is null" : "is not null size = " + newData.size()));

        mDataset.clear();

        mDataset.addAll(newData);

        notifyDataSetChanged();
    }

    public void setIMissionFragmentListener(IReferralPageFragment iMissionFragmentListener) {
        this.iMissionFragmentListener = iMissionFragmentListener;
    }

    public void setMissionId(int missionId) {
        this.missionId = missionId;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        private TextView tvCopy;
        private EditText myReferralCode;
        private EditText userReferralCode;
        private TextView tvSubmit;

        public HeaderHolder(View view) {
            super(view);

            // Both header layouts must define these ids, because initData uses the views without
            // null checks.
            tvCopy = view.findViewById(com.talrolix.sdk.R.id.textView9);
            myReferralCode = view.findViewById(com.talrolix.sdk.R.id.editText);
            userReferralCode = view.findViewById(com.talrolix.sdk.R.id.editText2);
            tvSubmit = view.findViewById(com.talrolix.sdk.R.id.textView8);

        }

        /**
         * The user's own code is written only when non-empty, so otherwise the field keeps its
         * earlier text. The listeners capture this userReferral, and refreshHeader swaps it in
         * through the notifyItemChanged(0) rebind.
         */
        public void initData(final MissionData.UserReferral userReferral) {
            if (userReferral != null && !TextUtils.isEmpty(userReferral.userReferralCode)) {
                myReferralCode.setText(userReferral.userReferralCode);
            }

            tvCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE); //获取剪贴板管理器
                    clipboard.setText(myReferralCode.getText().toString());            //点击复制互动码.
                    Toast.makeText(view.getContext(), view.getContext().getResources().getString(com.talrolix.sdk.R.string.had_cpoied), Toast.LENGTH_LONG).show();
                }
            });

            tvSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (iMissionFragmentListener != null) {
                        // Sends the mission id from userReferral with the text typed into the
                        // second field; userReferral must be non-null when tapped, as it is read
                        // without a check.
                        iMissionFragmentListener.clickSubmitInvitationCode(userReferral.missionId, userReferralCode.getText().toString());
                    }
                }
            });
        }

    }

    public class ReferralViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView ssubTitle;
        public Button actionBt;
        public TextView textView14;

        public ReferralViewHolder(View view) {
            super(view);
            // Replaces the adapter's context with this row's view context; initData casts it to
            // Activity for ImageUtil.
            context = view.getContext();
            icon = view.findViewById(com.talrolix.sdk.R.id.mission_icon);
            title = view.findViewById(com.talrolix.sdk.R.id.mission_title);
            ssubTitle = view.findViewById(com.talrolix.sdk.R.id.mission_s_subtitle);
            actionBt = view.findViewById(com.talrolix.sdk.R.id.mission_button);
            textView14 = view.findViewById(com.talrolix.sdk.R.id.textView14);
        }

        /**
         * position is the mDataset index, not the adapter position, and also picks the entry in
         * missionTargetNumber. Example: with "3,5,10" and referralCount 2, row 1 shows a title
         * built from 5 and a progress line ending in "2/5".
         */
        public void initData(Context context, final MissionData.MissioData data, final int position) {
            CrzyLog.d(TAG, "initData data = " + data);

            if (data == null) return;
            ssubTitle.setText(context.getResources().getString(com.talrolix.sdk.R.string.text_award) + "：" + data.description);

            ImageUtil.getImageUtil((Activity) context).downloadImage(icon, data.icon);
            // userReferral must be non-null and hold an entry for every mission row, or indexing
            // throws ArrayIndexOutOfBoundsException. Each entry must parse as an integer, so "3,
            // 5" with a space fails in Integer.valueOf with NumberFormatException.
            String[] targetNumbers = userReferral.missionTargetNumber.split("\\,");
            if (targetNumbers.length > 0) {
                String targetNumber = targetNumbers[position];
                if (targetNumber != null) {
                    title.setText(context.getResources().getString(com.talrolix.sdk.R.string.referral_invitation_num, Integer.valueOf(targetNumber)));
                    textView14.setText(context.getResources().getString(com.talrolix.sdk.R.string.text_complete) + userReferral.referralCount + "/" + Integer.valueOf(targetNumber));
                }
            }

            // A recycled holder keeps the state of the row it showed before, so the button is
            // enabled again first.
            actionBt.setEnabled(true);
            // Status 0 shows the go text unselected and status 1 the award text selected; status 2
            // and any other value leave the selected state as it was.
            switch (data.missionStatus) {
                case 0:
                    actionBt.setSelected(false);
                    actionBt.setText(context.getResources().getString(com.talrolix.sdk.R.string.text_get_on));
                    break;
                case 1:
                    actionBt.setSelected(true);
                    actionBt.setText(context.getResources().getString(com.talrolix.sdk.R.string.text_get_award));
                    break;
                case 2:
                    // Only status 2 disables the button.
                    actionBt.setEnabled(false);
                    actionBt.setText(context.getResources().getString(com.talrolix.sdk.R.string.text_accomplish_mission));
                    break;

                default:
                    break;
            }
            actionBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // clickGetReward takes no argument, so the tapped mission is left in missionId
                    // first, where getMissionId returns it; this happens for every status.
                    setMissionId(data.missionId);
                    switch (data.missionStatus) {
                        case 0:

                            break;
                        case 1:
                            //领取奖励
                            if (iMissionFragmentListener != null) {
                                iMissionFragmentListener.clickGetReward();
                            }

                            break;
                        case 2:
                            //任务已完成
                            break;

                        default:
                            break;
                    }
                }
            });

        }

    }
}
