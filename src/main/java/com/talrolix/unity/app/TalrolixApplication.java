/*
 * Application class that adds MultiDex installation to the base class's context attachment.
 */
package com.talrolix.unity.app;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.talrolix.sdk.TalroLixApplication;

public class TalrolixApplication extends TalroLixApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called after super, which sets the base context it needs.
        MultiDex.install(this);
    }
}
