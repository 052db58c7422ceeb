/*
 * RecyclerView adapter over a list of MessageInfo, binding each item to a ChatHistoryHolder. The
 * click listener is handed to each holder as it is created. addAll and clear change the list in
 * place and then refresh the whole view.
 */
package com.talrolix.sdk.chatui.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talrolix.sdk.chatui.adapter.holder.ChatHistoryHolder;
import com.talrolix.sdk.chatui.enity.MessageInfo;

import java.util.List;

public class ChatHistoryAdapter extends RecyclerView.Adapter<ChatHistoryHolder> {

  private List<MessageInfo> messageHistoryInfos;
  private OnItemClickListener onItemClickListener;


  /**
   * Keeps the given list object itself, so outside changes to that list show up here.
   */
  public ChatHistoryAdapter(List<MessageInfo> messageHistoryInfos) {
    this.messageHistoryInfos = messageHistoryInfos;
  }

  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

  /**
   * A holder keeps the listener set at the time it was created. Setting a new listener later does
   * not reach holders that already exist.
   */
  @Override
  public ChatHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ChatHistoryHolder(parent, onItemClickListener);
  }

  @Override
  public void onBindViewHolder(ChatHistoryHolder holder, int position) {
    holder.setData(messageHistoryInfos.get(position));
  }

  @Override
  public int getItemCount() {
    // A null list counts as zero rows.
    if (messageHistoryInfos != null) {
      return messageHistoryInfos.size();
    } else {
      return 0;
    }
  }

  /**
   * If no list is held yet, the argument is adopted as is. Otherwise its items replace the current
   * contents. If the argument is the held list itself, clear() empties it first, so it ends up
   * with no items.
   */
  public void addAll(List<MessageInfo> messageHistoryInfos) {
    if (this.messageHistoryInfos == null) {
      this.messageHistoryInfos = messageHistoryInfos;
    } else {
      this.messageHistoryInfos.clear();
      this.messageHistoryInfos.addAll(messageHistoryInfos);
    }
    notifyDataSetChanged();
  }

  public void clear() {
    if (messageHistoryInfos != null) {
      messageHistoryInfos.clear();
    }
    notifyDataSetChanged();
  }

  public interface OnItemClickListener<T> {

    void onHistoryItemClick(T item);
  }
}
