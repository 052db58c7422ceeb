/*
 * Vertical layout that inflates a text view and an expand/collapse button, and cuts the text to
 * mMaxLine lines. The button is shown only when the text needs more lines than that. init reads
 * the text, colour and size from layout attributes, then waits for the first global layout in
 * which the text view has a nonzero width. It records that width in the static field and calls
 * setText, which until then only stores the content. The button's clicks call
 * toggleExpansionStatus, which switches between unlimited lines and mMaxLine.
 */
package com.talrolix.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolix.sdk.R;
import com.talrolix.sdk.uitl.CrzyLog;

public class ExpandableTextView extends LinearLayout {


    //是否已展开
    private boolean mIsExpansion;

    // 展示文字的最大行数
    private int mMaxLine = 1;

    // 展示完整文字
    private CharSequence mContent;

    // 展示文字的TextView
    private TextView mContentTextView;

    // 展开和收起的按钮
    private ImageButton mExpansionButton;

    /**
     * Static, so it is shared by all instances: once any instance has been laid out, setText on
     * the others goes ahead even before their own layout.
     */
    private static int width;

    public ExpandableTextView(Context context) {
        super(context);
        init(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attributeSet) {

        CrzyLog.d("ExpandableTextView", "init");
        setOrientation(LinearLayout.VERTICAL);
        //获取布局
        LayoutInflater.from(context).inflate(R.layout.view_expandable, this);

        // 展示文字的TextView
        mContentTextView = findViewById(R.id.tv_content);

        // 展开/收起按钮
        mExpansionButton = findViewById(R.id.v_expansion);

        // With a null attribute set, as from the one-argument constructor, the defaults apply:
        // black text, size 10 in the TextView's default unit, and null text.
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.ExpandableTextView);
        if(typedArray != null){
            int textColor = typedArray.getColor(R.styleable.ExpandableTextView_exp_TextColor, Color.BLACK);
            int textSize = typedArray.getInteger(R.styleable.ExpandableTextView_exp_TextSize, 10);
            String text = typedArray.getString(R.styleable.ExpandableTextView_exp_Text);
            mContent = text;
            mContentTextView.setTextColor(textColor);
            mContentTextView.setTextSize(textSize);
            mContentTextView.setText(text);
        }

        mContentTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                CrzyLog.d("ExpandableTextView", "onGlobalLayout 0");
                // Layout passes before the view has a width are skipped with the listener still
                // attached, so it keeps waiting for a real measurement.
                if(mContentTextView.getWidth() == 0)
                    return;
                // Below Jelly Bean the listener is never removed, so it runs on every later layout
                // and reapplies the content each time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mContentTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                CrzyLog.d("ExpandableTextView", "onGlobalLayout");

                CrzyLog.d("ExpandableTextView", "onGlobalLayout mContent = " + mContent);
                // Stored before setText is called, because setText returns early while this width
                // is zero.
                width = mContentTextView.getWidth();
                setText(mContent);
            }
        });

        mExpansionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExpansionStatus();
            }
        });
        mExpansionButton.setVisibility(GONE);
    }

    public void setMaxLine(int maxLine){
        mMaxLine = maxLine;
        // Reapplies the content so that truncation and the button match the new limit; content
        // that exceeds the limit is shown collapsed again.
        setText(mContent);
    }

    public void setText(CharSequence content) {
        mContent = content;
        CrzyLog.d("ExpandableTextView", "mContentTextView width = "+ mContentTextView.getWidth());
        // Until a width is recorded, only mContent is kept; the global layout callback applies it
        // later.
        if (width == 0)
            return;
        CrzyLog.d("ExpandableTextView", "mContent = "+mContent);

        // The line limit is lifted before the line count is read, so the count is the full one and
        // text that fits keeps all its lines.
        mContentTextView.setMaxLines(Integer.MAX_VALUE);
        mContentTextView.setText(mContent);
        CrzyLog.d("ExpandableTextView", "mContentTextView mContent = "+mContentTextView.getText());

        int lineCount = mContentTextView.getLineCount();
        CrzyLog.d("ExpandableTextView", "lineCount = "+lineCount);
        // Example: with mMaxLine 1 and content that wraps to 3 lines, the button is shown
        // unselected and the view is cut to 1 line; content of 1 line hides the button.
        if (lineCount > mMaxLine) {
            mExpansionButton.setVisibility(VISIBLE);
            mExpansionButton.setSelected(false);
            mContentTextView.setMaxLines(mMaxLine);
            mIsExpansion = false;
        }else {
            // The line limit stays unlimited here, and mIsExpansion keeps its previous value.
            mExpansionButton.setVisibility(GONE);
        }
    }

    public void toggleExpansionStatus() {
        mIsExpansion = !mIsExpansion;
        if (mIsExpansion) {
            // The selected state on the button marks the expanded state; collapsing restores the
            // mMaxLine limit set by setMaxLine.
            mExpansionButton.setSelected(true);
            mContentTextView.setMaxLines(Integer.MAX_VALUE);
        }else{
            mExpansionButton.setSelected(false);
            mContentTextView.setMaxLines(mMaxLine);
        }
    }

}
