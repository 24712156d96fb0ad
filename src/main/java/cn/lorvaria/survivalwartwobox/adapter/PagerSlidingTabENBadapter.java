/*
 * Supplies a two-page pager of ResFragment instances titled 中文版 and 英文版, each created once on
 * first request and given its own typeid (31222 for position 0, 31224 for position 1) as its only
 * argument.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.survivalwartwobox.fragment.ResFragment;

public class PagerSlidingTabENBadapter extends FragmentPagerAdapter {

    private final String[] titles = {"中文版", "英文版"};
    private ResFragment chineseFragment;
    private ResFragment englishFragment;

    public PagerSlidingTabENBadapter(FragmentManager fm) {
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
                // Built lazily and cached in the field, so the pager gets the same instance if it
                // asks again for this position.
                if (chineseFragment == null) {
                    Bundle frushdata = new Bundle();
                    frushdata.putInt("typeid", 31222);
                    chineseFragment = new ResFragment();
                    chineseFragment.setArguments(frushdata);
                }
                return chineseFragment;
            case 1:
                if (englishFragment == null) {
                    Bundle frushdata = new Bundle();
                    frushdata.putInt("typeid", 31224);
                    englishFragment = new ResFragment();
                    englishFragment.setArguments(frushdata);
                }
                return englishFragment;

        }
        // Any position other than 0 or 1 returns null.
        return null;
    }
}
