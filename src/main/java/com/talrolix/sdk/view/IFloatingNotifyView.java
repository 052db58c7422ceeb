/*
 * Floating notice interface: login and normal messages, each reporting back through an ITipShow
 * callback, plus removal of the views.
 */
package com.talrolix.sdk.view;

public interface IFloatingNotifyView {
    public void showLoginMessage(String msg, ITipShow callback);
    public void showNormalMessage(String msg, ITipShow callback);
    public void destroyViews();

    public interface ITipShow{
        void tipShowCallback();
    }

}
