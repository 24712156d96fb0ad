/*
 * Backs a five-tab pager of FrushFragment instances, titled 视频解说 through 知名解说, with getItem
 * mapping each position to an int passed under the key "type". Each fragment is built on its first
 * request and held in its own field, so later requests for the same position return that instance.
 * The titles array fixes both the labels and the page count of five.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.survivalwartwobox.fragment.FrushFragment;

public class PagerSlidingTabSpadapter extends FragmentPagerAdapter {

    /**
     * Index order matches the switch: position 4, 知名解说, receives type 30220.
     */
    private final String[] titles = {"视频解说", "动画专题", "多人实况", "作品展示", "知名解说"};
    private FrushFragment videoFragment;
    private FrushFragment animationFragment;
    private FrushFragment multiplayerFragment;
    private FrushFragment showcaseFragment;
    private FrushFragment commentaryFragment;

    public PagerSlidingTabSpadapter(FragmentManager fm) {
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
        // Positions 0 to 3 use the evenly spaced values 30152, 30154, 30156 and 30158, while
        // position 4 uses 30220, so a new tab's value cannot be derived from its position.
        switch (position) {
            case 0:
                // FragmentPagerAdapter calls getItem only when its FragmentManager has no fragment
                // for this position; the field cache covers any repeated call.
                if (videoFragment == null) {
                    Bundle frushdata = new Bundle();
                    frushdata.putInt("type", 30152);
                    videoFragment = new FrushFragment();
                    videoFragment.setArguments(frushdata);
                }
                return videoFragment;
            case 1:
                if (animationFragment == null) {
                    Bundle frushdata = new Bundle();
                    frushdata.putInt("type", 30154);
                    animationFragment = new FrushFragment();
                    animationFragment.setArguments(frushdata);
                }
                return animationFragment;
            case 2:
                if (multiplayerFragment == null) {
                    Bundle frushdata = new Bundle();
                    frushdata.putInt("type", 30156);
                    multiplayerFragment = new FrushFragment();
                    multiplayerFragment.setArguments(frushdata);
                }
                return multiplayerFragment;
            case 3:
                if (showcaseFragment == null) {
                    Bundle frushdata = new Bundle();
                    frushdata.putInt("type", 30158);
                    showcaseFragment = new FrushFragment();
                    showcaseFragment.setArguments(frushdata);
                }
                return showcaseFragment;
            case 4:
                if (commentaryFragment == null) {
                    Bundle frushdata = new Bundle();
                    frushdata.putInt("type", 30220);
                    commentaryFragment = new FrushFragment();
                    commentaryFragment.setArguments(frushdata);
                }
                return commentaryFragment;
        }
        // Returned only for positions outside 0 to 4.
        return null;
    }
}
