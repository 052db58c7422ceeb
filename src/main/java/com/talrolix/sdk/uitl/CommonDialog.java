/*
 * Builds a confirm dialog from a fixed layout whose content is set through chained setters before
 * it is shown. The setters only store fields. onCreate inflates the layout, applies the stored
 * values once through refreshView and wires the two buttons to the listener.
 */
package com.talrolix.sdk.uitl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrolix.sdk.R;

/**
 * Confirm dialog with an image, a title and a positive and a negative button; setSingle(true)
 * leaves only the positive button. Taps go to the OnClickBottomListener.
 */
public class CommonDialog extends Dialog {

    private ImageView imageIv;
    private TextView titleTv;
    private Button positiveBn;
    private Button negtiveBn;
    private View columnLineView;

    /**
     * -1 means no image, and refreshView then hides the ImageView.
     */
    private int imageResId = -1;
    private String title;
    private boolean isSingle = false;
    private OnClickBottomListener onClickBottomListener;

    public CommonDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android refuses window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_common_dialog);
        // Tapping outside the dialog does not dismiss it.
        setCanceledOnTouchOutside(false);
        imageIv = findViewById(R.id.common_dialog_image);
        titleTv = findViewById(R.id.common_dialog_title);
        positiveBn = findViewById(R.id.common_dialog_positive);
        negtiveBn = findViewById(R.id.common_dialog_negtive);
        columnLineView = findViewById(R.id.common_dialog_column_line);
        // refreshView runs only here, so setter calls made after the dialog is first created do
        // not change the views.
        refreshView();
        positiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does not dismiss the dialog; the listener has to do that, and with no
                // listener set the tap does nothing.
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                }
            }
        });
        negtiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onNegtiveClick();
                }
            }
        });
    }

    private void refreshView() {
        if (imageResId != -1) {
            imageIv.setImageResource(imageResId);
            imageIv.setVisibility(View.VISIBLE);
        } else {
            imageIv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        } else {
            titleTv.setVisibility(View.GONE);
        }
        // The divider between the buttons is hidden together with the negative button, so the
        // positive button stands alone.
        if (isSingle) {
            columnLineView.setVisibility(View.GONE);
            negtiveBn.setVisibility(View.GONE);
        } else {
            columnLineView.setVisibility(View.VISIBLE);
            negtiveBn.setVisibility(View.VISIBLE);
        }
    }

    public CommonDialog setImageResId(int imageResId) {
        this.imageResId = imageResId;
        return this;
    }

    /**
     * A String argument resolves to this overload rather than Dialog.setTitle(CharSequence); it
     * only stores the text for titleTv and returns this for chaining.
     */
    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setSingle(boolean single) {
        isSingle = single;
        return this;
    }

    public CommonDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public interface OnClickBottomListener {
        /**
         * The positive button was tapped
         */
        void onPositiveClick();

        /**
         * The negative button was tapped
         */
        void onNegtiveClick();
    }
}
