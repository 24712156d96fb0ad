/*
 * Hosts a strip of tabs over a swipeable pager whose pages come from PagerSlidingTabZYadapter. The
 * adapter is built on the child fragment manager, so its page fragments live inside this fragment.
 * onCreateView creates the adapter before initView hands it to the pager and links the strip to
 * the pager. setTabsValue then styles the strip, using display metrics that initView has already
 * read.
 */
package cn.lorvaria.survivalwartwobox.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.adapter.PagerSlidingTabZYadapter;
import cn.lorvaria.survivalwartwobox.view.JazzyViewPager;
import cn.lorvaria.survivalwartwobox.view.PagerSlidingTabStrip;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class ResManageFragmentZY extends Fragment {
    private View raidersView;
    private PagerSlidingTabZYadapter adapter;
    private PagerSlidingTabStrip tabs;
    private JazzyViewPager viewPaper;

    private DisplayMetrics dm;

    public int pageNo = 1;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        raidersView = inflater.inflate(R.layout.resmanage_list, container,
                false);

        adapter = new PagerSlidingTabZYadapter(getChildFragmentManager());
        initView();
        setTabsValue();
        return raidersView;
    }

    private void initView() {
        // Read here because setTabsValue needs these metrics for its dp and sp conversions.
        dm = getResources().getDisplayMetrics();
        viewPaper = (JazzyViewPager) raidersView.findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) raidersView.findViewById(R.id.tabs);
        viewPaper.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
        viewPaper.setAdapter(adapter);
        tabs.setViewPager(viewPaper);

        // Keeps two pages on each side of the current one alive while swiping.
        viewPaper.setOffscreenPageLimit(2);
    }

    private void setTabsValue() {
        tabs.setShouldExpand(true);
        tabs.setDividerColor(Color.parseColor("#4dc12d"));
        tabs.setTextColor(0xffcececc);
        // Converting 0 dp gives 0 px at any density, so no underline is drawn.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0, dm));
        // 16 sp is converted using the display's font scale; for example, a scaled density of 2.0
        // gives 32 px.
        tabs.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16, dm));
        tabs.setIndicatorColor(Color.parseColor("#ff37EE05"));
        // This later call replaces the zero indicator height set above with 3, passed as is
        // without dp conversion.
        tabs.setIndicatorHeight(3);
        tabs.setSelectedTextColor(Color.parseColor("#ff37EE05"));
        tabs.setTabBackground(0);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ResManageFragment");
        StatService.onPause(getActivity());
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ResManageFragment");
        StatService.onResume(getActivity());
    }
}
