/*
 * Supplies a four-tab pager of FrushFragmentSy instances, each given a fixed int under the key
 * "type" and cached in its field after the first request. The fields are declared in a different
 * order from the tabs, so the switch alone decides which fragment and value belong to each
 * position.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.survivalwartwobox.fragment.FrushFragmentSy;

public class PagerSlidingTabZladapter extends FragmentPagerAdapter {

    /**
     * Position order: index 0 is 合成攻略 with type 3825, index 1 is 新手攻略 with 3821, index 2 is 指令教程
     * with 3823, and index 3, the last title, gets 3827.
     */
    private final String[] titles = {"合成攻略", "新手攻略", "指令教程", "告诉攻略"};
    private FrushFragmentSy beginnerGuideFragment;
    private FrushFragmentSy craftingGuideFragment;
    private FrushFragmentSy tipGuideFragment;
    private FrushFragmentSy commandGuideFragment;

    public PagerSlidingTabZladapter(FragmentManager fm) {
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
        // The values do not rise with position (3825, 3821, 3823, 3827), so adding or reordering
        // tabs means moving whole cases together with their titles.
        switch (position) {
            case 0:
                if (craftingGuideFragment == null) {
                    Bundle frushdata = new Bundle();
                    frushdata.putInt("type", 3825);
                    craftingGuideFragment = new FrushFragmentSy();
                    craftingGuideFragment.setArguments(frushdata);
                }
                return craftingGuideFragment;
            case 1:
                if (beginnerGuideFragment == null) {
                    Bundle frushdata = new Bundle();
                    frushdata.putInt("type", 3821);
                    beginnerGuideFragment = new FrushFragmentSy();
                    beginnerGuideFragment.setArguments(frushdata);
                }
                return beginnerGuideFragment;
            case 2:
                if (commandGuideFragment == null) {
                    Bundle frushdata = new Bundle();
                    frushdata.putInt("type", 3823);
                    commandGuideFragment = new FrushFragmentSy();
                    commandGuideFragment.setArguments(frushdata);
                }
                return commandGuideFragment;
            case 3:
                if (tipGuideFragment == null) {
                    Bundle frushdata = new Bundle();
                    frushdata.putInt("type", 3827);
                    tipGuideFragment = new FrushFragmentSy();
                    tipGuideFragment.setArguments(frushdata);
                }
                return tipGuideFragment;

        }
        // Reached only for positions outside 0 to 3.
        return null;
    }
}
