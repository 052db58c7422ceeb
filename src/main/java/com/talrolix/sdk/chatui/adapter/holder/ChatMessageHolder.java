/*
 * Draws one service or user message in a row inflated from item_chat_message. The constructor
 * looks its views up once. setData runs on every bind and resets each view for the new message,
 * because a recycled row still shows the previous one.
 */
package com.talrolix.sdk.chatui.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talrolix.sdk.chatui.R;
import com.talrolix.sdk.chatui.enity.MessageInfo;
import com.talrolix.sdk.chatui.widget.GifTextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One chat message: customer service on the left, the user on the right, text or a picture.
 */
public class ChatMessageHolder extends BaseViewHolder<MessageInfo> {

    private ImageView avatar, image;
    private TextView name, date;
    private GifTextView content;

    public ChatMessageHolder(ViewGroup group) {
        super(LayoutInflater.from(group.getContext()).inflate(R.layout.item_chat_message, group, false));
        avatar = itemView.findViewById(R.id.chatui_msg_avatar);
        name = itemView.findViewById(R.id.chatui_msg_name);
        date = itemView.findViewById(R.id.chatui_msg_date);
        content = itemView.findViewById(R.id.chatui_msg_content);
        image = itemView.findViewById(R.id.chatui_msg_image);
    }

    @Override
    public void setData(MessageInfo data) {
        // Any type other than TYPE_USER is drawn as customer service; notices never arrive here,
        // since ChatAdapter gives them ChatNotifyViewHolder.
        boolean isUser = data.getType() == MessageInfo.TYPE_USER;
        // Right to left puts the user's avatar and text on the right.
        itemView.setLayoutDirection(isUser ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        avatar.setBackgroundResource(isUser ? R.color.chatui_im_avatar_user : R.color.chatui_im_avatar_service);
        Glide.with(itemView.getContext()).load(data.getHeader()).into(avatar);
        name.setText(data.getUserName());
        // time holds epoch milliseconds as text; Long.valueOf parses it, and SimpleDateFormat
        // renders it in the device's default time zone.
        date.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.valueOf(data.getTime()))));
        // Only "image" shows the picture; "text", "video" and a null fileType all take the text
        // branch.
        if ("image".equals(data.getFileType())) {
            // Both views get a visibility in each branch, because a recycled row may have the
            // other one showing.
            content.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            Glide.with(itemView.getContext()).load(data.getFileUrl()).into(image);
        } else {
            image.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            content.setBackgroundResource(isUser ? R.color.chatui_im_bubble_user : R.color.chatui_im_bubble_service);
            content.setText(data.getContent());
        }
    }
}
