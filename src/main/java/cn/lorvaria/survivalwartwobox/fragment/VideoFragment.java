/*
 * Shows a paged grid of articles for the category given in the fragment arguments, fetched as JSON
 * with Volley and shown through a VideoGridAdapter. onCreateView reads typeid, looks up the views,
 * starts the first fetch on a background thread and adds a scroll listener that requests the next
 * page when the last item is visible. View updates from that thread and from Volley callbacks are
 * sent as HandlerMission objects to a main-looper handler. The fields isStatus, next and pageNo,
 * shared across these callbacks, allow only one later-page request at a time and stop paging once
 * the server reports no further page.
 */
package cn.lorvaria.survivalwartwobox.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import cn.lorvaria.survivalwartwobox.adapter.VideoGridAdapter;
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

public class VideoFragment extends Fragment {
    private RequestQueue mQueue;
    private Handler messageHandler;
    /**
     * noResult is shown when offline or when nothing loaded; loadMoreView is the footer shown
     * while more pages remain.
     */
    private RelativeLayout noResult, loadMoreView;
    private GridView gridView;
    /**
     * Shared item list. The adapter is built on it and every page appends to it, so
     * notifyDataSetChanged is enough to show new items.
     */
    private List<NewsRaiders> swmapList;
    private VideoGridAdapter mAdapter;
    private View loadingTishi;
    /**
     * Read from the "typeid" argument in onCreateView. Bundle.getInt gives 0 when the key is
     * absent.
     */
    private int typeid;
    private View view;
    /**
     * True while no later-page request is pending. It is cleared before a request and set again
     * after its success or failure is handled.
     */
    private boolean isStatus = true;
    /**
     * Server's latest next flag. It starts true and keeps its old value if a response lacks a
     * readable flag.
     */
    private boolean next = true;
    /**
     * Last page requested; the first fetch has no page parameter and counts as page 1.
     */
    private int pageNo = 1;
    /**
     * Never assigned in this class, so the keyword parameter is always sent empty.
     */
    private String keywordEncode = "";

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_video_list, null);
        // Missions sent to this handler run on the main looper, so views are changed only on the
        // UI thread.
        messageHandler = new MessageHandler(Looper.getMainLooper());
        mQueue = MainApplication.queue;
        swmapList = new ArrayList<>();
        Bundle arguments = getArguments();
        // typeid must be set before initData, because the first request URL is built from it.
        typeid = arguments.getInt("typeid");
        initView();
        initData();
        initClick();
        // Only scroll-state changes are checked. For example, with 20 items loaded and position 19
        // visible, pageNo goes from 1 to 2 and page=2 is requested.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动到底部且还有下一页时加载下一页
                if (view.getLastVisiblePosition() == view.getCount() - 1 && isStatus && next == true) {
                    // isStatus keeps a second request from starting until this one's response or
                    // error has been handled.
                    isStatus = false;
                    pageNo = pageNo + 1;
                    String url = "http://zhushouapi.lorvaria.cn/index.php?m=Article&a=lists&pageSize=20&typeid=" + typeid + "&page=" + pageNo + "&keyword=" + keywordEncode;
                    JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(final JSONObject response) {
                                    try {
                                        // A missing or non-boolean next field is printed as an
                                        // error, and the previous next value stays.
                                        next = response.getBoolean("next");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Message message = Message.obtain();
                                    message.obj = new MessageHandler.HandlerMission() {
                                        @Override
                                        public void exec() {
                                            // The new items go into the list the adapter already
                                            // holds. The footer is hidden when the server says no
                                            // page follows.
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
                                    // Hides the loading hint; noResult appears only if no items
                                    // were ever loaded.
                                    errorLogView();
                                }
                            }) {
                        // Starts with a 2000 ms timeout per attempt, and Volley may retry up to 10
                        // times before reporting an error.
                        private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

                        @Override
                        public RetryPolicy getRetryPolicy() {
                            return retryPolicy;
                        }
                    };
                    // Allows Volley to keep the response in its cache and reuse it for an
                    // identical URL.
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
        // The connectivity check runs off the main thread. When offline, no request is sent and
        // the grid and loading hint give way to noResult.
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
        // First-page URL: no page parameter, same page size of 20 as later pages.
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
                                // The adapter is created only here, and the paging callbacks
                                // depend on it. The grid gets it only when it holds items;
                                // otherwise noResult replaces the loading hint.
                                mAdapter = new VideoGridAdapter(getActivity(), swmapList);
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
                        // A first-page failure changes neither pageNo nor isStatus; it only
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
     * Shared by first-page and later-page failures. Both hide the loading hint; the no-result view
     * shows only while the grid holds no items.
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
                // The tapped item is the adapter's NewsRaiders. Its aid, title and litpic become
                // extras for NewsDetailActivity.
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
        MobclickAgent.onPageEnd("VideoFragment");
        // Besides the page end, both analytics services are told the hosting activity paused,
        // mirrored in onResume.
        MobclickAgent.onPause(getActivity());
        StatService.onPause(getActivity());
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("VideoFragment");
        MobclickAgent.onResume(getActivity());
        StatService.onResume(getActivity());
    }
}
