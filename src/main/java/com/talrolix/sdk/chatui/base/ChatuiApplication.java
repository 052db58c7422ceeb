package com.talrolix.sdk.chatui.base;

import android.app.Application;

/**
 * Application base of the customer-service chat module; the SDK application extends it. It holds
 * no state, since its onCreate runs before the SDK application sets its own context.
 */
public class ChatuiApplication extends Application {
}
