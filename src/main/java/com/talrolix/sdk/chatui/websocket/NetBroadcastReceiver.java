package com.talrolix.sdk.chatui.websocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.talrolix.sdk.uitl.CrzyUtils;

/**
 * Turns connectivity broadcasts into NetConnectedListener calls.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {
    private NetConnectedListener netConnectedListener;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        final boolean isConnected = CrzyUtils.isNetworkConnected(context);
        // Posted, so the sticky broadcast delivered while registering reaches the listener set
        // just after registerReceiver.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (netConnectedListener != null) {
                    netConnectedListener.netConnect(isConnected);
                }
            }
        });
    }

    public void setNetConnectedListener(NetConnectedListener netConnectedListener) {
        this.netConnectedListener = netConnectedListener;
    }

    public interface NetConnectedListener {
        void netConnect(boolean isConnected);
    }
}
