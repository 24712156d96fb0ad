/*
 * Shows the detail screen for one downloadable resource: a header with its title, author and
 * picture, a two-tab pager with a download bar and a comment bar, and buttons to collect, up-vote
 * and down-vote it. onCreate reads aid, title, litpic and writer from the intent extras, builds
 * the views and wires the listeners. It then starts three network tasks: the vote counts over
 * Volley, the comment topic id from the Cyan SDK, and the download state through refresh().
 * refresh(), the download button and every DownloadRequestCallBack event share the downloadInfo
 * field, so each event redraws the button text, the progress bar and the click handler from the
 * manager's record. The file to fetch comes from the static newRaiders and is saved as a .png
 * under downPath.
 */
package cn.lorvaria.survivalwartwobox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.survivalwartwobox.adapter.PagerSlidingTabResDetailAdapter;
import cn.lorvaria.survivalwartwobox.dao.CollectDao;
import cn.lorvaria.survivalwartwobox.data.CollectData;
import cn.lorvaria.survivalwartwobox.data.DownloadInfo;
import cn.lorvaria.survivalwartwobox.data.NewsRaiders;
import cn.lorvaria.survivalwartwobox.download.DownloadManager;
import cn.lorvaria.survivalwartwobox.download.DownloadService;
import cn.lorvaria.survivalwartwobox.usemanager.LoginActivity;
import cn.lorvaria.survivalwartwobox.util.ButtonClickAnimationUtil;
import cn.lorvaria.survivalwartwobox.util.MessageHandler;
import cn.lorvaria.survivalwartwobox.util.NetAddress;
import cn.lorvaria.survivalwartwobox.util.NetTool;
import cn.lorvaria.survivalwartwobox.util.StringUtils;
import cn.lorvaria.survivalwartwobox.util.ToastUtils;
import cn.lorvaria.survivalwartwobox.view.BadgeView;
import cn.lorvaria.survivalwartwobox.view.JazzyViewPager;
import cn.lorvaria.survivalwartwobox.view.PagerSlidingTabStrip;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 资源详情页：PNG 资源下载与评论
public class ResManagerDetailPagePng extends FragmentActivity  {

    private RelativeLayout rl_bottom_download, rl_bottom_comment;
    private DisplayMetrics dm;
    private PagerSlidingTabStrip tabs;
    private JazzyViewPager viewPaper;
    private PagerSlidingTabResDetailAdapter adapter;
    /**
     * Static, and read by refresh() and every download listener for the source URL (getDownios)
     * and for the title that serves as the download key. It is never assigned in this class, so it
     * must already hold the resource before onCreate calls refresh().
     */
    public static NewsRaiders newRaiders;
    private View zhezhao;
    private ImageView back, collect, share;
    /**
     * Intent extras read in onCreate. aid goes through Integer.valueOf for the collect table, so
     * it must be a decimal string; it is also appended to every vote URL and used as the comment
     * topic key.
     */
    private String aid, title, writer, litpic;
    private CollectDao collectDao;
    private CyanSdk sdk;
    /**
     * Static, so its value outlives this activity. loadTopicId sets it asynchronously, and until
     * that answer arrives a comment sent from this screen goes to whatever value an earlier page
     * or the last failure left, such as 0.
     */
    public static long topicId;
    private EditText edtCommentContent;
    private Button btnCommit;
    private ProgressDialog mProDialog;

    /**
     * Evaluated once, when the class loads. Each download target is this folder plus a name taken
     * from the source URL, with its extension replaced by .png.
     */
    public static String downPath = Environment.getExternalStorageDirectory() + "/Survivalcraft/";
    private Button downbtn;
    private ProgressBar progressBar;
    /**
     * Built once in loadlisten. refresh() installs it again whenever the record has a live
     * handler, and it acts on whatever downloadInfo holds at click time.
     */
    private View.OnClickListener downListener;
    private DbUtils db;
    /**
     * Written only by refresh() from downloadManager, then read by downListener and by the Open
     * listener. Null means no download record exists for this title.
     */
    private DownloadInfo downloadInfo;
    private DownloadManager downloadManager;

