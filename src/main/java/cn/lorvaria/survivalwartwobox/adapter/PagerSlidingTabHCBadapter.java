/*
 * Backs an eleven-tab pager of FrushFragment instances, one per title, where getItem maps each
 * position to a fixed int passed under the key "type". The titles array sets both the tab labels
 * and the page count, so getItem's cases must cover every index from 0 to 10 in the same order.
 * Fragments are created on first request and cached in per-tab fields. The fields are declared in
 * a different order from the tabs, so the switch, not the field list, decides which fragment sits
 * at which position.
 */
package cn.lorvaria.survivalwartwobox.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.survivalwartwobox.fragment.FrushFragment;

public class PagerSlidingTabHCBadapter extends FragmentPagerAdapter {

    /**
     * The index in this array is the page position; for example 红石合成 is index 3, which getItem
     * pairs with type 6644.
     */
    private final String[] titles = {"基本合成", "物品合成", "染料合成", "红石合成", "食物合成",
            "道具合成", "防具合成", "工具合成", "方块合成", "炼金合成", "其他合成"};
    /**
     * Each field holds the single fragment for one tab and stays null until getItem first asks for
     * that tab.
     */
    private FrushFragment alchemyCraftFragment;
    private FrushFragment redstoneCraftFragment;
    private FrushFragment foodCraftFragment;
    private FrushFragment propCraftFragment;
    private FrushFragment armorCraftFragment;
    private FrushFragment toolCraftFragment;
    private FrushFragment blockCraftFragment;
    private FrushFragment otherCraftFragment;
    private FrushFragment dyeCraftFragment;
    private FrushFragment basicCraftFragment;
    private FrushFragment itemCraftFragment;

    public PagerSlidingTabHCBadapter(FragmentManager fm) {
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
        // The type values are not in position order: positions 0 to 10 map to 5917, 5925, 5924,
        // 6644, 5922, 5921, 5920, 5919, 5918, 5926 and 5923, so moving a tab means moving its
        // whole case along with its title, not renumbering values.
        switch (position) {
            case 0:
                // Created once; later calls for position 0 return this cached fragment and build
                // no new Bundle.
                if (basicCraftFragment == null) {
                    Bundle frushdata = new Bundle();
                    // The key here is "type", while some other pager adapters pass "typeid"; the
                    // value reaches the fragment unchanged.
                    frushdata.putInt("type", 5917);
                    basicCraftFragment = new FrushFragment();
                    basicCraftFragment.setArguments(frushdata);
                }
                return basicCraftFragment;
            case 1:
                if (itemCraftFragment == null) {
                    Bundle frushdata = new Bundle();
                    frushdata.putInt("type", 5925);
                    itemCraftFragment = new FrushFragment();
                    itemCraftFragment.setArguments(frushdata);
                }
                return itemCraftFragment;
            case 2:
                if (dyeCraftFragment == null) {
                    Bundle frushdata = new Bundle();
                    frushdata.putInt("type", 5924);
                    dyeCraftFragment = new FrushFragment();
                    dyeCraftFragment.setArguments(frushdata);
                }
                return dyeCraftFragment;
            case 3:
                // Position 3 is the only tab whose value lies outside the 5917 to 5926 range the
                // other tabs use.
                if (redstoneCraftFragment == null) {
                    Bundle frushdata = new Bundle();
                    frushdata.putInt("type", 6644);
                    redstoneCraftFragment = new FrushFragment();
                    redstoneCraftFragment.setArguments(frushdata);
                }
                return redstoneCraftFragment;
            case 4:
                if (foodCraftFragment == null) {
                    Bundle frushdata = new Bundle();
                    frushdata.putInt("type", 5922);
                    foodCraftFragment = new FrushFragment();
                    foodCraftFragment.setArguments(frushdata);
                }
                return foodCraftFragment;
            case 5:
                if (propCraftFragment == null) {
                    Bundle frushdata = new Bundle();
                    frushdata.putInt("type", 5921);
                    propCraftFragment = new FrushFragment();
                    propCraftFragment.setArguments(frushdata);
                }
                return propCraftFragment;
            case 6:
                if (armorCraftFragment == null) {
                    Bundle frushdata = new Bundle();
                    frushdata.putInt("type", 5920);
                    armorCraftFragment = new FrushFragment();
                    armorCraftFragment.setArguments(frushdata);
                }
                return armorCraftFragment;
            case 7:
                if (toolCraftFragment == null) {
                    Bundle frushdata = new Bundle();
                    frushdata.putInt("type", 5919);
                    toolCraftFragment = new FrushFragment();
                    toolCraftFragment.setArguments(frushdata);
                }
                return toolCraftFragment;
            case 8:
                if (blockCraftFragment == null) {
                    Bundle frushdata = new Bundle();
                    frushdata.putInt("type", 5918);
                    blockCraftFragment = new FrushFragment();
                    blockCraftFragment.setArguments(frushdata);
                }
                return blockCraftFragment;
            case 9:
                if (alchemyCraftFragment == null) {
                    Bundle frushdata = new Bundle();
                    frushdata.putInt("type", 5926);
                    alchemyCraftFragment = new FrushFragment();
                    alchemyCraftFragment.setArguments(frushdata);
                }
                return alchemyCraftFragment;
            case 10:
                if (otherCraftFragment == null) {
                    Bundle frushdata = new Bundle();
                    frushdata.putInt("type", 5923);
                    otherCraftFragment = new FrushFragment();
                    otherCraftFragment.setArguments(frushdata);
                }
                return otherCraftFragment;
        }
        // Reached only for positions outside 0 to 10, since every valid case returns.
        return null;
    }
}
