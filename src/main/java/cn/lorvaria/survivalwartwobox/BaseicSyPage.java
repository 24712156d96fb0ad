/*
 * Hosts a tab strip above a swipeable pager whose pages come from PagerSlidingTabSyadapter, and a
 * back button that closes the screen. onCreate builds the adapter, initView attaches it to the
 * pager and binds the strip, initClick wires the back button, and setTabsValue styles the tabs
 * with the display metrics saved in initView. onResume and onPause report the page as
 * "BaseicSyPage" to MobclickAgent and StatService.
 */
package cn.lorvaria.survivalwartwobox;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import cn.lorvaria.survivalwartwobox.adapter.PagerSlidingTabSyadapter;
import cn.lorvaria.survivalwartwobox.view.JazzyViewPager;
import cn.lorvaria.survivalwartwobox.view.PagerSlidingTabStrip;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class BaseicSyPage extends BaseActivity {
	private DisplayMetrics dm;
	private PagerSlidingTabStrip tabs;
	private PagerSlidingTabSyadapter adapter;
	private JazzyViewPager viewPaper;
	private ImageView ivBack;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BaseicSyPage");
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BaseicSyPage");
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_hecheng);
		// Created ahead of initView, which passes it to the pager.
		adapter = new PagerSlidingTabSyadapter(getSupportFragmentManager());
		initView();
		initClick();
		// Needs initView to have run first, since it reads tabs and dm, which start out null.
		setTabsValue();
	}

	private void initView() {
		// setTabsValue converts its sizes with these metrics: 16 sp at a scaled density of 2.0
		// becomes 32 px, and the 0 dp indicator height stays 0 px everywhere.
		dm = getResources().getDisplayMetrics();
		viewPaper = (JazzyViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		ivBack = (ImageView) findViewById(R.id.btn_back);
		viewPaper.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		viewPaper.setAdapter(adapter);
		// The strip is bound after the pager already has its adapter.
		tabs.setViewPager(viewPaper);
		viewPaper.setCurrentItem(0);
		// Keeps up to 9 pages alive on each side of the current page, so they are not recreated
		// when swiped back to.
		viewPaper.setOffscreenPageLimit(9);
	}

	private void initClick() {
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 设置tabs的底线等属性值
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线颜色
		tabs.setDividerColor(Color.parseColor("#ffffff"));
		// tab的文字颜色
		tabs.setTextColor(Color.WHITE);
		// 设置Tab底部线的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab文字的颜色
		tabs.setTextColor(Color.parseColor("#ffffffff"));
		// 设置选中的颜色
		tabs.setSelectedTextColor(Color.parseColor("#ffffffff"));
		// 设置Tab背景
		tabs.setTabBackground(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
