/*
 * Supplies two pages, 地图包 and 建筑物, backed by two different fragment classes, ResManageFragment and
 * ResManageFragmentZY. Each is created on first request, given a typeid (30610 and 30612), and
 * cached so the same instance is returned later.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.survivalwartwobox.fragment.ResManageFragment;
import cn.lorvaria.survivalwartwobox.fragment.ResManageFragmentZY;

public class PagerSlidingTabResAdapter extends FragmentPagerAdapter {

    private final String[] titles = {"地图包", "建筑物"};
    private ResManageFragment mapFragment;
    private ResManageFragmentZY buildingFragment;

    public PagerSlidingTabResAdapter(FragmentManager fm) {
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
                if (mapFragment == null) {
                    // Arguments are attached right after construction, before the pager adds the
                    // fragment, because setArguments is not allowed once a fragment is added and
                    // its state saved.
                    mapFragment = new ResManageFragment();
                    Bundle mineArgs = new Bundle();
                    mineArgs.putInt("typeid", 30610);
                    mapFragment.setArguments(mineArgs);
                }
                return mapFragment;
            case 1:
                if (buildingFragment == null) {
                    buildingFragment = new ResManageFragmentZY();
                    Bundle mineArgs = new Bundle();
                    mineArgs.putInt("typeid", 30612);
                    buildingFragment.setArguments(mineArgs);
                }
                return buildingFragment;

        }
        // Null for any position but 0 or 1.
        return null;
    }
}
