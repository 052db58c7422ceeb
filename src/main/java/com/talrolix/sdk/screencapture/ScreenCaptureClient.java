package com.talrolix.sdk.screencapture;

import android.content.Context;
import android.content.Intent;

import com.talrolix.sdk.uitl.CrzyLog;

/**
 * Keeps the screen capture grant the user gave through the MediaProjection request (request code
 * 18), until the SDK is destroyed. Also declares the listener the screenshot flow reports through.
 */
public class ScreenCaptureClient {

    private static final String TAG = "ScreenCaptureClient";

    // The MediaProjection grant
    private Intent projectionData;

    public ScreenCaptureClient(Context context, Intent projectionData) {
        this.projectionData = projectionData;
        CrzyLog.d(TAG, "screen capture granted");
    }

    public void onDestroy() {
        // The grant is dropped at SDK teardown; nothing here keeps it afterwards.
        projectionData = null;
    }

    public interface OnCaptureListener {

        void preStartCap();

        void onStartCap();

        /**
         * Returns whether the listener took the image at imagePath; it calls back on the callback
         * once it is done with it.
         */
        boolean onFinishCap(boolean isSuccess, String imagePath, CaptureListenerCallback captureListenerCallback);

        /**
         * Called by the listener once it is done with the image at imagePath.
         */
        interface CaptureListenerCallback {
            void onCapSuccess();
        }
    }
}
