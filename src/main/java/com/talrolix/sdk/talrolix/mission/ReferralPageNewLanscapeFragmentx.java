package com.talrolix.sdk.talrolix.mission;

public class ReferralPageNewLanscapeFragmentx extends ReferralPageNewFragmentx{

    @Override
    public int getOrientation() {
        return 2;
    }
}
