/*
 * Declares control of an on-screen menu button: attach or detach, show or hide, red-spot badges,
 * orientation, and activity pause and resume.
 */
package com.talrolix.sdk;

import java.util.List;

public interface ISystemOverlayMenu {
    void setOrientation(int orientation);

    void refreshButton();

    void onActivityPause();

    void onActivityResume();

    void detachMenu();

    void attachMenu();

    void setRedSpotNotice(boolean badgeDisplayable,List<Boolean> listenSets);

    void hideMenuButton();

    void showMenuButton();
}
