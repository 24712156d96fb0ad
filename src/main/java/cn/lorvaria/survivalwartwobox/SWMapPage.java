/*
 * Lists articles of one typeid in a grid, loading them page by page from a JSON endpoint through a
 * shared Volley queue. onCreate reads typeid and title from the extras and binds the views. It
 * then calls initData, whose background thread checks connectivity and either requests the first
 * page or shows the empty layout. The first response builds the adapter. Later pages are fetched
 * by the scroll listener and appended to the same swmapList, and the two paths share next,
 * isStatus and pageNo. View changes are sent to the main-looper handler as HandlerMission objects.
 */
package cn.lorvaria.survivalwartwobox;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.adapter.TongYongListAdapter;
import cn.lorvaria.survivalwartwobox.data.NewsRaiders;
import cn.lorvaria.survivalwartwobox.util.MessageHandler;
import cn.lorvaria.survivalwartwobox.util.NetAddress;
import cn.lorvaria.survivalwartwobox.util.NetTool;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SWMapPage extends BaseActivity {

    private ImageView ivBack;

    private GridView gridView;

    private TongYongListAdapter mAdapter;

    private RelativeLayout noResult;

    private View loadingTishi;

    private Handler messageHandler;

    private Button btn_search;

    private RequestQueue mQueue;

    private int typeid;

    private String title;

    /**
     * Gate for scroll loading. It is false while a later-page request is in flight and true
     * otherwise.
     */
    private boolean isStatus = true;

    private RelativeLayout loadMoreView;

    /**
     * Holds the server's next flag from the latest response. It starts true, and each response
     * overwrites it if the field parses.
     */
    private boolean next = true;

    /**
     * Number of the last page loaded. The first request sends no page parameter and counts as page
     * 1.
     */
    private int pageNo = 1;

    private TextView searched;

    /**
     * Appended unchanged as the keyword query parameter of both request URLs. Nothing in this
     * class assigns it.
     */
    private String keywordEncode = "";
    /**
     * The single list that every adapter is built on. Both the first-page and later-page responses
     * append to it, so notifyDataSetChanged shows the new items.
     */
    private List<NewsRaiders> swmapList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tongyong_list);

        // Because this handler is bound to the main looper, missions sent from the connectivity
        // thread or from network callbacks are handled on the UI thread.
        messageHandler = new MessageHandler(Looper.getMainLooper());
        // Uses the application-wide request queue held by MainApplication.
        mQueue = MainApplication.queue;
        swmapList = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        // Without extras, typeid stays 0 and title stays null, and both URLs are then built with
        // typeid=0.
        if (bundle != null) {
            typeid = bundle.getInt("typeid");
            title = bundle.getString("title");
        }

        // initView must run first, because initData and initClick both use the views it looks up.
        initView();

        initData();

        initClick();

        // A new page is requested only when the scroll state changes while the last item is
        // visible. Both next and isStatus must be true, and the first page must have created
        // mAdapter.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The bottom is tested only when the scroll state changes, not in onScroll. For
                // example, with 20 items loaded, getCount() is 20 and a request can start once
                // position 19 is visible.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (isStatus && mAdapter != null) {
                        if (next) {
                            isStatus = false;
                            // pageNo is advanced before the request is made, and stepped back if it
                            // fails. The first load sends no page parameter, so the first scroll
                            // load asks for page=2.
                            pageNo++;
                            String url = "http://helper-api.example/index.php?m=Article&a=lists&pageSize=20"
                                    + "&typeid=" + typeid + "&page=" + pageNo
                                    + "&keyword=" + keywordEncode;

                            JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(
                                    url, null,
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(
                                                final JSONObject response) {
                                            try {
                                                // If the field is missing or not a boolean, next
                                                // keeps its previous value.
                                                next = response
                                                        .getBoolean("next");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            Message msg = Message.obtain();
                                            msg.obj = new MessageHandler.HandlerMission() {
                                                @Override
                                                public void exec() {
                                                    // The append and the adapter notification run in the
                                                    // same mission, so the list and the grid change
                                                    // together. When next is false, loadMoreView is
                                                    // hidden because no further pages will be asked for.
                                                    swmapList.addAll(NetAddress
                                                            .getTujianData(response));
                                                    if (!next)
                                                        loadMoreView
                                                                .setVisibility(View.GONE);
                                                    mAdapter.notifyDataSetChanged();
                                                    isStatus = true;
                                                }
                                            };
                                            messageHandler.sendMessage(msg);
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Undoing the advance lets the next bottom scroll ask for the
                                    // same page number again.
                                    pageNo--;
                                    isStatus = true;
                                    errorLogView();

                                }
                            }) {

                                // Same policy as the first-page request: 2000 ms initial timeout,
                                // up to 10 retries and a backoff multiplier of 1.0. A failing
                                // request can therefore be retried many times before the error
                                // listener reopens the gate.
                                private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

                                @Override
                                public RetryPolicy getRetryPolicy() {
                                    return retryPolicy;
                                }
                            };
                            // isStatus is reset when the response or the error arrives, so no
                            // other scroll-state change at the bottom queues a page meanwhile.
                            // Responses may be served from the Volley cache, keyed by the URL that
                            // includes the page number.
                            mJsonObjectRequest.setShouldCache(true);
                            mQueue.add(mJsonObjectRequest);

                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * 初始化控件，绑定布局中的各个view
     */
    private void initView() {
        loadMoreView = (RelativeLayout) findViewById(R.id.layout_loading);
        gridView = (GridView) findViewById(R.id.grid_tongyong);
        noResult = (RelativeLayout) findViewById(R.id.tongyong_none_result_layout);
        loadingTishi = findViewById(R.id.loading_tishi);
        ivBack = (ImageView) findViewById(R.id.btn_back);
        btn_search = (Button) findViewById(R.id.btn_search);
        searched = (TextView) findViewById(R.id.searched);
    }

    /**
     * The connectivity check runs off the main thread. When connected, getNetData queues the
     * request from this worker thread. Without a connection, the grid and loading hint are hidden
     * and the no-result layout is shown.
     */
    private void initData() {
        new Thread() {
            @Override
            public void run() {
                if (NetTool.isConnecting(SWMapPage.this))
                    getNetData();
                else {
                    Message msg = Message.obtain();
                    msg.obj = new MessageHandler.HandlerMission() {
                        @Override
                        public void exec() {
                            gridView.setVisibility(View.GONE);
                            loadingTishi.setVisibility(View.GONE);
                            noResult.setVisibility(View.VISIBLE);
                        }
                    };
                    messageHandler.sendMessage(msg);
                }
            }
        }.start();

    }

    /**
     * Requests the first page without a page parameter. The response sets next, appends the parsed
     * items to swmapList and decides between the grid and the no-result layout. A failure goes to
     * errorLogView.
     */
    public void getNetData() {
        String url = "http://helper-api.example/index.php?m=Article&a=lists&pageSize=20"
                + "&typeid=" + typeid + "&keyword="
                + keywordEncode;
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    next = response.getBoolean("next");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Message msg = Message.obtain();
                msg.obj = new MessageHandler.HandlerMission() {
                    @Override
                    public void exec() {
                        swmapList.addAll(NetAddress
                                .getTujianData(response));
                        // The adapter is created only here, in the first-page response. Until it
                        // exists, mAdapter is null, and the scroll path asks for no later page.
                        mAdapter = new TongYongListAdapter(
                                SWMapPage.this, swmapList);

                        // The loading-more footer is shown only when the server says another page
                        // exists. The scroll path hides it again once a later response reports
                        // next as false.
                        if (next)
                            loadMoreView.setVisibility(View.VISIBLE);

                        // An empty first page leaves the grid without an adapter, even though
                        // mAdapter is no longer null.
                        if (!mAdapter.isEmpty()) {
                            gridView.setAdapter(mAdapter);
                            gridView.setVisibility(View.VISIBLE);
                            loadingTishi.setVisibility(View.GONE);
                            noResult.setVisibility(View.GONE);
                        } else {
                            noResult.setVisibility(View.VISIBLE);
                            loadingTishi.setVisibility(View.GONE);
                        }
                    }
                };
                messageHandler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed first page leaves mAdapter null, so the scroll listener never asks for
                // later pages.
                errorLogView();

            }
        }) {

            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
        };
        mJsonObjectRequest.setShouldCache(true);
        mQueue.add(mJsonObjectRequest);

    }

    /**
     * Shared by both request paths. It hides the loading hint and shows the no-result layout,
     * leaving the grid's visibility as it was.
     */
    public void errorLogView() {
        Message msg = Message.obtain();
        msg.obj = new MessageHandler.HandlerMission() {
            @Override
            public void exec() {
                loadingTishi.setVisibility(View.GONE);
                noResult.setVisibility(View.VISIBLE);
            }
        };
        messageHandler.sendMessage(msg);
    }

    private void initClick() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The search button and the searched text both start SearchPage with the same extras: this
        // list's typeid, a type of "typeid" and intenttype 0.
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SWMapPage.this, SearchPage.class);
                intent.putExtra("typeid", typeid);
                intent.putExtra("type", "typeid");
                intent.putExtra("intenttype", 0);
                startActivity(intent);
            }
        });
        searched.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SWMapPage.this, SearchPage.class);
                intent.putExtra("typeid", typeid);
                intent.putExtra("type", "typeid");
                intent.putExtra("intenttype", 0);
                startActivity(intent);

            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The grid reads this item from its adapter, so it is the NewsRaiders at that
                // index of swmapList. Its aid, title and litpic are passed to the detail screen as
                // extras.
                NewsRaiders captureEntity = (NewsRaiders) gridView
                        .getItemAtPosition(position);
                Intent intent = new Intent(SWMapPage.this,
                        NewsDetailActivity.class);
                intent.putExtra("aid", captureEntity.getAid());
                intent.putExtra("title", captureEntity.getTitle());
                intent.putExtra("litpic", captureEntity.getLitpic());

                startActivity(intent);
            }
        });
    }

    /**
     * activity 生命周期控制
     */
    @Override
    public void onPause() {
        super.onPause();
        // The page end is recorded before the pause calls, matching the start-then-resume order in
        // onResume.
        MobclickAgent.onPageEnd("SWMapPage");
        MobclickAgent.onPause(this);
        StatService.onPause(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SWMapPage");
        MobclickAgent.onResume(this);
        StatService.onResume(this);
    }
}
