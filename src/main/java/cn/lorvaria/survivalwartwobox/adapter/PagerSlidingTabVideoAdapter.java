/*
 * Supplies a two-page pager of VideoFragment instances titled 玩家解说 and 生存实况, passing typeid 36176
 * to position 0 and 36178 to position 1, each created on first request and cached in its field so
 * repeated getItem calls return the same one.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.survivalwartwobox.fragment.VideoFragment;

public class PagerSlidingTabVideoAdapter extends FragmentPagerAdapter {

    private final String[] titles = {"玩家解说", "生存实况"};
    private VideoFragment playerFragment;
    private VideoFragment survivalFragment;

    public PagerSlidingTabVideoAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                if (playerFragment == null) {
                    Bundle frushdata = new Bundle();
                    // VideoFragment gets its value under "typeid", not the "type" key used by the
                    // FrushFragment adapters.
                    frushdata.putInt("typeid", 36176);
                    playerFragment = new VideoFragment();
                    playerFragment.setArguments(frushdata);
                }
                return playerFragment;
            case 1:
                if (survivalFragment == null) {
                    Bundle frushdata = new Bundle();
                    frushdata.putInt("typeid", 36178);
                    survivalFragment = new VideoFragment();
                    survivalFragment.setArguments(frushdata);
                }
                return survivalFragment;

        }
        // Null for positions other than 0 and 1.
        return null;
    }
}
