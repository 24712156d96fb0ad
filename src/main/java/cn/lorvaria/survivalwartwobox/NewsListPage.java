/*
 * Shows a paged article list for one category and hands searching off to SearchPage. The URL
 * parameter name and its id come from the intent's type and typeid extras, and both are passed on
 * unchanged to the search screen. Every load runs GetDataTask, which queues a Volley request. The
 * answer is applied through a handler on the main looper: after a page that reports more data, it
 * advances pageNo and binds a footer click that fetches the next page. A pull-down resets pageNo
 * to 1 and replaces the list.
 */
package cn.lorvaria.survivalwartwobox;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.adapter.VideoAdapter;
import cn.lorvaria.survivalwartwobox.data.NewsRaiders;
import cn.lorvaria.survivalwartwobox.util.AppManager;
import cn.lorvaria.survivalwartwobox.util.MessageHandler;
import cn.lorvaria.survivalwartwobox.util.NetAddress;
import cn.lorvaria.survivalwartwobox.util.ToastUtils;
import cn.lorvaria.survivalwartwobox.view.DropDownListView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 资讯新闻Activity
 */
public class NewsListPage extends Activity {

    private ImageView btn_back;
    private DropDownListView listView;
    private VideoAdapter newsRaidersAdapter;
    private List<NewsRaiders> newsList;
    /**
     * Page to request next. It starts at 1, goes up by one after each page that reports more data,
     * and is reset to 1 by a pull-down. For example, page 1 loads and pageNo becomes 2; a footer
     * click then loads page 2 and leaves pageNo at 3.
     */
    private int pageNo = 1;
    /**
     * Has-more flag taken from element 0 of each parsed response; it decides between the paging
     * branch and the final-page branch.
     */
    private boolean next = true;
    /**
     * Appended unchanged after keyword= in every URL.
     */
    private String keywordEncode = "";

    private RequestQueue mQueue;

    private ProgressBar proLoading;

    private int typeid;
    private String title;
    /**
     * Name of the URL parameter that carries typeid; it is taken from the intent and forwarded to
     * SearchPage.
     */
    private String type;

