/*
 * Binds a notification row that shows only a time text and the message content in a GifTextView.
 * The time string is displayed exactly as stored, with no date formatting.
 */
package com.talrolix.sdk.chatui.adapter.holder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrolix.sdk.chatui.R;
import com.talrolix.sdk.chatui.enity.MessageInfo;
import com.talrolix.sdk.chatui.widget.GifTextView;

public class ChatNotifyViewHolder extends BaseViewHolder<MessageInfo> {

    private TextView chatItemDate;
    private GifTextView chatItemContentText;

    public ChatNotifyViewHolder(ViewGroup group) {
        super(LayoutInflater.from(group.getContext()).inflate(R.layout.item_chat_notify, group, false));
        chatItemDate = itemView.findViewById(R.id.chat_item_date);
        chatItemContentText = itemView.findViewById(R.id.chat_item_notify_content_text);
    }

    @Override
    public void setData(MessageInfo data) {
        // Each view is null-checked before use, so a layout without that id leaves the field
        // unset. A null time is shown as an empty string.
        if (chatItemDate != null) {
            chatItemDate.setText(data.getTime() != null ? data.getTime() : "");
        }
        if (chatItemContentText != null) {
            chatItemContentText.setText(data.getContent());
        }
    }

}
