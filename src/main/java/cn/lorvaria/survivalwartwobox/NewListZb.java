/*
 * Shows one article category as a scrolling list and lets the user filter it by keyword. The
 * category id and title come from the launching intent. Every load calls getUrl, which builds a
 * GET URL from the shared pageNo, typeid and keyword fields, and queues the request on the
 * app-wide Volley queue. Each answer or error is wrapped in a HandlerMission and sent to a handler
 * on the main looper, where the list, adapter, footer and progress views are changed. The first
 * page and each pull-down go through GetDataTask, reaching the bottom of the list loads the next
 * page, and typing in the search box reloads page 1 with the new keyword.
 */
package cn.lorvaria.survivalwartwobox;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * All paging and search state lives in fields shared by the scroll listener, the text watcher and
 * GetDataTask, so each request reads pageNo and keyword at the moment its URL is built.
 */
public class NewListZb extends Activity {

    private ImageView btn_back;
    private DropDownListView listView;
    private VideoAdapter newsRaidersAdapter;
    /**
     * Backing list handed to the adapter. A refresh or search replaces it with the parsed page and
     * builds a new adapter, while load-more appends to it and calls notifyDataSetChanged.
     */
    private List<NewsRaiders> newsList;
    /**
     * Page number put in the next URL, starting at 1. Refresh, search and the search button reset
     * it to 1, and load-more raises it before building the URL.
     */
    private int pageNo = 1;
    /**
     * Has-more flag taken from element 0 of each parsed response; the scroll listener starts a
     * load-more only while it is true.
     */
    private boolean next = true;

    /**
     * App-wide Volley queue from MainApplication; every request in this screen is added to it.
     */
    private RequestQueue mQueue;

    private ProgressBar proLoading;

    private int typeid;
    private String title;

    /**
     * Bound to the main looper in onCreate. Every network callback hands it a HandlerMission so
     * that view changes are made from that looper.
     */
    private Handler messageHandler;
    private TextView tvTitle;

    private Button searchbtn;

    /**
     * Lets only one load-more request start from the scroll listener. It is cleared just before
     * that request is queued and set again when its answer or error arrives.
     */
    private boolean isStatus = true;

    private RelativeLayout layoutNoresult;

