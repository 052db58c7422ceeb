/*
 * Logs each received intent and, when the intent has extras, reads the string stored under
 * referrer; an intent without extras is only logged.
 */
package com.talrolix.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talrolix.sdk.uitl.CrzyLog;

public class PlayCampaignReceiver extends BroadcastReceiver {

    private static final String LOGTAG = "PlayCampaignReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        CrzyLog.i(LOGTAG, "onReceive intent=" + intent);

        Bundle bundlefromIntent = intent.getExtras();
        if(null != bundlefromIntent){
            String referrer = bundlefromIntent.getString("referrer");
        }

    }
}