    private Handler messageHandler;
    private Button btn_search;
    private RelativeLayout layoutNoresult;
    private TextView searched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_list_zb);
        messageHandler = new MessageHandler(Looper.getMainLooper());
        mQueue = MainApplication.queue;

        newsList = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        typeid = bundle.getInt("typeid");
        type = bundle.getString("type");
        title = bundle.getString("title");
        intView();
        intData();
        // The first load runs as a refresh, so its answer sets up the adapter, the list styles and
        // the footer listener.
        new GetDataTask(true).execute();
        AppManager.getAppManager().addActivity(this);

    }

    private void intView() {
        listView = (DropDownListView) findViewById(R.id.listview);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        proLoading = (ProgressBar) findViewById(R.id.progress_list);
        layoutNoresult = (RelativeLayout) findViewById(R.id.news_none_result_layout);
        btn_search = (Button) findViewById(R.id.btn_search);
        searched = (TextView) findViewById(R.id.searched);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //点击搜索直接跳转到搜索页
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button and the searched text both open SearchPage with the same typeid and
                // type extras.
                Intent intent = new Intent(NewsListPage.this, SearchPage.class);
                intent.putExtra("typeid", typeid);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });
        searched.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewsListPage.this, SearchPage.class);
                intent.putExtra("typeid", typeid);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });

    }

    //DropDownListView下拉监听
    private void intData() {
        // Load-more has no scroll trigger on this screen; it comes only from the footer listener
        // bound after a successful refresh.
        listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
            @Override
            public void onDropDown() {
                pageNo = 1;
                new GetDataTask(true).execute();
            }
        });
    }

    /**
     * 根据不同id获取到url地址
     *
     * @param typeid
     * @return url
     */

    private String getUrl(int typeid) {
        // With type "cid", typeid 3 and pageNo 1, this yields ...&page=1&cid=3&keyword= followed
        // by keywordEncode.
        return "http://api.example/index.php?m=Article&a=lists&pageSize=20&page=" + pageNo + "&" + type + "=" + typeid + "&keyword=" + keywordEncode;
    }

    /**
     * isDropDown is true for the first load and for pull-downs, and false for footer clicks. It
     * decides whether the answer replaces the list or is appended to it.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<NewsRaiders>> {

        private boolean isDropDown;


        public GetDataTask(boolean isRefresh) {
            this.isDropDown = isRefresh;
        }

        @Override
        protected List<NewsRaiders> doInBackground(Void... params) {
            String url = getUrl(typeid);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    //最终数据
                    final Object[] result = NetAddress.getNewsRaidersData(jsonObject);
                    next = (boolean) result[0];
                    Message message = Message.obtain();
                    message.obj = new MessageHandler.HandlerMission() {

                        @Override
                        public void exec() {

                            // A null or empty page skips all paging and goes to the else branch
                            // below.
                            if (result[1] != null && ((List) result[1]).size() > 0) {
                                layoutNoresult.setVisibility(View.GONE);

                                if (next) {
                                    // pageNo is advanced only here, after a page that reports more
                                    // data, so the next footer click asks for the following page.
                                    pageNo++;

                                    if (isDropDown) {
                                        // A refresh turns on the pull-down and footer styles,
                                        // marks that more data exists, and binds the footer click
                                        // to a load-more task.
                                        listView.setDropDownStyle(true);

                                        listView.setOnBottomStyle(true);

                                        listView.setHasMore(true);

                                        listView.setOnBottomListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                new GetDataTask(false).execute();
                                            }
                                        });

                                        newsList = (List) result[1];
                                        //结果数据
                                        newsRaidersAdapter = new VideoAdapter(NewsListPage.this, newsList, listView,1);

                                        listView.setAdapter(newsRaidersAdapter);

                                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                                "MM-dd HH:mm:ss");
                                        listView.onDropDownComplete("更新于" + dateFormat.format(new Date()));

                                    } else {

                                        newsList.addAll((List) result[1]);
                                        newsRaidersAdapter.notifyDataSetChanged();

                                        listView.onBottomComplete();
                                    }
                                } else {
                                    // When the server reports no more pages and fewer than 8 items
                                    // came back, the pull-down style is switched off.
                                    if (((List) result[1]).size() < 8) {
                                        listView.setDropDownStyle(false);
                                    }
                                    //下拉刷新时替换旧数据
                                    if (isDropDown) {
                                        newsList = new ArrayList<>();
                                        listView.onDropDownComplete("更新于" + new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date()));
                                    }
                                    newsList.addAll((List) result[1]);
                                    // The adapter is rebuilt after addAll, so a final load-more
                                    // page ends with a fresh adapter over the whole combined list.
                                    newsRaidersAdapter = new VideoAdapter(NewsListPage.this, newsList, listView,1);
                                    listView.setAdapter(newsRaidersAdapter);

                                    listView.setHasMore(false);

                                    listView.onBottomComplete();
                                }

                            } else {
                                if (isDropDown) {
                                    listView.onDropDownComplete();
                                }
                                listView.setHasMore(false);
                                listView.onBottomComplete();
                                // An empty response ends the refresh or load-more, shows the
                                // no-result layout and turns the footer off.
                                layoutNoresult.setVisibility(View.VISIBLE);
                            }


                            proLoading.setVisibility(View.GONE);
                        }
                    };

                    messageHandler.sendMessage(message);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    Message message = Message.obtain();
                    message.obj = new MessageHandler.HandlerMission() {
                        @Override
                        public void exec() {
                            // Ends only the indicator that this task started: the pull-down for a
                            // refresh, the footer for a load-more.
                            if (isDropDown) {
                                listView.onDropDownComplete();
                            } else {
                                listView.onBottomComplete();
                            }
                            proLoading.setVisibility(View.GONE);
                            layoutNoresult.setVisibility(View.VISIBLE);
                            ToastUtils.show(NewsListPage.this, "请检查网络是否连接正常");
                        }
                    };
                    messageHandler.sendMessage(message);
                }

            }) {
                // Starts at 2000 ms with multiplier 1 and up to 10 retries; Volley's default
                // policy adds the current timeout to itself on each retry before the error
                // listener finally runs.
                private final int DEFAULT_TIMEOUT_MS = 2000;
                private final int DEFAULT_MAX_RETRIES = 10;
                private final float DEFAULT_BACKOFF_MULT = 1f;
                private final RetryPolicy retryPolicy = new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);

                @Override
                public RetryPolicy getRetryPolicy() {
                    return retryPolicy;
                }
            };
            jsonObjectRequest.setShouldCache(true);
            mQueue.add(jsonObjectRequest);

            return newsList;
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Counterpart of the AppManager registration made in onCreate.
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each start or resume call here is matched in onPause by an end or pause call with the
        // same page name.
        MobclickAgent.onPageStart("NewsListPage"); // 统计页面
        MobclickAgent.onResume(this);
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NewsListPage");
        MobclickAgent.onPause(this);
        StatService.onPause(this);
    }
}
