/*
 * Shows three swipeable pages under a tab strip, with a search bar that only opens SearchPage.
 * onCreate finds the views and connects adapter, pager and tabs, then styles the tabs using
 * display metrics read in intview, then wires the clicks. Each search entry point picks a category
 * id from the current page index and passes it with the type "arcenumid". onResume and onPause
 * report page visits to two analytics libraries.
 */
package cn.lorvaria.survivalwartwobox;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.lorvaria.survivalwartwobox.adapter.PagerSlidingTabSyadapter;
import cn.lorvaria.survivalwartwobox.view.JazzyViewPager;
import cn.lorvaria.survivalwartwobox.view.PagerSlidingTabStrip;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class SYZLActivity extends BaseActivity {
	/**
	 * Filled in intview and used by setTabsValue to convert dp and sp to pixels, so intview must
	 * run first.
	 */
	private DisplayMetrics dm;
	private JazzyViewPager viewPaper;
	private PagerSlidingTabStrip tabs;
	private PagerSlidingTabSyadapter adapter;
	private ImageView ivBack;
	private EditText searched;
	private Button btn_search;
	private ImageView cancle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_threeline);
		intview();
		setTabsValue();
		initClick();
	}

	private void intview() {
		dm = this.getResources().getDisplayMetrics();
		viewPaper = (JazzyViewPager) this.findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) this.findViewById(R.id.tabs);
		ivBack = (ImageView) findViewById(R.id.btn_back);
		searched = (EditText) this.findViewById(R.id.searched);
		btn_search = (Button) this.findViewById(R.id.btn_search);
		cancle = (ImageView) this.findViewById(R.id.cancle);
		adapter = new PagerSlidingTabSyadapter(getSupportFragmentManager());
		// Uses the tablet transition animation when swiping between pages.
		viewPaper.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		viewPaper.setAdapter(adapter);
		tabs.setViewPager(viewPaper);
		// Keeps up to three pages on each side of the current one alive instead of rebuilding
		// them.
		viewPaper.setOffscreenPageLimit(3);

	}

	private void initClick() {
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searched.getWindowToken(), 0);
				finish();
			}
		});
		// Clearing also restores the hint text.
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searched.setText("");
				searched.setHint("请输入搜索关键字");
			}
		});
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(SYZLActivity.this, SearchPage.class);
				// Pages 0, 1 and 2 map to 6807, 6809 and 6827, the same ids as SYZL2Activity's
				// category buttons; any other index adds no typeid extra. Here typeid is an int
				// extra, not the string that SYZL2Activity sends.
				switch (viewPaper.getCurrentItem()) {
				case 0:
					it.putExtra("typeid", 6807);
					break;
				case 1:
					it.putExtra("typeid", 6809);
					break;
				case 2:
					it.putExtra("typeid", 6827);
					break;
				}
				it.putExtra("type", "arcenumid");
				startActivity(it);
			}
		});
		// Gaining focus opens the search page just as a tap does, with the same page-to-id
		// mapping.
		searched.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					searched.setFocusable(false);
					searched.setFocusableInTouchMode(true);
					Intent it = new Intent(SYZLActivity.this, SearchPage.class);
					// The same mapping as the search button; a change to the ids must be made in
					// all three listeners.
					switch (viewPaper.getCurrentItem()) {
					case 0:
						it.putExtra("typeid", 6807);
						break;
					case 1:
						it.putExtra("typeid", 6809);
						break;
					case 2:
						it.putExtra("typeid", 6827);
						break;
					}
					it.putExtra("type", "arcenumid");
					startActivity(it);
				}
			}
		});
		searched.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(SYZLActivity.this, SearchPage.class);
				switch (viewPaper.getCurrentItem()) {
				case 0:
					it.putExtra("typeid", 6807);
					break;
				case 1:
					it.putExtra("typeid", 6809);
					break;
				case 2:
					it.putExtra("typeid", 6827);
					break;

				}
				it.putExtra("type", "arcenumid");
				startActivity(it);
			}
		});
	}

	private void setTabsValue() {
		tabs.setShouldExpand(true); // 设置Tab是自动填充满屏幕的
		tabs.setDividerColor(Color.TRANSPARENT); // 设置Tab中间的分割线颜色
		tabs.setTextColor(Color.parseColor("#ffffffff"));
		// 0 dp converts to 0 px, so the underline is given zero height.
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 0, dm)); // 设置Tab底部线的高度
		// applyDimension returns pixels as a float and the cast truncates them; for example, 2 dp
		// at density 1.5 gives 3 px.
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, dm)); // 设置Tab
															// Indicator的高度
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm)); // 设置Tab标题文字的大小
		tabs.setIndicatorColor(Color.parseColor("#ff67AB5F")); // 设置Tab
																// Indicator的颜色
		tabs.setSelectedTextColor(Color.parseColor("#ff67AB5F")); // 设置选中Tab文字的颜色
		tabs.setTabBackground(0);
	}

	/**
	 * The end, pause and resume calls mirror onResume, so each visit is reported as one page
	 * session.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SYZLPage");
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SYZLPage");
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}
	
}
