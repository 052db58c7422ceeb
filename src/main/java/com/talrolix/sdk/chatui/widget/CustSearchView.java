/*
 * Wraps the cst_search_view layout into a search bar that reports to an optional ICustSearchView
 * listener. The constructor inflates the layout and looks up the text field and two buttons before
 * wiring their handlers, because the wiring needs those views. The keyboard's search key sends the
 * field text to goSearch. Cancel empties the field, drops focus and calls close, while the delete
 * button only empties the field.
 */
package com.talrolix.sdk.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolix.sdk.chatui.R;

public class CustSearchView extends LinearLayout {
	private EditText editTextContent;
	/**
	 * May stay null, since every callback checks it first, so the bar works without a listener.
	 */
	private ICustSearchView iCustSearchView;
	private TextView imgBtDeleteSearchContent,textViewSearchCancel;
	
	public CustSearchView(Context context) {
        this(context, null);
    }

    public CustSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CustSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.cst_search_view, this, true);
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        findViewByIds();
        initWidget();
    }

	private void initWidget() {
		textViewSearchCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				editTextContent.setText(null);
				editTextContent.clearFocus();
				if (iCustSearchView != null) {
					iCustSearchView.close();
				}
			}
		});

		editTextContent.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// Only the search key starts a search, with the raw text, which may be empty.
				if (actionId == EditorInfo.IME_ACTION_SEARCH && iCustSearchView != null) {
					iCustSearchView.goSearch(editTextContent.getText().toString());
				}
				// Returning true marks every editor action as handled, including actions other
				// than search, so none fall through to default handling.
				return true;
			}
		});
		
		imgBtDeleteSearchContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears the text without notifying the listener or dropping focus.
				editTextContent.setText(null);
			}
		});
	}

	private void findViewByIds() {
		editTextContent = findViewById(R.id.editText_search_content);
		textViewSearchCancel = findViewById(R.id.textView_search_cancel);
		imgBtDeleteSearchContent = findViewById(R.id.img_bt_delete_search_content);
	}
	
	public interface ICustSearchView{
		void goSearch(String searchContent);
		void close();
	}
	
	/**
	 * Can be set or replaced at any time, and passing null silences the callbacks.
	 */
	public void setiCustSearchView(ICustSearchView iCustSearchView) {
		this.iCustSearchView = iCustSearchView;
	}
}