    /**
     * Holds the search text already URL-encoded, because getUrl appends it to the query string
     * unchanged.
     */
    private String keyword = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_list);
        // The handler and queue must exist before the GetDataTask below runs, since its request
        // and callbacks use both.
        messageHandler = new MessageHandler(Looper.getMainLooper());
        mQueue = MainApplication.queue;

        newsList = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        typeid = bundle.getInt("typeid");
        title = bundle.getString("title");
        // intView has to run before intData, which attaches listeners to the list view that
        // intView looks up; both must come before the first load.
        intView();
        intData();
        new GetDataTask(true).execute();
        AppManager.getAppManager().addActivity(this);
    }

    private void intView() {
        listView = (DropDownListView) findViewById(R.id.listview);
        // Both list styles are switched off here, so on this screen paging is driven by the scroll
        // listener in intData.
        listView.setDropDownStyle(false);
        listView.setOnBottomStyle(false);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        proLoading = (ProgressBar) findViewById(R.id.progress_list);
        searchbtn = (Button) findViewById(R.id.searchbtn);
        layoutNoresult = (RelativeLayout) findViewById(R.id.news_none_result_layout);
        tvTitle.setText(title);
        intheadview();

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search button re-runs a refresh from page 1 with whatever keyword the text
                // watcher last stored.
                pageNo = 1;
                new GetDataTask(true).execute();

            }
        });
    }


    private void intData() {

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //滑动到最后一项时加载下一页
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    // The adapter exists only after a first page has been applied, so no load-more
                    // can start before the initial result arrives.
                    if (isStatus && newsRaidersAdapter != null) {
                        if (next) {
                            isStatus = false;
                            // The page number is advanced before the URL is built, and stepped back
                            // if the request fails. With pageNo 1, this request asks for page=2.
                            pageNo += 1;
                            String url = getUrl(typeid);
                            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    // The parsed result is used as a pair: element 0 is cast to
                                    // boolean as the has-more flag, and element 1 is the page's
                                    // item list.
                                    final Object[] result = NetAddress.getNewsRaidersData(jsonObject);
                                    next = (boolean) result[0];
                                    Message message = Message.obtain();
                                    message.obj = new MessageHandler.HandlerMission() {
                                        @Override
                                        public void exec() {
                                            // A non-empty page is appended to the current list. An
                                            // empty or null page turns the footer off and tells
                                            // the user there is nothing more.
                                            if (result[1] != null && ((List) result[1]).size() > 0) {

                                                newsList.addAll((List) result[1]);
                                                newsRaidersAdapter.notifyDataSetChanged();

                                                listView.onBottomComplete();
                                            } else {
                                                listView.setHasMore(false);
                                                listView.onBottomComplete();
                                                ToastUtils.show(NewListZb.this, "没有更多了");
                                            }
                                            proLoading.setVisibility(View.GONE);
                                            isStatus = true;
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
                                            pageNo -= 1;
                                            isStatus = true;
                                            proLoading.setVisibility(View.GONE);
                                            layoutNoresult.setVisibility(View.VISIBLE);
                                            ToastUtils.show(NewListZb.this, "请检查网络是否连接正常");
                                        }
                                    };
                                    messageHandler.sendMessage(message);
                                }
                            }) {
                                // The policy starts at 2000 ms with multiplier 1 and allows up to
                                // 10 retries. Volley's default policy adds the current timeout to
                                // itself on each retry (2 s, 4 s, 8 s and so on), so a failing
                                // request can take a long time to reach onErrorResponse.
                                private final int DEFAULT_TIMEOUT_MS = 2000;
                                private final int DEFAULT_MAX_RETRIES = 10;
                                private final float DEFAULT_BACKOFF_MULT = 1f;
                                private final RetryPolicy retryPolicy = new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);

                                @Override
                                public RetryPolicy getRetryPolicy() {
                                    return retryPolicy;
                                }
                            };
                            // With caching on, Volley may answer a repeated URL from its cache.
                            jsonObjectRequest.setShouldCache(true);
                            mQueue.add(jsonObjectRequest);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // A pull-down restarts from page 1 and keeps the current keyword.
        listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
            @Override
            public void onDropDown() {
                pageNo = 1;
                new GetDataTask(true).execute();
            }
        });
    }

    /**
     * 根据不同条件获取到url地址
     *
     * @param typeid
     * @return url
     */

    private String getUrl(int typeid) {
        // For example, pageNo 2, typeid 5 and keyword abc give ...&page=2&typeid=5&keyword=abc.
        // The page size is fixed at 20.
        return "http://api.example/index.php?m=Article&a=lists&pageSize=20&page=" + pageNo + "&" + "typeid" + "=" + typeid + "&keyword=" + keyword;
    }

    /**
     * Loads the page that pageNo names. isDropDown chooses whether the answer replaces the list
     * and adapter or is appended to the existing list.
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
                    final Object[] result = NetAddress.getNewsRaidersData(jsonObject);
                    next = (boolean) result[0];
                    Message message = Message.obtain();
                    message.obj = new MessageHandler.HandlerMission() {

                        @Override
                        public void exec() {

                            // An answer hides the no-result layout an earlier error or empty page
                            // left; an empty first page shows it again below.
                            layoutNoresult.setVisibility(View.GONE);
                            // When more pages exist, a non-empty page replaces the list (refresh)
                            // or extends it (load-more). An empty page ends paging and shows the
                            // no-result layout.
                            if (next) {

                                if (result[1] != null && ((List) result[1]).size() > 0) {


                                    if (isDropDown) {
                                        newsList = (List) result[1];


                                        newsRaidersAdapter = new VideoAdapter(NewListZb.this, newsList, listView, 0);

                                        listView.setAdapter(newsRaidersAdapter);

                                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                                "MM-dd HH:mm:ss");
                                        // Ends the pull-down indicator with a time stamp in
                                        // month-day hour:minute:second form.
                                        listView.onDropDownComplete("更新于" + dateFormat.format(new Date()));

                                    } else {

                                        newsList.addAll((List) result[1]);
                                        newsRaidersAdapter.notifyDataSetChanged();

                                        listView.onBottomComplete();
                                    }

                                } else {
                                    listView.setHasMore(false);
                                    listView.onBottomComplete();
                                    layoutNoresult.setVisibility(View.VISIBLE);
                                }
                            } else {



                                // When there are no further pages, the list is replaced by
                                // whatever came back, a new adapter is set, and the footer is
                                // marked as having nothing more.
                                newsList = (List) result[1];

                                newsRaidersAdapter = new VideoAdapter(NewListZb.this, newsList, listView, 0);
                                listView.setAdapter(newsRaidersAdapter);
                                listView.onDropDownComplete("更新于" + new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date()));
                                listView.setHasMore(false);
                                listView.onBottomComplete();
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
                            // A failure keeps the current list. It only hides the progress bar,
                            // shows the no-result layout and displays a network toast.
                            proLoading.setVisibility(View.GONE);
                            layoutNoresult.setVisibility(View.VISIBLE);
                            ToastUtils.show(NewListZb.this, "请检查网络是否连接正常");
                        }
                    };
                    messageHandler.sendMessage(message);
                }

            }) {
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

   /**
    * Wires up the search box. Tapping the placeholder layout swaps it for the EditText, and each
    * text change stores the encoded keyword and fires a page-1 search.
    */
   private void intheadview(){

        final RelativeLayout edclick = (RelativeLayout)findViewById(R.id.ed_click);
        final EditText ed = (EditText) findViewById(R.id.edit);

        edclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  edclick.setVisibility(View.GONE);
                  ed.setFocusable(true);
                  ed.setVisibility(View.VISIBLE);
            }
        });



        ed.addTextChangedListener(new TextWatcher() {
             @Override
             public void beforeTextChanged(CharSequence s, int start, int count, int after) {

             }

             @Override
             public void onTextChanged(CharSequence s, int start, int before, int count) {
                 // The trimmed text is URL-encoded so it can go straight into the query string;
                 // for example, "a b" becomes "a+b".
                 keyword = ed.getText().toString().trim();
                 try {
                     keyword = URLEncoder.encode(keyword, "UTF-8");
                 } catch (UnsupportedEncodingException e) {
                     Log.e("", "");
                 }
                 if (keyword == null) {
                     keyword = "";
                 }
             }

             @Override
             public void afterTextChanged(Editable s) {
                 // Every edit, including deleting all text, immediately sends a request for page 1
                 // with the current keyword. There is no debounce, so several responses may
                 // arrive out of order, and the last one applied wins.
                 pageNo = 1;
                 String url = getUrl(typeid);

                 JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
                     @Override
                     public void onResponse(JSONObject jsonObject) {
                         final Object[] result = NetAddress.getNewsRaidersData(jsonObject);
                         // Updating next from the search result means a later scroll to the bottom
                         // pages through the search results, since getUrl keeps using this
                         // keyword.
                         next = (boolean) result[0];
                         Message message = Message.obtain();
                         message.obj = new MessageHandler.HandlerMission() {

                             @Override
                             public void exec() {

                                     // A non-empty result replaces the list and adapter. An empty
                                     // result keeps the old list on screen, turns the footer off
                                     // and tells the user nothing was found.
                                     if (result[1] != null && ((List) result[1]).size() > 0) {

                                                         layoutNoresult.setVisibility(View.GONE);
                                                         newsList = (List) result[1];
                                                         newsRaidersAdapter = new VideoAdapter(NewListZb.this, newsList, listView, 0);
                                                         listView.setAdapter(newsRaidersAdapter);
                                                         SimpleDateFormat dateFormat = new SimpleDateFormat(
                                                                 "MM-dd HH:mm:ss");
                                                         listView.onDropDownComplete("更新于" + dateFormat.format(new Date()));
                                     } else {
                                         listView.setHasMore(false);
                                         listView.onBottomComplete();
                                         ToastUtils.show(getApplicationContext(), "没有搜索到物品");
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
                                 proLoading.setVisibility(View.GONE);
                                 layoutNoresult.setVisibility(View.VISIBLE);
                                 ToastUtils.show(NewListZb.this, "请检查网络是否连接正常");
                             }
                         };
                         messageHandler.sendMessage(message);
                     }

                 }) {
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
             }
         });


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
        // same page name, which is the same name NewsListPage uses.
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
