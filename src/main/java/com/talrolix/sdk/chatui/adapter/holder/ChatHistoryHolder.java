/*
 * Binds one row of the chat-history list. The constructor inflates item_chat_history and caches
 * the row's views. setData then fills in the avatar through Glide, the display name, a formatted
 * timestamp and the message content. It also routes a tap anywhere on the row to the listener
 * given at construction, passing that row's MessageInfo.
 */
package com.talrolix.sdk.chatui.adapter.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talrolix.sdk.chatui.R;
import com.talrolix.sdk.chatui.adapter.ChatHistoryAdapter;
import com.talrolix.sdk.chatui.enity.MessageInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatHistoryHolder extends BaseViewHolder<MessageInfo> {

    private TextView chatHisItemName, chatHisItemDate, chatHisItemDes;
    private ImageView avatarView;
    private ChatHistoryAdapter.OnItemClickListener onItemClickListener;

    public ChatHistoryHolder(ViewGroup group, ChatHistoryAdapter.OnItemClickListener onItemClickListener) {
        // Inflating with attachToRoot false leaves attaching the row to the parent RecyclerView,
        // which adds holder views itself.
        super(LayoutInflater.from(group.getContext()).inflate(R.layout.item_chat_history, group, false));
        this.onItemClickListener = onItemClickListener;
        chatHisItemName = itemView.findViewById(R.id.chat_his_item_name);
        chatHisItemDate = itemView.findViewById(R.id.chat_his_item_date);
        chatHisItemDes = itemView.findViewById(R.id.chat_his_item_description);
        avatarView = itemView.findViewById(R.id.image_view_icon);
    }

    @Override
    public void setData(MessageInfo data) {
        super.setData(data);
        Glide.with(itemView.getContext()).load(data.getHeader()).into(avatarView);
        // Service messages show the localized customer-service label instead of the bare user
        // name.
        if (data.getType() == MessageInfo.TYPE_SERVICE) {
            // A user name that is empty or the literal text "null" is treated as absent, so "Amy"
            // gives "<label>-Amy" but "null" gives just the label.
            if (!TextUtils.isEmpty(data.getUserName()) && !data.getUserName().equals("null")) {
                chatHisItemName.setText(avatarView.getContext().getResources().getString(R.string.chat_ui_customer_service) + "-" + data.getUserName());
            } else {
                chatHisItemName.setText(avatarView.getContext().getResources().getString(R.string.chat_ui_customer_service));
            }
        } else {
            chatHisItemName.setText(data.getUserName());
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // getTime holds epoch milliseconds as a string, and Long.valueOf throws
        // NumberFormatException if it is not numeric; the pattern uses the device time zone.
        chatHisItemDate.setText(format.format(new Date(Long.valueOf(data.getTime()))));
        chatHisItemDes.setText(data.getContent());
        // The listener is set again on every bind so that it captures the current data and a
        // recycled row never reports its previous item.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onHistoryItemClick(data);
            }
        });
    }
}
