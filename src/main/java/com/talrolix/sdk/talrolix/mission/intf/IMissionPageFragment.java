/*
 * Callbacks a mission list page exposes: per-row actions keyed by list position, a list refresh,
 * and access to an ICubeFragment.
 */
package com.talrolix.sdk.talrolix.mission.intf;

import com.talrolix.sdk.talrolix.mission.ICubeFragment;

public interface IMissionPageFragment {
    void clickUpdate(int position);

    void clickFollow(int position);

    void clickPostPhoto(final int position);

    void toComment(final int position);

    void refreshList();

    ICubeFragment getICubeFragment();

}
