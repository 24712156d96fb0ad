/*
 * Hosts a tab strip over a pager filled by PagerSlidingTabVideoAdapter, with a back arrow and two
 * search entry points. The adapter is built before initView because initView sets it on the pager
 * and binds the strip to that pager. setTabsValue then styles the strip using the metrics that
 * initView reads. Both search entries open SearchPage with the fixed typeid 30493, whichever tab
 * is showing.
 */
package cn.lorvaria.survivalwartwobox;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.adapter.PagerSlidingTabVideoAdapter;
import cn.lorvaria.survivalwartwobox.view.JazzyViewPager;
import cn.lorvaria.survivalwartwobox.view.PagerSlidingTabStrip;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

/***
 * 视频
 *
 */
public class VideoSlidePage extends BaseActivity {
    private PagerSlidingTabStrip tabs;
    private JazzyViewPager viewPaper;
    private DisplayMetrics dm;
    private ImageView btn_back;
    private Button btn_search;
    private TextView searched;
    private PagerSlidingTabVideoAdapter adapter;

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("VideoSlidePage");
        MobclickAgent.onPause(this);
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("VideoSlidePage");
        MobclickAgent.onResume(this);
        StatService.onResume(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_slide);
        adapter = new PagerSlidingTabVideoAdapter(getSupportFragmentManager());
        initView();
        setTabsValue();
    }

    private void initView() {
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_search = (Button) findViewById(R.id.btn_search);
        searched = (TextView) findViewById(R.id.searched);
        dm = getResources().getDisplayMetrics();
        viewPaper = (JazzyViewPager) findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPaper.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
        viewPaper.setAdapter(adapter);
        tabs.setViewPager(viewPaper);
        // Keeps up to two pages on each side of the visible one alive.
        viewPaper.setOffscreenPageLimit(2);
        btn_back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoSlidePage.this, SearchPage.class);
                // Sends the same extras as the text field below: typeid 30493, and type set to the
                // literal string typeid.
                intent.putExtra("typeid", 30493);
                intent.putExtra("type", "typeid");
                startActivity(intent);
            }
        });
        searched.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoSlidePage.this, SearchPage.class);
                intent.putExtra("typeid", 30493);
                intent.putExtra("type", "typeid");
                startActivity(intent);
            }
        });
    }

    private void setTabsValue() {
        tabs.setShouldExpand(true);
        tabs.setDividerColor(Color.parseColor("#4dc12d"));
        tabs.setTextColor(0xffcececc);
        // The underline and the first indicator height are 0 dp, which converts to 0 px at any
        // density.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
        // 16 sp is converted to pixels through dm; where the scaled density is 2.0 it becomes 32
        // px.
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        tabs.setIndicatorColor(Color.parseColor("#ff37EE05"));
        // This later call sets the indicator height to 3 as a raw value, not passed through
        // applyDimension, and replaces the 0 set above.
        tabs.setIndicatorHeight(3);
        tabs.setSelectedTextColor(Color.parseColor("#ff37EE05"));
        tabs.setTabBackground(0);
    }
}
