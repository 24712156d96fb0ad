/*
 * Supplies three pages, 家具制作, 电路玩法 and 新手攻略, each a FrushFragment given a fixed value under the
 * key "type" (6807, 6809 and 6827 in position order), created once on first request and then
 * returned from its field.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.survivalwartwobox.fragment.FrushFragment;

public class PagerSlidingTabSyadapter extends FragmentPagerAdapter {

    /**
     * The length of this array, three, is what getCount reports, so every index here needs a
     * matching case in getItem.
     */
    private final String[] titles = {"家具制作", "电路玩法", "新手攻略"};
    private FrushFragment furnitureFragment;
    private FrushFragment circuitFragment;
    private FrushFragment beginnerFragment;

    public PagerSlidingTabSyadapter(FragmentManager fm) {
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
                // The Bundle is built only on this first call; later calls for position 0 return
                // the cached fragment unchanged.
                if (furnitureFragment == null) {
                    Bundle frushdata = new Bundle();
                    frushdata.putInt("type", 6807);
                    furnitureFragment = new FrushFragment();
                    furnitureFragment.setArguments(frushdata);
                }
                return furnitureFragment;
            case 1:
                if (circuitFragment == null) {
                    Bundle frushdata = new Bundle();
                    frushdata.putInt("type", 6809);
                    circuitFragment = new FrushFragment();
                    circuitFragment.setArguments(frushdata);
                }
                return circuitFragment;
            case 2:
                if (beginnerFragment == null) {
                    Bundle frushdata = new Bundle();
                    frushdata.putInt("type", 6827);
                    beginnerFragment = new FrushFragment();
                    beginnerFragment.setArguments(frushdata);
                }
                return beginnerFragment;


        }
        // Any position outside 0 to 2 yields null.
        return null;
    }
}
