/*
 * Supplies four pages to a pager, each a ThreeLineFragment told what to show by an int under the
 * key "typeid". The titles array gives both the tab labels and the page count, so adding a page
 * means extending the array and adding a matching case in getItem. Each fragment is built once and
 * kept in a field, so repeated getItem calls for a position return the same instance.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.survivalwartwobox.fragment.ThreeLineFragment;

public class PagerSliderTabThreeLineAdapter extends FragmentPagerAdapter {

    /**
     * Index order here must match the case order in getItem: position 0 is titled 资源 and receives
     * typeid 39102, position 3 is 植物 with 39108.
     */
    private final String[] titles = {"资源", "物料", "工具", "植物"};
    private ThreeLineFragment resFragment;
    private ThreeLineFragment materialFragment;
    private ThreeLineFragment toolFragment;
    private ThreeLineFragment plantFragment;

    public PagerSliderTabThreeLineAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Throws ArrayIndexOutOfBoundsException for any position outside 0 to 3.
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
                // FragmentPagerAdapter calls getItem only when its FragmentManager holds no
                // fragment for the position yet; the cached field makes any further call return
                // the fragment already built.
                if (resFragment == null) {
                    Bundle dictdata = new Bundle();
                    dictdata.putInt("typeid", 39102);
                    resFragment = new ThreeLineFragment();
                    resFragment.setArguments(dictdata);
                }
                return resFragment;
            case 1:
                if (materialFragment == null) {
                    Bundle dictdata = new Bundle();
                    dictdata.putInt("typeid", 39104);
                    materialFragment = new ThreeLineFragment();
                    materialFragment.setArguments(dictdata);
                }
                return materialFragment;
            case 2:
                if (toolFragment == null) {
                    Bundle dictdata = new Bundle();
                    dictdata.putInt("typeid", 39106);
                    toolFragment = new ThreeLineFragment();
                    toolFragment.setArguments(dictdata);
                }
                return toolFragment;
            case 3:
                if (plantFragment == null) {
                    Bundle dictdata = new Bundle();
                    dictdata.putInt("typeid", 39108);
                    plantFragment = new ThreeLineFragment();
                    plantFragment.setArguments(dictdata);
                }
                return plantFragment;

        }
        // Positions outside 0 to 3 yield null.
        return null;
    }
}
