/*
 * Hosts a two-page resource browser: a JazzyViewPager filled by PagerSlidingTabResAdapter, with
 * two text tabs above it. Tapping a tab moves the pager. A page-change listener swaps the tab
 * backgrounds so they follow the selected page, using currentIndex to remember the page being
 * left. The detail button opens NewsDetailActivity, and the back image finishes the activity.
 */
package cn.lorvaria.survivalwartwobox;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.adapter.PagerSlidingTabResAdapter;
import cn.lorvaria.survivalwartwobox.util.MessageHandler;
import cn.lorvaria.survivalwartwobox.view.JazzyViewPager;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class ResManagePage extends BaseActivity {

    public static final int FILE_RESULT_CODE = 106;

    private EditText edit;

    private Button btnsearch;

    private PagerSlidingTabResAdapter adapter;

    private MessageHandler messageHandler;

    private JazzyViewPager viewPaper;

    private TextView tvMap, tvJianzhu;

    private Button shuoming;

    private ImageView ivBack;

    private boolean iscai = true;

    /**
     * Index of the previously selected page. It starts at 0 to match the pager's first item, and
     * onPageSelected reads it before overwriting it.
     */
    private int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.res_manage_page);
        messageHandler = new MessageHandler(Looper.getMainLooper());
        // Pages are fragments held by the support fragment manager. The adapter must exist before
        // initView hands it to the pager.
        adapter = new PagerSlidingTabResAdapter(getSupportFragmentManager());

        initView();
        initClick();
    }

    private void initView() {
        viewPaper = (JazzyViewPager) findViewById(R.id.pager);
        shuoming = (Button) findViewById(R.id.btn_detail);
        ivBack = (ImageView) findViewById(R.id.btn_back_newsraiders);
        tvMap = (TextView) findViewById(R.id.tv_res_map);
        tvJianzhu = (TextView) findViewById(R.id.tv_res_jianzhu);

        viewPaper.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);

        viewPaper.setAdapter(adapter);

        viewPaper.setCurrentItem(0);

        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // rebuild either page.
        viewPaper.setOffscreenPageLimit(2);

        // Only the first tab gets white text, matching the start page set just above.
        tvMap.setTextColor(Color.WHITE);

        edit = (EditText) findViewById(R.id.et_search);
        btnsearch = (Button) findViewById(R.id.btn_search);

    }

    private void initClick() {
        shuoming.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ResManagePage.this,
                        NewsDetailActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen reads its article from the aid extra, which here is a fixed
                // string and not taken from the pager.
                bundle.putString("aid", "1156017");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Changing the item fires onPageSelected below, which updates the tab backgrounds.
                // The click itself changes no background.
                viewPaper.setCurrentItem(0);

            }
        });

        tvJianzhu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPaper.setCurrentItem(1);

            }
        });

        viewPaper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // The newly selected tab gets zy_bg and the tab being left gets zy_bg_press. For
            // example, with currentIndex 1, selecting page 0 sets tvJianzhu to zy_bg_press and
            // tvMap to zy_bg, then stores 0.
            @Override
            public void onPageSelected(int position) {

                switch (position) {
                    case 0:
                        if (1 == currentIndex) {
                            tvJianzhu
                                    .setBackgroundResource(R.drawable.zy_bg_press);
                        }
                        tvMap.setBackgroundResource(R.drawable.zy_bg);
                        break;
                    case 1:
                        if (currentIndex == 0) {
                            tvMap.setBackgroundResource(R.drawable.zy_bg_press);
                        }
                        tvJianzhu.setBackgroundResource(R.drawable.zy_bg);
                        break;
                }
                currentIndex = position;

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        // The page end is recorded before the pause calls, mirroring onResume, so each onPageStart
        // has a matching onPageEnd.
        super.onPause();
        MobclickAgent.onPageEnd("ResManagePage");
        MobclickAgent.onPause(this);
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ResManagePage");
        MobclickAgent.onResume(this);
        StatService.onResume(this);
    }
}
