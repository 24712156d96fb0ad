/*
 * Builds the home screen: a banner carousel filled from a JSON request, a single-fragment guide
 * pager, two search entry points, an optional ad image and a left-side slide menu. onCreate sets
 * up push, the update check and the shared request queue first, then the views, the banner
 * request, the listeners, the guide pager, the menu and the ad. The banner request answers on
 * Volley listeners that send the follow-up work to messageHandler. initData starts the carousel
 * only once a non-empty banner list has arrived. The static mainpage field exposes the live
 * instance, and back presses go through a double-click exit helper.
 */
package cn.lorvaria.survivalwartwobox;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.adapter.ImagePagerAdapter;
import cn.lorvaria.survivalwartwobox.adapter.MyFragmentPagerAdapter;
import cn.lorvaria.survivalwartwobox.data.GGData;
import cn.lorvaria.survivalwartwobox.data.HDData;
import cn.lorvaria.survivalwartwobox.fragment.MainFragment;
import cn.lorvaria.survivalwartwobox.util.DownloadServices;
import cn.lorvaria.survivalwartwobox.util.ListUtils;
import cn.lorvaria.survivalwartwobox.util.MessageHandler;
import cn.lorvaria.survivalwartwobox.util.NetAddress;
import cn.lorvaria.survivalwartwobox.util.ToastUtils;
import cn.lorvaria.survivalwartwobox.util.UpdateManager;
import cn.lorvaria.survivalwartwobox.view.AutoScrollViewPager;
import cn.lorvaria.survivalwartwobox.view.BadgeView;
import cn.lorvaria.survivalwartwobox.view.JazzyViewPager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MainPage extends BaseActivity implements View.OnClickListener {
    private JazzyViewPager guidepager;
    private Button btn_search;
    private TextView searched;
    /**
     * 自动轮播条显示的图片集合
     */
    private AutoScrollViewPager pager;
    /**
     * 显示当前图片页面的Radio
     */
    private RadioGroup mGroup;
    private ImageView btnMode;
    public boolean interceptFlag = false;
    public static boolean iscard = true;
    ViewGroup bannerContainer;
    private DoubleClickExitHelper mDoubleClickExitHelper;
    private List<HDData> bannerList = new ArrayList<HDData>();
    private Handler messageHandler; // 消息处理
    private RequestQueue mQueue; // 声明一个请求对列变量
    private FrameLayout.LayoutParams lytp;// 布局参数

    private SharedPreferences preferences;

    private BadgeView badge;

    /**
     * Set to this in onCreate, so the live home screen can be reached through the class.
     */
    public static MainPage mainpage;

    private ResideMenu resideMenu;

    private ResideMenuItem itemHome;
    /**
     * Hides the number badge from setBade as soon as the menu opens; badge stays null until
     * setBade is first called, hence the null check. Closing needs no action.
     */
    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {

        @Override
        public void openMenu() {
            if (badge != null && badge.isShown()) {

                badge.hide();
            }

        }

        @Override
        public void closeMenu() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // umeng推送服务启动
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        mainpage = this;
        setContentView(R.layout.main);
        // 创建handler处理
        messageHandler = new MessageHandler(Looper.getMainLooper());
        mDoubleClickExitHelper = new DoubleClickExitHelper(this);
        mQueue = MainApplication.queue;
        preferences = getSharedPreferences("survivalwartwobox", Context.MODE_PRIVATE);
        // 检查更新
        UpdateManager.getUpdateManager().checkAppUpdate(this, false, getString(R.string.updateurl));

        // initView must run before setUpMeNU, because the menu takes pager and guidepager as
        // ignored views; in the other order those fields would still be null.
        initView();
        initAllItems();
        initListener();
        intGuide();
        setUpMeNU();
        ShowLorvaRiaBanner();

    }

    /**
     * Attaches a slide menu that opens only from the left, since right-side swipes are disabled.
     * The two pagers are ignored, so horizontal swipes on them page their content instead of
     * pulling out the menu. Scale 0.6 shrinks the main content while the menu is open.
     */
    private void setUpMeNU() {
        // attach to current activity;
        resideMenu = new ResideMenu(MainPage.this);
        resideMenu.setBackground(R.drawable.menu_background);
        resideMenu.attachToActivity(MainPage.this);
        resideMenu.setMenuListener(menuListener);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        resideMenu.setScaleValue(0.6f);
        resideMenu.addIgnoredView(pager);
        resideMenu.addIgnoredView(guidepager);
        itemHome = new ResideMenuItem(MainPage.this, R.drawable.icon_home, "主页");

        itemHome.setOnClickListener(this);
        resideMenu.addMenuItem(itemHome, ResideMenu.DIRECTION_LEFT);

    }

    /**
     * The activity is the click listener only for the home menu item, so tapping it just closes
     * the menu and stays on this screen.
     */
    @Override
    public void onClick(View v) {

        resideMenu.closeMenu();
    }

    private void initView() {
        pager = (AutoScrollViewPager) findViewById(R.id.pager1);
        mGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        guidepager = (JazzyViewPager) findViewById(R.id.guide_pager);
        btnMode = (ImageView) findViewById(R.id.btn_mode);
        btn_search = (Button) findViewById(R.id.btn_search);
        searched = (TextView) findViewById(R.id.searched);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        DecimalFormat fnum = new DecimalFormat("0");
        // Height is half the screen width, rounded to a whole number by DecimalFormat: a
        // 1080-pixel-wide screen gives a 540-pixel carousel. The existing layout params object is
        // changed in place.
        int height = Integer.parseInt(fnum.format(screenWidth * 0.5));
        // 轮播条高度设为屏幕宽度的一半
        ViewGroup.LayoutParams lp = pager.getLayoutParams();
        lp.height = height;

    }

    private void initListener() {
        btnMode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);

            }
        });
        // The search button and the searched text both start SearchPage with the same two extras,
        // so either one works as the search entry.
        btn_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainPage.this, SearchPage.class);

                intent.putExtra("typeid", 30485);
                intent.putExtra("type", "typeid");

                MainPage.this.startActivity(intent);
            }
        });
        searched.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainPage.this, SearchPage.class);
                intent.putExtra("typeid", 30485);
                intent.putExtra("type", "typeid");

                MainPage.this.startActivity(intent);
            }
        });
    }

    /**
     * The guide pager holds a single MainFragment, shown with a zoom-in transition.
     */
    private void intGuide() {
        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new MainFragment());

        guidepager.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);

        guidepager.setAdapter(new MyFragmentPagerAdapter(this.getSupportFragmentManager(), fragmentList));
    }

    /**
     * Each call builds a new BadgeView on the menu button, showing n in red at its top-left
     * corner; menuListener hides it again when the menu opens.
     */
    public void setBade(int n) {
        badge = new BadgeView(this, btnMode);

        badge.setText("" + n);// 出现的数字

        badge.setBadgePosition(BadgeView.POSITION_TOP_LEFT);

        badge.setBadgeBackgroundColor(Color.RED);

        badge.show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and resume here pair with page end and pause in onPause, so the analytics
        // libraries can time each visit.
        MobclickAgent.onPageStart("MainPage"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainPage");
        MobclickAgent.onPause(this);
        StatService.onPause(this);
    }

    /**
     * Collapses the notification panel by reflection. The status bar service method is named
     * collapse up to Jelly Bean and collapsePanels on later releases. Any failure, such as the
     * method being absent, is printed and swallowed, and the panel is left as it was.
     */
    public static void collapseStatusBar(Context context) {
        try {
            Object statusBarService = context.getSystemService("statusbar");
            Method collapse = null;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                collapse = statusBarService.getClass().getMethod("collapse");
            } else {
                collapse = statusBarService.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusBarService);
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Requests the banner list once. The response replaces bannerList, and the task sent to
     * messageHandler calls initData only when at least one banner came back. An error instead
     * sends a task that shows a network-failure toast.
     */
    private void initAllItems() {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                "http://assistant-api.example/index.php?m=Article&a=lists&page=1&typeid=39087&flag=f,p,l&pageSize=4",
                (JSONObject) null, new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject jsonObject) {
                        bannerList = NetAddress.getBannerData(jsonObject);
                        Message msg = Message.obtain();
                        msg.obj = new MessageHandler.HandlerMission() {
                            @Override
                            public void exec() {
                                if (bannerList != null && bannerList.size() > 0) {
                                    initData();
                                }
                            }
                        };
                        messageHandler.sendMessage(msg);

                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError volleyError) {
                        Message msg = Message.obtain();
                        msg.obj = new MessageHandler.HandlerMission() {
                            @Override
                            public void exec() {
                                ToastUtils.show(MainPage.this, "网络连接失败，请检查网络是否正常");
                            }
                        };
                        messageHandler.sendMessage(msg);
                    }
                }) {
            // Volley retry settings: a 2000 ms initial timeout, up to 10 retries and a backoff
            // multiplier of 1.
            private final RetryPolicy policy = new DefaultRetryPolicy(2000, 10, 1);

            @Override
            public RetryPolicy getRetryPolicy() {
                return policy;
            }
        };
        jsonObjectRequest.setShouldCache(true);
        mQueue.add(jsonObjectRequest);
    }

    /**
     * Shows the ad image only when MainApplication holds an ad banner; otherwise the view keeps
     * the visibility set in the layout. A tap starts DownloadServices with the ad data under the
     * addata extra.
     */
    public void ShowLorvaRiaBanner() {
        if (MainApplication.lorvariaAdBanner != null) {
            final GGData data = MainApplication.lorvariaAdBanner;
            ImageView gamedogbanner = (ImageView) findViewById(R.id.gamedogad);
            gamedogbanner.setVisibility(View.VISIBLE);
            Glide.with(this).load(data.getLitpic()).into(gamedogbanner);
            gamedogbanner.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(getApplicationContext(), DownloadServices.class);
                    intent.putExtra("addata", data);
                    startService(intent);
                }
            });
        }
    }

    /**
     * Runs the carousel over bannerList with an infinitely looping adapter and a five-second
     * interval, and pauses auto-scroll while the pager is touched.
     */
    private void initData() {

        pager.startAutoScroll();
        pager.setAdapter(new ImagePagerAdapter(MainPage.this, bannerList).setInfiniteLoop(true));
        pager.setInterval(5000);
        pager.setStopScrollWhenTouch(true);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Maps the looping page position to one of four radio buttons. With four banners,
                // position 5 gives 5 % 4 + 1 = 2, which checks radio1. Results above 4 match no
                // case, so only the first four banners move the indicator.
                switch (position % ListUtils.getSize(bannerList) + 1) {
                case 4:
                    mGroup.check(R.id.radio3);
                    break;
                case 3:
                    mGroup.check(R.id.radio2);
                    break;
                case 2:
                    mGroup.check(R.id.radio1);
                    break;
                case 1:
                    mGroup.check(R.id.radio0);
                    break;
                }
            }

        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handed to DoubleClickExitHelper, and its return value decides whether the event
        // is consumed; other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return mDoubleClickExitHelper.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

}
