/*
 * Footer row for a list. It inflates the chat header layout and shows its progress bar only while
 * the bound item's isShow flag is true.
 */
package com.talrolix.sdk.chatui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.talrolix.sdk.chatui.R;
import com.talrolix.sdk.chatui.enity.AdminItemMsgInfo;

public class AdminMainFooterViewHolder extends BaseViewHolder<AdminItemMsgInfo> {
  private ProgressBar progressBar;


  public AdminMainFooterViewHolder(ViewGroup parent) {
    super(LayoutInflater.from(parent.getContext())
        .inflate(R.layout.chat_list_view_header, parent, false));
    progressBar = itemView.findViewById(R.id.progressBar);

  }

  @Override
  public void setData(AdminItemMsgInfo data) {
    // data must not be null. GONE, not INVISIBLE, so a hidden bar takes up no space.
    if (data.isShow) {
      progressBar.setVisibility(View.VISIBLE);
    } else {
      progressBar.setVisibility(View.GONE);
    }
  }
}
