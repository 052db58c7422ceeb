/*
 * Facebook LoginButton subclass that starts its login flow from code by calling the button's own
 * login click listener with a throwaway View.
 */
package com.talrolix.sdk.facebook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.login.widget.LoginButton;

public class FacebookLogin extends LoginButton {

    private Context context;

    public FacebookLogin(Context context) {
        this(context, null);
    }

    public FacebookLogin(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FacebookLogin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Runs the same path as a tap on the button, without the button being shown.
     */
    public void facebookLogin() {
        OnClickListener listener = getNewLoginClickListener();
        listener.onClick(new View(context));
    }
}
