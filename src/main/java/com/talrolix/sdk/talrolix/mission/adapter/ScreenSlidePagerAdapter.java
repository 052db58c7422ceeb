/*
 * Supplies a ViewPager with exactly one page: getCount is fixed at 1, so only fragments[0] and
 * titles[0] are ever requested. The title is the my-mission string, read once from resources in
 * the constructor. The fragments array must therefore hold at least one element.
 */
package com.talrolix.sdk.talrolix.mission.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.talrolix.sdk.R;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
    private String[] titles = new String[1];
    private Fragment[] fragments;

    public ScreenSlidePagerAdapter(Context context,@NonNull FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
        this.titles[0] = context.getResources().getString(com.talrolix.sdk.R.string.text_my_mission);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return 1;
    }
}
