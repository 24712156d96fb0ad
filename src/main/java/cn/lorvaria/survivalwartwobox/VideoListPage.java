/*
 * Lists NewsRaiders items for the typeid in the launching intent, fetched 20 per page as JSON
 * through the shared Volley queue and shown by VideoAdapter in a DropDownListView. Pulling down
 * resets pageNo to 1 and reloads, while the bottom control appends the next page. GetDataTask only
 * queues the request. The response and error listeners wrap their UI work in HandlerMission
 * objects sent to a main-looper handler, which update newsList, the adapter, the paging controls
 * and the no-result layout. The fields pageNo, next and newsList are shared by every task.
 */
package cn.lorvaria.survivalwartwobox;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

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

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/****
 * Paged video list for one article type.
 *
 */
public class VideoListPage extends Activity {
    /**
     * This is the backing list shared with the adapter: a drop-down on a non-final page replaces
     * it, and a bottom load appends to it.
     */
    private List<NewsRaiders> newsList;
    /**
     * Holds the next page to request. It starts at 1, rises only after a non-final page loads, and
     * a drop-down resets it to 1.
     */
    private int pageNo = 1;
    private int typeid;
    private String title;
    private Handler messageHandler;
    private RequestQueue mQueue;
    private ProgressBar proLoading;
    private ImageView btn_back;
    /**
     * Set from element 0 of the parsed response; true means more pages follow.
     */
    private boolean next = true;
    private String keywordEncode = "";
    private VideoAdapter newsRaidersAdapter;
    private DropDownListView listView;
    private RelativeLayout layoutNoresult;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_list_zb);
        // Built on the main looper so that network callbacks can post UI work to it.
        messageHandler = new MessageHandler(Looper.getMainLooper());
        mQueue = MainApplication.queue;
        newsList = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        // Reads the typeid from the launch extras; getExtras returns null when the intent has
        // none, so callers must supply extras.
        typeid = bundle.getInt("typeid");
        title = bundle.getString("title");
        intView();
        intData();
        // The first load runs as a drop-down, so it builds the adapter that later bottom loads
        // rely on.
        new GetDataTask(true).execute();
        AppManager.getAppManager().addActivity(this);
    }

    private void intView() {
        listView = (DropDownListView) findViewById(R.id.listview);
        // Pull-to-refresh is on from the start; it may be switched off once a short last page
        // arrives.
        listView.setDropDownStyle(true);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        proLoading = (ProgressBar) findViewById(R.id.progress_list);
        layoutNoresult = (RelativeLayout) findViewById(R.id.news_none_result_layout);
        btn_back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
    }

    private void intData() {
        listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
            public void onDropDown() {
                // Paging is reset before the reload so the request asks for page 1.
                pageNo = 1;
                new GetDataTask(true).execute();
            }
        });
    }

    private String initEncode(String keyword) {
        String result = "";
        try {
            result = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("", "");
        }
        return result;
    }

    private String getUrl(int typeid) {
        // Builds the GET query from 20 items per page, the current pageNo, the typeid and
        // keywordEncode. For example, pageNo 3 and typeid 5 give a query ending in
        // page=3&typeid=5&keyword= followed by keywordEncode.
        return "http://api.guidebox.example/index.php?m=Article&a=lists&pageSize=20&page=" + pageNo + "&typeid=" + typeid + "&keyword=" + keywordEncode;
    }

    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate.
        AppManager.getAppManager().finishActivity(this);
    }

    private class GetDataTask extends AsyncTask<Void, Void, List<NewsRaiders>> {
        /**
         * True for a refresh that replaces the list, false for a bottom load that appends to it.
         */
        private boolean isDropDown;

        public GetDataTask(boolean isDropDown) {
            this.isDropDown = isDropDown;
        }

        protected List<NewsRaiders> doInBackground(Void[] params) {
            // getUrl reads pageNo when the task runs, so the page requested is whatever the
            // previous response left.
            String url = getUrl(typeid);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {

                public void onResponse(JSONObject jsonObject) {
                    // getNewsRaidersData returns an array: element 0 is a Boolean more-pages flag
                    // and element 1 is the page's item list, which may be null.
                    Object result[] = NetAddress.getNewsRaidersData(jsonObject);
                    next = (Boolean) result[0];
                    Message message = Message.obtain();
                    message.obj = new MessageHandler.HandlerMission() {

                        public void exec() {
                            if (result[1] != null && ((List<NewsRaiders>) result[1]).size() > 0) {
                                layoutNoresult.setVisibility(View.GONE);
                                // A page with more after it: pageNo moves on and the bottom
                                // control stays active.
                                if (next) {
                                    pageNo++;
                                    if (isDropDown) {                   //顶部刷新
                                        listView.setDropDownStyle(true);
                                        listView.setOnBottomStyle(true);
                                        listView.setHasMore(true);
                                        // Each bottom tap starts a new non-drop-down task for the
                                        // current pageNo.
                                        listView.setOnBottomListener(new View.OnClickListener() {
                                            public void onClick(View v) {
                                                new GetDataTask(false).execute();
                                            }
                                        });
                                        // Replaces the list with this page and builds a fresh
                                        // adapter. For example, after a refresh returns 20 items
                                        // for page 1, pageNo becomes 2 and the list holds those
                                        // 20.
                                        newsList = (List<NewsRaiders>) result[1];
                                        newsRaidersAdapter = new VideoAdapter(VideoListPage.this, newsList, listView, 0);
                                        listView.setAdapter(newsRaidersAdapter);
                                        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
                                        // Shows the completion time, formatted as MM-dd HH:mm:ss,
                                        // after the 更新于 label.
                                        listView.onDropDownComplete("更新于" + formatter.format(new Date()));
                                    } else {
                                        // Appends to the list the adapter already holds; this path
                                        // assumes an earlier drop-down load created
                                        // newsRaidersAdapter.
                                        newsList.addAll((List<NewsRaiders>) result[1]);
                                        newsRaidersAdapter.notifyDataSetChanged();
                                        listView.onBottomComplete();
                                    }
                                } else {
                                    // Last page. Fewer than 8 items also turns off the drop-down
                                    // style. A drop-down replaces the list, a bottom load appends
                                    // the page, and setHasMore(false) ends bottom loading.
                                    if (((List<NewsRaiders>) result[1]).size() < 8) {
                                        listView.setDropDownStyle(false);
                                    }
                                    if (isDropDown) {
                                        newsList.clear();
                                        listView.onDropDownComplete("更新于" + new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date()));
                                    }
                                    newsList.addAll((List<NewsRaiders>) result[1]);
                                    // The adapter is rebuilt over newsList in both last-page
                                    // cases.
                                    newsRaidersAdapter = new VideoAdapter(VideoListPage.this, newsList, listView, 0);
                                    listView.setAdapter(newsRaidersAdapter);
                                    listView.setHasMore(false);
                                    listView.onBottomComplete();
                                }
                            } else {
                                // A null or empty page, including an empty page after earlier
                                // ones, ends the refresh and paging and shows the no-result layout.
                                if (isDropDown) {
                                    listView.onDropDownComplete();
                                }
                                listView.setHasMore(false);
                                listView.onBottomComplete();
                                layoutNoresult.setVisibility(View.VISIBLE);
                            }
                            // Hidden after every successful response, whichever branch ran.
                            proLoading.setVisibility(View.GONE);
                        }
                    };
                    messageHandler.sendMessage(message);
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError volleyError) {
                    Message message = Message.obtain();
                    message.obj = new MessageHandler.HandlerMission() {

                        public void exec() {
                            // On failure only the control that started the load is completed.
                            // pageNo and newsList stay unchanged, so the next attempt asks for the
                            // same page.
                            if (isDropDown) {
                                listView.onDropDownComplete();
                            } else {
                                listView.onBottomComplete();
                            }
                            proLoading.setVisibility(View.GONE);
                            layoutNoresult.setVisibility(View.VISIBLE);
                            ToastUtils.show(VideoListPage.this, "请检查网络是否连接正常");
                        }
                    };
                    messageHandler.sendMessage(message);
                }
            }) {
                // Volley's DefaultRetryPolicy here uses a 2000 ms initial timeout, up to 10
                // retries and a backoff multiplier of 1.0. With that multiplier each retry's
                // timeout grows by its own value: 2000 ms, then 4000 ms, then 8000 ms.
                private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

                @Override
                public RetryPolicy getRetryPolicy() {
                    return retryPolicy;
                }
            };
            // Lets Volley store and serve this GET through its cache.
            request.setShouldCache(true);
            mQueue.add(request);
            return newsList;
        }
    }

    protected void onResume() {
        super.onResume();
        // The same page name is ended in onPause, so start and end pair up.
        MobclickAgent.onPageStart("NewsListPage");
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NewsListPage");
        MobclickAgent.onPause(this);
    }
}
