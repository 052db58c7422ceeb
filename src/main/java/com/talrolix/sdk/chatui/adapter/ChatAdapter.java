/*
 * Backs a RecyclerView with the list given to the constructor, kept as is and read on every call,
 * so the caller changes that list and then calls a notify method. Each row's MessageInfo type
 * chooses its holder, and the holder fills itself in setData.
 */
package com.talrolix.sdk.chatui.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talrolix.sdk.chatui.adapter.holder.BaseViewHolder;
import com.talrolix.sdk.chatui.adapter.holder.ChatMessageHolder;
import com.talrolix.sdk.chatui.adapter.holder.ChatNotifyViewHolder;
import com.talrolix.sdk.chatui.enity.MessageInfo;

import java.util.List;

/**
 * The IM screen's list: notice rows and message rows, from the caller's own list.
 */
public class ChatAdapter extends RecyclerView.Adapter<BaseViewHolder<MessageInfo>> {

    /**
     * This is the caller's own list, not a copy; the activities merge and sort into it before
     * notifying.
     */
    private List<MessageInfo> messageInfos;

    public ChatAdapter(List<MessageInfo> messageInfos) {
        this.messageInfos = messageInfos;
    }

    @Override
    public int getItemViewType(int position) {
        // The row's MessageInfo type is used directly as the view type, so onCreateViewHolder
        // receives TYPE_SERVICE, TYPE_USER or TYPE_NOTIFY.
        return messageInfos.get(position).getType();
    }

    @Override
    public BaseViewHolder<MessageInfo> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only notices get their own holder; service and user messages share ChatMessageHolder,
        // which picks the side in setData.
        if (viewType == MessageInfo.TYPE_NOTIFY) {
            return new ChatNotifyViewHolder(parent);
        }
        return new ChatMessageHolder(parent);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<MessageInfo> holder, int position) {
        holder.setData(messageInfos.get(position));
    }

    @Override
    public int getItemCount() {
        return messageInfos.size();
    }
}
