/*
 * Hosts a tabbed pager. PagerSlidingTabENBadapter supplies the pages through the child fragment
 * manager, JazzyViewPager shows them with the Tablet transition, and PagerSlidingTabStrip is bound
 * to the pager and then styled in setTabsValue. The adapter must exist before initView runs,
 * because initView sets it on the pager before binding the tabs. setTabsValue also relies on the
 * display metrics that initView stores.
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
import cn.lorvaria.survivalwartwobox.adapter.PagerSlidingTabENBadapter;
import cn.lorvaria.survivalwartwobox.view.JazzyViewPager;
import cn.lorvaria.survivalwartwobox.view.PagerSlidingTabStrip;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

/**
 * 资源管理
 */
public class ResManageFragment extends Fragment {
	public int pageNo = 1;
	private JazzyViewPager viewPaper;
	private PagerSlidingTabStrip tabs;
	private PagerSlidingTabENBadapter adapter;
	private DisplayMetrics dm;
	private View raidersView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		raidersView = inflater.inflate(R.layout.resmanage_list, container, false);
		// The child fragment manager ties the page fragments to this fragment's lifecycle.
		adapter = new PagerSlidingTabENBadapter(getChildFragmentManager());
		initView();
		setTabsValue();
		return raidersView;
	}

	private void initView() {
		dm = getResources().getDisplayMetrics();
		viewPaper = (JazzyViewPager) raidersView.findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) raidersView.findViewById(R.id.tabs);
		viewPaper.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		viewPaper.setAdapter(adapter);
		tabs.setViewPager(viewPaper);
		// Keeps two pages on each side of the current one alive.
		viewPaper.setOffscreenPageLimit(2);
	}

	/**
	 * 设置头部值
	 */
	private void setTabsValue() {
		tabs.setShouldExpand(true);
		tabs.setDividerColor(Color.parseColor("#4dc12d"));
		tabs.setTextColor(0xffcececc);
		// 0 dip converts to 0 px at any density, so no underline is drawn.
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		// 16 sp converted to pixels; e.g. a scaledDensity of 2.0 gives 32.
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		tabs.setIndicatorColor(Color.parseColor("#ff37EE05"));
		// Replaces the 0 height set above; 3 is passed as is, with no dip conversion.
		tabs.setIndicatorHeight(3);
		tabs.setSelectedTextColor(Color.parseColor("#ff37EE05"));
		tabs.setTabBackground(0);
	}

	/**
	 * Analytics page end is reported after the superclass pause, matching the start reported in
	 * onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ResManageFragment");
		StatService.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ResManageFragment");
		StatService.onResume(getActivity());
	}

}
