/*
 * Same referral page as ReferralPageNewFragmentx, but its adapter gets landscape orientation.
 */
package com.talrolix.sdk.talrolix.mission;

import android.content.res.Configuration;

public class ReferralPageNewLanscapeFragmentx extends ReferralPageNewFragmentx{

    @Override
    public int getOrientation() {
        return Configuration.ORIENTATION_LANDSCAPE;
    }
}
