/*
 * Extends the mission page callbacks with one handler that receives a clicked mission entry
 * directly.
 */
package com.talrolix.sdk.talrolix.mission.intf;

import com.talrolix.sdk.talrolix.mission.data.MissionData;

public interface IMissionPageFragmentLanscape extends IMissionPageFragment {
    void onLanscapeMissionItemClickListener(MissionData.MissioData missioData);
}
