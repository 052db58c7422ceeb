/*
 * Builds a title bar row from the cst_action_bar_title_view layout, and tapping it closes the
 * current screen. Every constructor leads to the five-argument one. That constructor inflates the
 * layout into this view, looks up the title TextView, wires the click handler and sets visibility
 * by type, in that order. A tap calls disposeImservice when the context is an IMNewActivity, and
 * otherwise finishes the context as an Activity.
 */
package com.talrolix.sdk.chatui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolix.sdk.chatui.R;
import com.talrolix.sdk.chatui.ui.activity.IMNewActivity;

public class CustActionBarTitleView extends LinearLayout{
	public static final int TYPE_IM=0;
	public static final int TYPE_HISTORY=1;
	private TextView actionBarTitleView;
	/**
	 * Read only in initWidget to choose the title's visibility, so changing it after construction
	 * has no effect.
	 */
	private int type=TYPE_IM;
	private IMNewActivity imNewActivity;
	private Context context;

	public CustActionBarTitleView(Context context) {
        this(TYPE_IM, context, null);
    }
    
	public CustActionBarTitleView(int type,Context context) {
        this(type,context, null);
    }

	public CustActionBarTitleView(int type,Context context, AttributeSet attrs) {
        this(type,context, attrs, -1);
    }
    
    public CustActionBarTitleView(int typeTemp,Context context, AttributeSet attrs, int defStyleAttr) {
        this(typeTemp,null, context, attrs, -1);
    }
    
	public CustActionBarTitleView(int typeTemp,String title,Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if(context instanceof IMNewActivity){
			imNewActivity = (IMNewActivity) context;
		}
		type=typeTemp;
		// Inflation must come before findViewByIds, or the title lookup returns null and the later
		// setText calls fail.
		LayoutInflater.from(context).inflate(R.layout.cst_action_bar_title_view, this, true);
		setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.context = context;
		findViewByIds();
		initWidget();
		if (title!= null) {
			actionBarTitleView.setText(title);
		}
	}

	private void initWidget() {
		this.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				if(context != null){
					// This test is false only when the constructor saw a context that was not an
					// IMNewActivity and left the field null.
					if(imNewActivity instanceof IMNewActivity){
						imNewActivity.disposeImservice();
					}else{
						((Activity)context).finish();
					}
				}
			}
		});
		if(type==TYPE_HISTORY){
			// INVISIBLE hides the text but keeps its space in the row.
			actionBarTitleView.setVisibility(View.INVISIBLE);
		}else{
			actionBarTitleView.setVisibility(View.VISIBLE);
		}
	}
	
	private void findViewByIds() {
		actionBarTitleView = findViewById(R.id.action_bar_title_view);
	}
	
	public void updateActionBarTitle(String title) {
		// Empty, null or the literal text "null" leave the current title. A title "42" shows the
		// customer-service string, a hyphen, then 42.
		if (!TextUtils.isEmpty(title) && !title.equals("null")) {
			actionBarTitleView.setText(getResources().getString(R.string.chat_ui_customer_service)+"-"+title);
		}
	}

}
