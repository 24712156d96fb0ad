/*
 * Hosts a tab strip bound to a pager whose pages come from PagerSliderTabThreeLineAdapter. The
 * search box, search button and back arrow act as navigation. Every search entry opens SearchPage
 * with a typeid chosen from the pager's current index, so the search scope follows the visible
 * tab. The cancel icon only resets the box, and analytics page timing is paired across onResume
 * and onPause under one page name.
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

import cn.lorvaria.survivalwartwobox.adapter.PagerSliderTabThreeLineAdapter;
import cn.lorvaria.survivalwartwobox.view.JazzyViewPager;
import cn.lorvaria.survivalwartwobox.view.PagerSlidingTabStrip;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class ThreeLineActivity extends BaseActivity {
    private ImageView ivBack;
    private DisplayMetrics dm;
    private PagerSlidingTabStrip tabs;
    private JazzyViewPager viewPaper;
    private PagerSliderTabThreeLineAdapter adapter;
    private EditText searched;
    private Button btn_search;
    private ImageView cancle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_threeline);
        // Order matters: intview fills dm and the tabs field, and setTabsValue reads both to
        // convert sizes and style the strip.
        intview();
        setTabsValue();
        initClick();
    }

    private void intview() {
        dm = getResources().getDisplayMetrics();
        viewPaper = (JazzyViewPager) findViewById(R.id.pager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        ivBack = (ImageView) findViewById(R.id.btn_back);
        searched = (EditText) findViewById(R.id.searched);
        btn_search = (Button) findViewById(R.id.btn_search);
        cancle = (ImageView) findViewById(R.id.cancle);
        adapter = new PagerSliderTabThreeLineAdapter(getSupportFragmentManager());
        viewPaper.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
        viewPaper.setAdapter(adapter);
        tabs.setViewPager(viewPaper);
        // Keeps up to three pages on each side of the visible one alive, so the four indices the
        // search switch maps can all stay built at once.
        viewPaper.setOffscreenPageLimit(3);
    }

    private void initClick() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides any soft keyboard the search field opened, using the field's window token,
                // before the activity closes.
                inputMethodManager.hideSoftInputFromWindow(searched.getWindowToken(), 0);
                ThreeLineActivity.this.finish();
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empties the typed text and puts the prompt hint back so the cleared box shows it
                // again.
                searched.setText("");
                searched.setHint("请输入搜索关键字");

            }
        });
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ThreeLineActivity.this, SearchPage.class);
                // Maps the visible page index to a search typeid: 0 gives 39102, 1 gives 39104, 2
                // gives 39106 and 3 gives 39108. Any other index adds no typeid extra. For
                // example, on the second tab the search is scoped to 39104.
                switch (viewPaper.getCurrentItem()) {
                    case 0:
                        intent.putExtra("typeid", 39102);
                        break;
                    case 1:
                        intent.putExtra("typeid", 39104);
                        break;
                    case 2:
                        intent.putExtra("typeid", 39106);
                        break;
                    case 3:
                        intent.putExtra("typeid", 39108);
                        break;
                }
                // The type extra is the literal string typeid and no_key_word is 1. The focus and
                // click handlers below send the same three extras.
                intent.putExtra("type", "typeid");
                intent.putExtra("no_key_word", 1);
                startActivity(intent);
            }
        });
        searched.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus launches the search page; losing focus does nothing.
                if (hasFocus) {
                    // Making the field unfocusable drops its focus, and
                    // setFocusableInTouchMode(true) makes it focusable again. The next touch can
                    // then regain focus and fire this listener once more, instead of the field
                    // staying focused.
                    searched.setFocusable(false);
                    searched.setFocusableInTouchMode(true);
                    Intent intent = new Intent(ThreeLineActivity.this, SearchPage.class);
                    switch (viewPaper.getCurrentItem()) {

                        case 0:
                            intent.putExtra("typeid", 39102);
                            break;
                        case 1:
                            intent.putExtra("typeid", 39104);
                            break;
                        case 2:
                            intent.putExtra("typeid", 39106);
                            break;
                        case 3:
                            intent.putExtra("typeid", 39108);
                            break;
                    }
                    intent.putExtra("no_key_word", 1);
                    intent.putExtra("type", "typeid");
                    startActivity(intent);

                }
            }
        });
        // A tap on the field opens SearchPage too, with the same per-tab extras as the search
        // button.
        searched.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ThreeLineActivity.this, SearchPage.class);
                switch (viewPaper.getCurrentItem()) {

                    case 0:
                        intent.putExtra("typeid", 39102);
                        break;
                    case 1:
                        intent.putExtra("typeid", 39104);
                        break;
                    case 2:
                        intent.putExtra("typeid", 39106);
                        break;
                    case 3:
                        intent.putExtra("typeid", 39108);
                        break;
                }
                intent.putExtra("no_key_word", 1);
                intent.putExtra("type", "typeid");
                startActivity(intent);
            }
        });
    }

    private void setTabsValue() {
        // Expanded tabs share the strip width. The sizes below go through
        // TypedValue.applyDimension with dm. On a density of 2.0, the 2 dp indicator becomes 4 px
        // and the 0 dp underline stays 0 px. At a scaled density of 2.0, the 16 sp text becomes 32
        // px.
        tabs.setShouldExpand(true);
        tabs.setDividerColor(Color.TRANSPARENT);
        tabs.setTextColor(Color.parseColor("#ffffffff"));
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        // The indicator and the selected tab text share one green, which sets the active tab apart
        // from the white labels.
        tabs.setIndicatorColor(Color.parseColor("#ff67AB5F"));
        tabs.setSelectedTextColor(Color.parseColor("#ff67AB5F"));
        tabs.setTabBackground(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name given to onPageEnd matches the one given to onPageStart in onResume, so
        // the two calls pair up.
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
