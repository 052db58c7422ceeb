/*
 * Describes one message button: its action and type numbers, its label, an isRight flag and two
 * optional callbacks, one taking no arguments and one receiving a Context and a launch-parameter
 * string.
 */
package com.talrolix.sdk.talrolix.acemsg.data;

import android.content.Context;

public class CubeMsgButton {
    public static final int BUTTON_TYPE_POSITIVE = 1;
    public static final int BUTTON_TYPE_NEGATIVE = 2;
    public static final int BUTTON_TYPE_NEUTRAL = 3;

    public interface ButtonClickListener {
        void onButtonClick();
    }
    public interface ButtonClickLauncherDetailListener {
        void onButtonClick(Context context, String launchParameters);
    }

    public int actionType;
    public int buttonType;
    public String buttonText;
    public CubeMsgButton.ButtonClickListener buttonClickListener;
    public ButtonClickLauncherDetailListener buttonLauncherClickListener;
    public boolean isRight;
}
