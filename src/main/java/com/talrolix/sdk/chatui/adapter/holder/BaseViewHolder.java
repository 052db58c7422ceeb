/*
 * Generic holder base. setData does nothing unless a subclass overrides it to bind M.
 */
package com.talrolix.sdk.chatui.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder<M> extends RecyclerView.ViewHolder {
  
  public BaseViewHolder(View itemView) {
    super(itemView);
  }

  public void setData(M t) {

  }
}
