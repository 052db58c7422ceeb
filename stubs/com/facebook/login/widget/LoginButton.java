// Stand-in for the Facebook SDK's LoginButton: a button whose click starts a Facebook login
// through LoginManager from the activity it sits in.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.login.LoginManager;

import java.util.Collections;

public class LoginButton extends Button {

    public LoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected View.OnClickListener getNewLoginClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = getContext();
                while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (context instanceof Activity) {
                    // Logs in with no permissions, where the real button asks for the read
                    // permissions set on it.
                    LoginManager.getInstance().logIn((Activity) context, Collections.<String>emptyList());
                }
            }
        };
    }
}
