/*
 * Shows a paged grid of articles for one category, fetched as JSON with Volley from the
 * article-list endpoint and shown through a TongYongListAdapter. onCreateView looks up the views,
 * starts the first fetch through initData and adds a scroll listener that asks for the next page
 * when the grid's last item is visible. Every view change made from a background thread or a
 * Volley callback is wrapped in a HandlerMission and sent to messageHandler on the main looper.
 * The fields isStatus, next and pageNo are shared by these callbacks and gate paging: a later page
 * is requested only when no request is pending and the server last reported more pages.
 */
package cn.lorvaria.survivalwartwobox.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import cn.lorvaria.survivalwartwobox.MainApplication;
import cn.lorvaria.survivalwartwobox.NewsDetailActivity;
import cn.lorvaria.survivalwartwobox.R;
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

public class ThreeLineFragment extends Fragment {
    private RequestQueue mQueue;
    private Handler messageHandler;
    /**
     * noResult is the empty or offline view; loadMoreView is the footer that stays visible while
     * the server reports further pages.
     */
    private RelativeLayout noResult, loadMoreView;
    private GridView gridView;
    /**
     * Backing list for the adapter. Every page's items are appended here, so the adapter sees new
     * items after notifyDataSetChanged.
     */
    private List<NewsRaiders> swmapList;
    private TongYongListAdapter mAdapter;
    private View loadingTishi;
    /**
     * Category number sent as the typeid query parameter. It is read from the arguments, and
     * Bundle.getInt yields 0 when the key is absent.
     */
    private int typeid;
    private View view;
    /**
     * True while no later-page request is outstanding.
     */
    private boolean isStatus = true;
    /**
     * Latest value of the response's next flag. It starts true, so the first scroll to the end may
     * request page 2. It keeps its old value when the flag cannot be read.
     */
    private boolean next = true;
    /**
     * Page last requested. The first fetch sends no page parameter and counts as page 1.
     */
    private int pageNo = 1;
    /**
     * Never changed in this class, so every request sends an empty keyword parameter.
     */
    private String keywordEncode = "";

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // typeid is taken as soon as arguments are attached, so it is set before onCreateView
        // builds any request URL.
        typeid = args.getInt("typeid");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.fragment_threeline, null);
        // A handler on the main looper, so missions sent from the initData thread or from Volley
        // callbacks update views on the UI thread.
        messageHandler = new MessageHandler(Looper.getMainLooper());
        mQueue = MainApplication.queue;
        swmapList = new ArrayList<>();
        initView();
        initData();
        initClick();
        // Only scroll-state changes are checked; onScroll is empty. For example, with 20 items
        // loaded and position 19 visible when scrolling stops, pageNo goes from 1 to 2 and the URL
        // asks for page=2.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动到底部且还有下一页时加载下一页
                if (view.getLastVisiblePosition() == view.getCount() - 1 && isStatus && next == true) {
                    // isStatus blocks a second page load from starting until this one's response
                    // or error has been handled.
                    isStatus = false;
                    pageNo = pageNo + 1;
                    String url = "http://zhushouapi.lorvaria.cn/index.php?m=Article&a=lists&pageSize=20&typeid=" + typeid + "&page=" + pageNo + "&keyword=" + keywordEncode;
                    JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(final JSONObject response) {
                                    try {
                                        // If next is missing or is not a boolean, the exception is
                                        // printed and next keeps its earlier value.
                                        next = response.getBoolean("next");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Message message = Message.obtain();
                                    message.obj = new MessageHandler.HandlerMission() {
                                        @Override
                                        public void exec() {
                                            // The adapter already wraps swmapList, so appending
                                            // and notifying is enough to show the new items. The
                                            // footer is hidden once the server reports no further
                                            // page.
                                            swmapList.addAll(NetAddress.getTujianData(response));
                                            if (!next)
                                                loadMoreView.setVisibility(View.GONE);
                                            mAdapter.notifyDataSetChanged();
                                            isStatus = true;
                                        }
                                    };
                                    messageHandler.sendMessage(message);
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Message message = Message.obtain();
                                    message.obj = new MessageHandler.HandlerMission() {
                                        @Override
                                        public void exec() {
                                            // The failed page is asked for again on the next scroll.
                                            pageNo = pageNo - 1;
                                            isStatus = true;
                                        }
                                    };
                                    messageHandler.sendMessage(message);
                                    // errorLogView hides the loading hint and shows noResult only
                                    // if swmapList is still empty.
                                    errorLogView();
                                }
                            }) {
                        // Each attempt starts with a 2000 ms timeout, and Volley may retry up to
                        // 10 times before calling the error listener.
                        private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

                        @Override
                        public RetryPolicy getRetryPolicy() {
                            return retryPolicy;
                        }
                    };
                    // The response may be stored in Volley's cache and reused for the same URL.
                    jsonRequest.setShouldCache(true);
                    mQueue.add(jsonRequest);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        return view;
    }

    private void initView() {
        loadMoreView = (RelativeLayout) view.findViewById(R.id.layout_loading);
        gridView = (GridView) view.findViewById(R.id.grid_tongyong);
        noResult = (RelativeLayout) view.findViewById(R.id.tongyong_none_result_layout);
        loadingTishi = view.findViewById(R.id.loading_tishi);
    }

    private void initData() {
        // The connectivity check runs on a new thread, so onCreateView returns without waiting.
        // When offline, no request is made; the grid and loading hint are hidden and noResult is
        // shown.
        new Thread() {
            @Override
            public void run() {
                if (NetTool.isConnecting(getActivity())) {
                    getNetData();
                } else {
                    Message message = Message.obtain();
                    message.obj = new MessageHandler.HandlerMission() {
                        @Override
                        public void exec() {
                            gridView.setVisibility(View.GONE);
                            loadingTishi.setVisibility(View.GONE);
                            noResult.setVisibility(View.VISIBLE);
                        }
                    };
                    messageHandler.sendMessage(message);
                }
            }
        }.start();
    }

    public void getNetData() {
        // First-page request: it has no page parameter, and the server's next flag decides whether
        // the loading footer appears.
        String url = "http://zhushouapi.lorvaria.cn/index.php?m=Article&a=lists&pageSize=20&typeid=" + typeid + "&keyword=" + keywordEncode;
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        try {
                            next = response.getBoolean("next");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Message message = Message.obtain();
                        message.obj = new MessageHandler.HandlerMission() {
                            @Override
                            public void exec() {
                                swmapList.addAll(NetAddress.getTujianData(response));
                                // The adapter is created here on the shared list, and later pages
                                // rely on it. The grid receives the adapter only when it has
                                // items; otherwise noResult replaces the loading hint.
                                mAdapter = new TongYongListAdapter(getActivity(), swmapList);
                                if (next)
                                    loadMoreView.setVisibility(View.VISIBLE);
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
                        messageHandler.sendMessage(message);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A first-page failure leaves pageNo and isStatus unchanged and only
                        // updates the views.
                        errorLogView();
                    }
                }) {
            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
        };
        jsonRequest.setShouldCache(true);
        mQueue.add(jsonRequest);
    }

    /**
     * Used for failures on both the first page and later pages. In both cases it hides the loading
     * hint; the no-result view shows only while the grid holds no items.
     */
    public void errorLogView() {
        Message message = Message.obtain();
        message.obj = new MessageHandler.HandlerMission() {
            @Override
            public void exec() {
                loadingTishi.setVisibility(View.GONE);
                if (swmapList.isEmpty())
                    noResult.setVisibility(View.VISIBLE);
            }
        };
        messageHandler.sendMessage(message);
    }

    private void initClick() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The item at the tapped position comes from the adapter as a NewsRaiders. Its
                // aid, title and litpic are passed to NewsDetailActivity as extras.
                NewsRaiders newsRaiders = (NewsRaiders) gridView.getItemAtPosition(position);
                Intent mIntent = new Intent(getActivity(), NewsDetailActivity.class);
                mIntent.putExtra("aid", newsRaiders.getAid());
                mIntent.putExtra("title", newsRaiders.getTitle());
                mIntent.putExtra("litpic", newsRaiders.getLitpic());
                startActivity(mIntent);

            }
        });
    }

    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume. StatService receives the fragment itself rather
        // than its activity.
        MobclickAgent.onPageEnd("Threeline");
        StatService.onPause(this);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Threeline");
        StatService.onResume(this);
    }
}
