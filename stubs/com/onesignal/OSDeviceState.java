// Stand-in for OneSignal's device state (returned by cx.n()); a() is getUserId.
package com.onesignal;

public class OSDeviceState {

    private final String userId;

    OSDeviceState(String userId) {
        this.userId = userId;
    }

    public String a() {
        return userId;
    }
}