    private Handler messageHandler;
    private ImageView btn_ding, btn_cai;
    private BadgeView badge_ding, badge_cai;
    private RequestQueue mQueue;
    /**
     * Per-screen guard that lets one activity send at most one down-vote request. It turns false
     * as soon as the request is queued, whatever the server answers, and only a newly created
     * activity starts with it true again.
     */
    private boolean iscai = true;

    /**
     * Ends the same page name that onResume starts, so the analytics start and end events pair up.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // 友盟和百度统计   结束界面统计
        MobclickAgent.onPageEnd("ResManagerDetailPagePng");
        MobclickAgent.onPause(this);
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ResManagerDetailPagePng");
        MobclickAgent.onResume(this);
        StatService.onResume(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resmanagerdetail);
        sdk = CyanSdk.getInstance(ResManagerDetailPagePng.this);
        // Because it is built on the main looper, the badge updates posted from the vote responses
        // run on the UI thread.
        messageHandler = new MessageHandler(Looper.getMainLooper());
        mQueue = MainApplication.queue;
        db = DbUtils.create(this);
        collectDao = CollectDao.getInstance(this);
        downloadManager = DownloadService.getDownloadManager(ResManagerDetailPagePng.this);
        // getExtras gives null when the intent carries no extras, so the caller must supply at
        // least aid. Missing title, litpic or writer simply come back as null from getString.
        Bundle bundle = getIntent().getExtras();
        aid = bundle.getString("aid");
        title = bundle.getString("title");
        litpic = bundle.getString("litpic");
        writer = bundle.getString("writer");
        // 初始化控件
        loadview();
        loadlisten();
        setTabsValue();
        getDingData();
        loadTopicId();
        refresh();
    }

    private void loadview() {

        rl_bottom_download = (RelativeLayout) findViewById(R.id.rl_bottom_download);
        rl_bottom_comment = (RelativeLayout) findViewById(R.id.rl_bottom_comment);
        edtCommentContent = (EditText) findViewById(R.id.et_comment_content);
        btnCommit = (Button) findViewById(R.id.btn_send);

        btn_ding = (ImageView) findViewById(R.id.ding);
        btn_cai = (ImageView) findViewById(R.id.cai);
        // Each badge is anchored to its vote icon and stays hidden until setDingData or a
        // successful vote sets its text and calls show().
        badge_ding = new BadgeView(ResManagerDetailPagePng.this, btn_ding);
        badge_ding.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
        badge_ding.setBadgeBackgroundColor(0xffff8400);
        badge_cai = new BadgeView(ResManagerDetailPagePng.this, btn_cai);
        badge_cai.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
        badge_cai.setBadgeBackgroundColor(0xffff8400);

        back = (ImageView) findViewById(R.id.strategy_detail_back_img);
        collect = (ImageView) findViewById(R.id.strategy_detail_collect_img);
        share = (ImageView) findViewById(R.id.strategy_detail_share_img);
        zhezhao = findViewById(R.id.view_zhezhao);

        downbtn = (Button) findViewById(R.id.downbtn);
        progressBar = (ProgressBar) findViewById(R.id.downbtnprogress);
        // Looks up the collect table by the numeric aid. Any row at all shows the collected icon;
        // an empty result shows the plain one.
        List<CollectData> datas = collectDao.queryCollectData(Integer.valueOf(aid));
        if (datas.size() != 0) {
            collect.setBackgroundResource(R.drawable.widget_bar_collected);
        } else {
            collect.setBackgroundResource(R.drawable.widget_bar_collect);
        }
        ImageView app_list_item_ico_img = (ImageView) findViewById(R.id.app_list_item_ico_img);
        TextView app_list_item_name_text1 = (TextView) findViewById(R.id.app_list_item_name_text1);
        app_list_item_name_text1.setText(title);
        TextView writerText = (TextView) findViewById(R.id.writer);
        writerText.setText("作者：" + writer);
        // With no picture URL the icon keeps whatever the layout gives it. With one, Glide shows
        // the placeholder until the image has loaded.
        if (litpic !=null){
            Glide.with(this).load(litpic).placeholder(R.drawable.default_background_1_1).crossFade().into(app_list_item_ico_img);
        }
        dm = getResources().getDisplayMetrics();
        viewPaper = (JazzyViewPager) findViewById(R.id.pager);
        // The adapter receives aid so its tab fragments can load this resource. setTabsValue's
        // page listener treats page 0 as the download tab and page 1 as the comment tab.
        adapter = new PagerSlidingTabResDetailAdapter(getSupportFragmentManager(), aid);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPaper.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
        viewPaper.setAdapter(adapter);
        tabs.setViewPager(viewPaper);
        viewPaper.setCurrentItem(0);
        // A limit of 9 keeps up to nine pages on each side alive, so switching tabs does not
        // rebuild their fragments.
        viewPaper.setOffscreenPageLimit(9);
    }

    // 刷新下载状态
    public void refresh() {
        // Looks up the record by the resource title, then sets the button text, the progress bar
        // and, in most states, a click listener. It runs from onCreate, from every
        // DownloadRequestCallBack event, and after a FAILURE retry in downListener.
        downloadInfo = downloadManager.getDownloadInfo(newRaiders.getTitle());
        if (downloadInfo == null) {
            downbtn.setText("下载");
            progressBar.setVisibility(View.GONE);
            // No record yet, so this listener starts a first download. Example: a source ending in
            // "/pack/skin01.zip" gives slashindex just before "skin01" and pointindex just before
            // "zip", so the target is downPath + "skin01.png". The URL needs a '.' after its last
            // '/', or substring throws.
            downbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 没下载过，有新下载。
                    int slashindex = newRaiders.getDownios().lastIndexOf("/");
                    int pointindex = newRaiders.getDownios().lastIndexOf(".");
                    File file = new File(downPath
                            + newRaiders.getDownios().substring(slashindex + 1, pointindex) + ".png");
                    // An empty target file is created first if none exists. An IOException here is
                    // only printed, and the download is still added.
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        File downDir = new File(downPath);
                        // mkdirs creates the folder and any missing parent folders before the
                        // download is registered.
                        if (!downDir.exists()) {
                            downDir.mkdirs();
                        }
                        // The title is passed as the record name, the same key refresh() looks up.
                        // The callback makes each later event call refresh() again.
                        downloadManager.addNewDownload(newRaiders.getDownios(), newRaiders.getTitle(), downPath
                                        + newRaiders.getDownios().substring(slashindex + 1, pointindex) + ".png", false, true,
                                new DownloadRequestCallBack());
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // The bar is shown at once, before the first callback event arrives.
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Gives a whole-number percentage: progress 350 of a length of 1400 gives 350*100/1400
            // = 25. A length of 0 or less skips the division and shows 0.
            if (downloadInfo.getFileLength() > 0) {
                progressBar.setProgress((int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength()));
                LogUtils.i(
                        "下载中" + (int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength()) + "");
            } else {
                progressBar.setProgress(0);
            }
            // Every recorded state starts with the text 下载. The switch below changes it only when
            // a live handler exists or the finished file is found.
            downbtn.setVisibility(View.VISIBLE);
            downbtn.setText("下载");
            // A running download is cancelled through the default listener from loadlisten().
            if (downloadInfo.getHandler() != null) {
                downbtn.setOnClickListener(downListener);
            }
            HttpHandler.State state = downloadInfo.getState();
            // For WAITING, STARTED and LOADING, a null handler means a record exists but nothing
            // is transferring, so the button shows as ready to download. No listener is assigned
            // in that case, so the one set earlier stays.
            switch (state) {
                case WAITING:
                    if (downloadInfo.getHandler() == null) {
                        downbtn.setText("下载");
                        progressBar.setVisibility(View.GONE);
                    } else {
                        downbtn.setText("准备");
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                // STARTED is drawn the same way as WAITING: 准备 with the bar visible while a
                // handler exists.
                case STARTED:
                    if (downloadInfo.getHandler() == null) {
                        downbtn.setText("下载");
                        progressBar.setVisibility(View.GONE);
                    } else {
                        downbtn.setText("准备");
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                // Only LOADING with a live handler shows 取消. A click then reaches downListener,
                // which removes the record.
                case LOADING:
                    if (downloadInfo.getHandler() == null) {
                        downbtn.setText("下载");
                        progressBar.setVisibility(View.GONE);
                    } else {
                        downbtn.setText("取消");
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                // CANCELLED sets no new click listener here, so the listener from the previous
                // refresh, or from loadlisten, stays in effect.
                case CANCELLED:
                    downbtn.setText("下载");
                    progressBar.setVisibility(View.GONE);
                    break;
                // Rebuilds the same target path as the download listeners. A SUCCESS record is not
                // enough by itself; the file must still be on disk before 打开 is offered.
                case SUCCESS:
                    int slashindex = newRaiders.getDownios().lastIndexOf("/");
                    int pointindex = newRaiders.getDownios().lastIndexOf(".");
                    File path = new File(downPath
                            + newRaiders.getDownios().substring(slashindex + 1, pointindex) + ".png");
                    if (path.exists()) {
                        downbtn.setText("打开");
                        progressBar.setVisibility(View.GONE);
                        downbtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (downloadInfo != null) {
                                        // Writes SUCCESS back to the database before the game is
                                        // launched.
                                        downloadInfo.setState(HttpHandler.State.SUCCESS);
                                        db.saveOrUpdate(downloadInfo);
                                    }
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                // Starts the game by package name. getLaunchIntentForPackage
                                // returns null when that package is not installed or has no
                                // launcher activity, and then the install hint is shown instead.
                                Intent intent = getPackageManager()
                                        .getLaunchIntentForPackage("com.candyrufusgames.survivalcraft");
                                if (intent == null) {
                                    ToastUtils.show(ResManagerDetailPagePng.this,
                                            "生存战争没有安装，请先去示例手游助手下载安装");
                                } else {
                                    startActivity(intent);
                                }
                            }
                        });
                    } else {
                        // 文件已不存在，删除下载记录
                        try {
                            downloadManager.removeDownload(downloadInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        // After the record is removed, the button offers the same fresh download
                        // as the no-record case, so the next refresh() finds either nothing or the
                        // new record.
                        downbtn.setText("下载");
                        progressBar.setVisibility(View.GONE);
                        downbtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 没下载过，有新下载。
                                int slashindex = newRaiders.getDownios().lastIndexOf("/");
                                int pointindex = newRaiders.getDownios().lastIndexOf(".");
                                File file = new File(downPath + newRaiders.getDownios()
                                        .substring(slashindex + 1, pointindex) + ".png");
                                if (!file.exists()) {
                                    try {
                                        file.createNewFile();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                try {
                                    File downDir = new File(downPath);
                                    if (!downDir.exists()) {
                                        downDir.mkdirs();
                                    }
                                    downloadManager.addNewDownload(newRaiders.getDownios(), newRaiders.getTitle(),
                                            downPath + newRaiders.getDownios().substring(slashindex + 1, pointindex)
                                                    + ".png",
                                            false, true, new DownloadRequestCallBack());
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                progressBar.setVisibility(View.VISIBLE);
                            }

                        });
                    }
                    break;
                // The failed record is not removed here. The listener starts a new download to the
                // same path and shows the bar.
                case FAILURE: // 下载失败
                    downbtn.setText("下载");
                    progressBar.setVisibility(View.GONE);
                    downbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 重新下载
                            int slashindex = newRaiders.getDownios().lastIndexOf("/");
                            int pointindex = newRaiders.getDownios().lastIndexOf(".");
                            File file = new File(downPath
                                    + newRaiders.getDownios().substring(slashindex + 1, pointindex) + ".png");
                            if (!file.exists()) {
                                try {
                                    file.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                File downDir = new File(downPath);
                                if (!downDir.exists()) {
                                    downDir.mkdirs();
                                }
                                downloadManager.addNewDownload(newRaiders.getDownios(), newRaiders.getTitle(),
                                        downPath + newRaiders.getDownios().substring(slashindex + 1, pointindex)
                                                + ".png",
                                        false, true, new DownloadRequestCallBack());
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    });
                    break;
                // Any other state keeps the text 下载 and whichever listener was set earlier.
                default:
                    break;
            }
        }
    }

    /**
     * One instance is made for each download that is started. Every event, including each
     * onLoading tick, runs refresh() again, so the screen is redrawn from the manager's record
     * rather than from the event's arguments.
     */
    private class DownloadRequestCallBack extends RequestCallBack<File> {
        private DownloadInfo downloadInfo;
        private NewsRaiders news;

