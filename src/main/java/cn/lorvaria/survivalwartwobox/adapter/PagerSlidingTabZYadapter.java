/*
 * Supplies a two-page pager of ResFragment instances titled 材质 and 皮肤, with typeid 35250 at
 * position 0 and 35252 at position 1, each built once on first request and kept in its field for
 * later calls.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.survivalwartwobox.fragment.ResFragment;

public class PagerSlidingTabZYadapter extends FragmentPagerAdapter {

    /**
     * Also sets getCount to two; each index needs its own case in getItem.
     */
    private final String[] titles = {"材质", "皮肤"};
    private ResFragment materialSkinFragment;
    private ResFragment skinFragment;

    public PagerSlidingTabZYadapter(FragmentManager fm) {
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
                // Lazily created: the Bundle and fragment are made only when this position is
                // first requested.
                if (materialSkinFragment == null) {
                    Bundle frushdata = new Bundle();
                    frushdata.putInt("typeid", 35250);
                    materialSkinFragment = new ResFragment();
                    materialSkinFragment.setArguments(frushdata);
                }
                return materialSkinFragment;
            case 1:
                if (skinFragment == null) {
                    Bundle frushdata = new Bundle();
                    frushdata.putInt("typeid", 35252);
                    skinFragment = new ResFragment();
                    skinFragment.setArguments(frushdata);
                }
                return skinFragment;

        }
        // Positions other than 0 and 1 return null.
        return null;
    }
}
