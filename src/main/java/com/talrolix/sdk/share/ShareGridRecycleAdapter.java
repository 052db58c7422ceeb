/*
 * Grid adapter that shows one icon-and-label cell per ShareItemData and reports taps to a
 * listener. The constructor fixes both the cell layout, chosen by isExtra, and the screen
 * orientation, read once; in landscape every bound cell gets white text and the item's own
 * margins. The list reference is held as given, so later changes to it show only after a notify
 * call.
 */
package com.talrolix.sdk.share;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrolix.sdk.R;

import java.util.List;

public class ShareGridRecycleAdapter  extends RecyclerView.Adapter{

    private Context context;
    private List<ShareItemData> shareItemDatas;
    /**
     * Picks the cell layout: true inflates grid_share_list_item, false
     * grid_share_list_item_circle.
     */
    private  boolean isExtra=true;
    /**
     * Read once here; a later rotation is not seen unless a new adapter is built.
     */
    private  int orientation;

    public ShareGridRecycleAdapter(Context context, List<ShareItemData> shareItemDatas, boolean isExtra){
        this.context = context;
        this.shareItemDatas = shareItemDatas;
        this.isExtra = isExtra;
        orientation = context.getResources().getConfiguration().orientation;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null.
        return shareItemDatas.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageHolder imageHolder = (ImageHolder) holder;
        imageHolder.setImage(shareItemDatas.get(position));
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is always 0 here, as getItemViewType is not overridden.
        Log.d("ShareGridRecycleAdapter","postion = "+viewType);
        if (isExtra){
            View view = LayoutInflater.from(context).inflate(R.layout.grid_share_list_item, parent, false);
            ImageHolder holder = new ImageHolder(view);
            return holder;
        }else {
            View view = LayoutInflater.from(context).inflate(R.layout.grid_share_list_item_circle, parent, false);
            ImageHolder holder = new ImageHolder(view);
            return holder;
        }


    }


    public class ImageHolder extends RecyclerView.ViewHolder{
        public ImageHolder(View itemView) {
            super(itemView);
        }
        public void setImage(final ShareItemData shareItemData){
            ImageView app_icon=itemView.findViewById(R.id.app_icon);
            app_icon.setImageDrawable(shareItemData.appIcon);
            TextView textView = itemView.findViewById(R.id.app_text);
            // Since orientation is fixed for the adapter, every holder takes the same branch, so
            // recycled cells never keep margins or colour from the other mode.
            if (orientation==Configuration.ORIENTATION_LANDSCAPE){
                textView.setTextColor(context.getResources().getColor(R.color.white));
                setMarginLeft(shareItemData.extraMarginLeft,shareItemData.extraMarginRight);
            }
            textView.setText(shareItemData.appName);
            // The listener field is read at click time, so a listener set after binding still
            // receives taps.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null){
                        onItemClickListener.onItemClickListener(shareItemData);
                    }
                }
            });
        }

        public void setMarginRight(int marginRight) {
            // The cast holds because the cell was inflated against the RecyclerView parent, which
            // supplies RecyclerView.LayoutParams; margins are in pixels.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            layoutParams.rightMargin = marginRight;
            itemView.setLayoutParams(layoutParams);
        }
        /**
         * Sets both left and right margins, then reapplies the params so the change takes effect.
         */
        public void setMarginLeft(int marginLeft,int marginRight) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            layoutParams.leftMargin = marginLeft;
            layoutParams.rightMargin = marginRight;
            itemView.setLayoutParams(layoutParams);
        }
    }
    public OnItemClickListener onItemClickListener;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }
    public interface OnItemClickListener{
        void onItemClickListener(ShareItemData shareItemData);
    }
}