        public DownloadRequestCallBack() {
        }

        private void refreshListItem() {
            refresh();
        }

        @Override
        public void onStart() {
            refresh();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            LogUtils.i("下载中..............");
            refreshListItem();
        }

        /**
         * The toast names only the folder. refresh() then finds the SUCCESS record and checks that
         * the file is on disk.
         */
        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            ToastUtils.show(ResManagerDetailPagePng.this, "文件下载到：" + downPath + "目录下");
            refreshListItem();
        }

        /**
         * The library's message is shown as it is. refresh() then reaches the FAILURE case, which
         * offers a retry.
         */
        @Override
        public void onFailure(HttpException error, String msg) {
            ToastUtils.show(ResManagerDetailPagePng.this, msg);
            refreshListItem();
        }

        /**
         * After a cancel, refresh() draws CANCELLED and keeps the current listener. downListener
         * handles CANCELLED by starting the download again.
         */
        @Override
        public void onCancelled() {
            refreshListItem();
        }
    }

    // TAB 颜色设置
    private void setTabsValue() {
        // 让tab沾满屏幕
        tabs.setShouldExpand(true);
        // 设置tab之间的分割线的颜色
        tabs.setDividerColor(Color.parseColor("#00000000"));
        // 设置tab底部线的高度
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        // 设置tab底部线的颜色
        tabs.setIndicatorColor(Color.parseColor("#ff97fa96"));
        // 设置tab文字的大小
        tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        // 设置tab文字的颜色
        tabs.setTextColor(Color.parseColor("#ffffffff"));
        // 设置选中的tab文字的颜色
        tabs.setSelectedTextColor(Color.parseColor("#ff97fa96"));
        // 使tab的背景透明
        tabs.setTabBackground(0);

        // A page change switches the bottom bar: page 0 shows the download bar and page 1 the
        // comment bar. Any other index leaves both bars as they are, and the scroll callbacks do
        // nothing.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    rl_bottom_download.setVisibility(View.VISIBLE);
                    rl_bottom_comment.setVisibility(View.GONE);
                } else if (position == 1) {
                    rl_bottom_download.setVisibility(View.GONE);
                    rl_bottom_comment.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    // 页面中所有按钮事件监听的加载
    private void loadlisten() {

        // Default download handler, acting on the downloadInfo last set by refresh(). WAITING and
        // STARTED have no break, so they fall through to LOADING, and all three end by removing
        // the download.
        downListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null record means the title was downloaded before or is being downloaded
                // now, in any state.
                if (downloadInfo != null) { // 下载过,或者正在下载。
                    HttpHandler.State state = downloadInfo.getState();
                    switch (state) {
                        case WAITING: // 下载准备
                            progressBar.setVisibility(View.VISIBLE);
                        case STARTED: // 下载开始
                            progressBar.setVisibility(View.VISIBLE);
                        case LOADING: // 下载中
                            try {
                                downloadManager.removeDownload(downloadInfo);
                            } catch (DbException e) {
                                LogUtils.e(e.getMessage(), e);
                            }
                            break;
                        // A cancelled record is restarted the same way as a first download,
                        // creating the file and the folder if they are missing.
                        case CANCELLED: // 下载取消
                        {
                            int slashindex = newRaiders.getDownios().lastIndexOf("/");
                            int pointindex = newRaiders.getDownios().lastIndexOf(".");
                            File file = new File(downPath
                                    + newRaiders.getDownios().substring(slashindex + 1, pointindex) + ".png");
                            if (!file.exists()) {
                                try {
                                    file.createNewFile();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                File downDir = new File(downPath);
                                if (!downDir.exists()) {
                                    downDir.mkdirs();
                                }
                                downloadManager.addNewDownload(newRaiders.getDownios(), newRaiders.getTitle(),
                                        downPath + newRaiders.getDownios().substring(slashindex + 1, pointindex)
                                                + ".png",
                                        false, true, new DownloadRequestCallBack());
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            progressBar.setVisibility(View.VISIBLE);
                        }
                            break;
                        // Re-adds the download to the same path without creating the file or the
                        // folder, then calls refresh() at once to redraw the button.
                        case FAILURE: // 下载失败
                            try {
                                int slashindex = newRaiders.getDownios().lastIndexOf("/");
                                int pointindex = newRaiders.getDownios().lastIndexOf(".");
                                downloadManager.addNewDownload(newRaiders.getDownios(), newRaiders.getTitle(),
                                        downPath + newRaiders.getDownios().substring(slashindex + 1, pointindex)
                                                + ".png",
                                        false, true, new DownloadRequestCallBack());
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            refresh();
                            break;
                        // A finished record is ignored here. Opening the game is only possible
                        // through the listener that refresh() installs for SUCCESS.
                        case SUCCESS: // 下载成功
                        default:
                            break;
                    }
                } else {
                    // No record yet, so this starts a download. Unlike refresh()'s listeners, this
                    // path never calls mkdirs on downPath.
                    try {
                        int slashindex = newRaiders.getDownios().lastIndexOf("/");
                        int pointindex = newRaiders.getDownios().lastIndexOf(".");
                        File file = new File(downPath
                                + newRaiders.getDownios().substring(slashindex + 1, pointindex) + ".png");
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                e.toString();
                                e.printStackTrace();
                            }
                        }
                        downloadManager.addNewDownload(newRaiders.getDownios(), newRaiders.getTitle(), downPath
                                        + newRaiders.getDownios().substring(slashindex + 1, pointindex) + ".png", false, true,
                                new DownloadRequestCallBack());
                        progressBar.setVisibility(View.VISIBLE);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Installed before refresh() runs, so the button always has a handler. refresh() may
        // replace it with a listener for a particular state.
        downbtn.setOnClickListener(downListener);

        // Tapping the overlay hides it, and nothing in this class shows it again.
        zhezhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zhezhao.setVisibility(View.GONE);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Toggles the collect record for aid. When none exists, it saves one with the title, the
        // picture and the current date string from StringUtils, with the other text fields empty.
        // When one exists, it deletes by aid. The icon follows either way.
        collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<CollectData> datas = collectDao.queryCollectData(Integer.valueOf(aid));
                if (datas.size() == 0) {
                    CollectData data = new CollectData();
                    data.setAid(Integer.valueOf(aid));
                    data.setTitle(title);
                    data.setShortTitle("");
                    data.setDesc("");
                    data.setPubdate(StringUtils.getStringDate());
                    data.setLitpic(litpic);
                    data.setArcurl("");
                    collectDao.saveCollectData(data);
                    Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
                    collect.setBackgroundResource(R.drawable.widget_bar_collected);
                } else {
                    collectDao.delete(Integer.valueOf(aid));
                    Toast.makeText(getApplicationContext(), "取消收藏", Toast.LENGTH_SHORT).show();
                    collect.setBackgroundResource(R.drawable.widget_bar_collect);
                }
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享暂未实现
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // length() counts Java chars, so five Chinese characters pass while four are
                // rejected. Shorter input never opens the progress dialog.
                if (edtCommentContent.getText().toString().length() < 5) {
                    Toast.makeText(ResManagerDetailPagePng.this, "评论最少5个字哦", Toast.LENGTH_SHORT).show();
                } else {
                    CommitCommentSdk();
                }
            }
        });

        btn_ding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonClickAnimationUtil.animateClickView(v, new ButtonClickAnimationUtil.ClickAnimation() {
                    @Override
                    public void onClick(View button) {
                        postDingData();
                    }
                });

            }
        });

        btn_cai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonClickAnimationUtil.animateClickView(v, new ButtonClickAnimationUtil.ClickAnimation() {
                    @Override
                    public void onClick(View button) {
                        if (iscai) {
                            postCaiData();
                            iscai = false;
                        } else {
                            ToastUtils.show(getApplicationContext(),"请脚下留情，不能重复踩踏!");
                        }
                    }
                });
            }
        });
    }

    // 搜狐评论发送
    private void CommitCommentSdk() {
        // The dialog can be cancelled by the user, and every branch below dismisses it, including
        // the not-logged-in branch before LoginActivity opens.
        mProDialog = ProgressDialog.show(ResManagerDetailPagePng.this, null, "正在发送,请稍等...", true, true);
        mProDialog.setCancelable(true);
        mProDialog.setCanceledOnTouchOutside(true);
        // 关闭软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtCommentContent.getWindowToken(), 0);
        SharedPreferences preferences = getSharedPreferences("survivalwartwobox", MODE_PRIVATE);
        // -1 is the default when the key is absent and is treated as not logged in.
        int uid = preferences.getInt("uid", -1);
        if (uid != -1) {
            try {
                // 判断网络
                if (NetTool.isConnecting(getApplicationContext())) {
                    // Posts to the static topicId. Success clears the input box; failure leaves
                    // the text in place so it can be sent again.
                    sdk.submitComment(topicId, edtCommentContent.getText().toString(), 0, "", 42, 5, "metadata",
                            new CyanRequestListener<SubmitResp>() {
                                @Override
                                public void onRequestSucceeded(SubmitResp resp) {
                                    mProDialog.dismiss();
                                    Toast.makeText(ResManagerDetailPagePng.this, "评论成功", Toast.LENGTH_SHORT).show();
                                    edtCommentContent.setText("");
                                }

                                @Override
                                public void onRequestFailed(CyanException error) {
                                    mProDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    mProDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "网络断开啦", Toast.LENGTH_SHORT).show();
                }
            } catch (CyanException e) {
                // A CyanException thrown directly by submitComment is reported to the user as a
                // clock or time-zone problem.
                mProDialog.dismiss();
                Toast.makeText(ResManagerDetailPagePng.this, "请检查手机时间和时区是否正确", Toast.LENGTH_SHORT).show();
            }
        } else {
            mProDialog.dismiss();
            Intent it = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(it);
        }
    }

    // 获取文章评论的topicId
    private void loadTopicId() {
        // When offline, topicId becomes 0 at once. When online, it is set only when the SDK
        // answers: the returned topic_id on success, 0 on failure. The topic is keyed by aid, with
        // a page URL from NetAddress.getComment carrying aid as a parameter.
        if (NetTool.isConnecting(ResManagerDetailPagePng.this)) {
            sdk.loadTopic(this.aid,
                    NetAddress.getComment(new String[][]{{"aid", aid}}),
                    this.title, null, 50, 1, null, "", 1, 5,
                    new CyanRequestListener<TopicLoadResp>() {
                        @Override
                        public void onRequestSucceeded(TopicLoadResp resp) {
                            topicId = resp.topic_id;
                        }

                        @Override
                        public void onRequestFailed(CyanException e) {
                            topicId = 0;
                        }
                    });
        } else {
            topicId = 0;
        }
    }

    /**
     * Vote totals filled by setDingData from the server. Each successful vote then adds one
     * locally without fetching the totals again.
     */
    int dingCount = 0, caiCount = 0;

    private void getDingData() {
        // Volley sends a GET because the body is null. The JSON reply goes to setDingData, and
        // errors are dropped, so the badges just stay hidden.
        String url = "http://api.host.example/index.php?m=Article&a=getDing&aid=" + aid;
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                setDingData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            // Initial timeout of 2000 ms, up to 10 retries, backoff multiplier 1.0. Volley adds
            // timeout times multiplier on each retry, so the waits grow 2000, 4000, 8000 ms and so
            // on across up to 11 attempts.
            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
        };
        mQueue.add(request);
    }

    private void setDingData(JSONObject response) {
        try {
            // "data" is read as any JSON value and parsed again from its text, so it may arrive as
            // an object or as a string holding one. goodpost and badpost are read as strings and
            // converted to int.
            String content = response.get("data").toString();
            JSONObject object = new JSONObject(content);
            dingCount = Integer.valueOf(object.getString("goodpost"));
            caiCount = Integer.valueOf(object.getString("badpost"));
            // 切到主线程更新角标
            Message msg = Message.obtain();
            // A count of 0 leaves its badge hidden rather than showing "0".
            msg.obj = new MessageHandler.HandlerMission() {

                @Override
                public void exec() {
                    if (dingCount != 0) {
                        badge_ding.setText(dingCount + "");
                        badge_ding.show();
                    }
                    if (caiCount != 0) {
                        badge_cai.setText(caiCount + "");
                        badge_cai.show();
                    }
                }
            };
            messageHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each tap sends one up-vote request with no local limit, and the server's data field decides
     * the result. It uses the same retry policy as getDingData.
     */
    private void postDingData() {
        String url = "http://api.host.example/index.php?m=Article&a=setDing&type=good&aid=" + aid;
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                Message msg = Message.obtain();
                msg.obj = new MessageHandler.HandlerMission() {

                    @Override
                    public void exec() {
                        try {
                            // data 1 adds one to the shown count without fetching the totals
                            // again, and data 0 shows the failure toast. Any other value, or a
                            // missing field caught as a JSONException, shows nothing.
                            if (response.getInt("data") == 1) {
                                ToastUtils.show(ResManagerDetailPagePng.this, "顶赞成功");
                                dingCount ++;
                                badge_ding.setText(dingCount + "");
                                badge_ding.show();
                            } else if (response.getInt("data") == 0) {
                                ToastUtils.show(ResManagerDetailPagePng.this, "顶赞失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                messageHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		mQueue.add(request);
	}

	/**
	 * Down-vote counterpart of postDingData, reached only while iscai is true. The server's answer
	 * never changes iscai.
	 */
	private void postCaiData() {
        String url = "http://api.host.example/index.php?m=Article&a=setDing&type=bad&aid=" + aid;
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                Message msg = Message.obtain();
                msg.obj = new MessageHandler.HandlerMission() {

                    @Override
                    public void exec() {
                        try {
                            // data 1 adds one to caiCount and shows the badge, and data 0 shows
                            // the failure toast. Other values leave the count and badge unchanged.
                            if (response.getInt("data") == 1) {
                                ToastUtils.show(ResManagerDetailPagePng.this, "踩踏成功");
                                caiCount ++;
                                badge_cai.setText(caiCount + "");
                                badge_cai.show();
                            } else if (response.getInt("data") == 0) {
                                ToastUtils.show(ResManagerDetailPagePng.this, "踩踏失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                messageHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		mQueue.add(request);
	}
}
