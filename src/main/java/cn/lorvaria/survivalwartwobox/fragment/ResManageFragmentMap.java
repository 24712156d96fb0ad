/*
 * Shows a paged list of resource entries for one type id and opens a detail screen when a row is
 * tapped; the type id comes from the fragment arguments. Each load is a GetDataTask that builds a
 * GET request and puts it on the shared Volley queue. The response goes to setData, which reads
 * the has-more flag and the item list and posts the list and view updates to a main-looper
 * handler. The fields pageNo, newsList and the adapter are shared by every load: a pull-down or a
 * search resets pageNo to 1 and replaces the list, while a tap on the list footer appends the next
 * page. setParams puts the fragment into search mode, so later pull-downs repeat the same keyword.
 */
package cn.lorvaria.survivalwartwobox.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import cn.lorvaria.survivalwartwobox.MainApplication;
import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.ResManagerDetailPage;
import cn.lorvaria.survivalwartwobox.adapter.ResManageAdatper;
import cn.lorvaria.survivalwartwobox.data.NewsRaiders;
import cn.lorvaria.survivalwartwobox.download.DownloadManager;
import cn.lorvaria.survivalwartwobox.download.DownloadService;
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ResManageFragmentMap extends Fragment {

    private View raidersView;

    private DropDownListView listView;
    private ProgressBar pbLoading;

    private ResManageAdatper newsRaidersAdapter;
    private Handler messageHandler;
    /**
     * Next page to request. It starts at 1, is reset to 1 by a pull-down and by setParams, and
     * rises by one after each non-empty response whose has-more flag is true.
     */
    public int pageNo = 1;
    // 数据链表
    private List<NewsRaiders> newsList;
    private RequestQueue mQueue;
    // 下载管理
    private DownloadManager downloadManager;
    /**
     * Has-more flag from the latest parsed response, written in setData before the UI message is
     * sent.
     */
    private boolean next = false;
    /**
     * Only ever set to true in this class, by setParams, so once a search has run every later
     * pull-down repeats searchKey.
     */
    private boolean isFromSearch = false;
    private String searchKey = "";

    /**
     * Read from the "typeid" argument in onCreateView and put into every request URL.
     * Bundle.getInt gives 0 when the key is absent.
     */
    private int typeid;

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ResManageFragment");
        StatService.onPause(getActivity());
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ResManageFragment");

        // Redraws the rows from the current list when the fragment shows again; the adapter is
        // null until the first non-empty refresh builds it.
        if (newsRaidersAdapter != null)
            newsRaidersAdapter.notifyDataSetChanged();

        StatService.onResume(getActivity());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        raidersView = inflater.inflate(R.layout.resmanage_list, container,
                false);
        ViewUtils.inject(getActivity());
        downloadManager = DownloadService.getDownloadManager(getActivity());

        // Bound to the main looper, so setData and the error listener can hand UI work to it from
        // whichever thread calls them.
        messageHandler = new MessageHandler(Looper.getMainLooper());
        mQueue = MainApplication.queue;

        // The adapter is built over this same list instance, so the clear and addAll calls in
        // setData change what it shows.
        newsList = new ArrayList<NewsRaiders>();

        typeid = getArguments().getInt("typeid");

        initView();
        initClick();

        // The first load is a refresh of page 1 with no keyword.
        new GetDataTask(true, false, "").execute();

        return raidersView;
    }

    private void initView() {
        // 获取View
        listView = (DropDownListView) raidersView
                .findViewById(R.id.listview_raiders);
        pbLoading = (ProgressBar) raidersView
                .findViewById(R.id.progress_list_raiders);
    }

    /**
     * 初始化View事件
     */
    private void initClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 打开详情页
                NewsRaiders newRaiders = new NewsRaiders();
                if (listView.getHeaderViewsCount() == 0) {
                    newRaiders = (NewsRaiders) listView.getItemAtPosition(position);
                } else {
                    newRaiders = (NewsRaiders) listView.getItemAtPosition(position);
                }
                // The whole item reaches the detail screen through a static field, and its id,
                // title, image and writer strings also travel as intent extras.
                ResManagerDetailPage.newRaiders = newRaiders;
                Intent intent = new Intent(getActivity(),
                        ResManagerDetailPage.class);
                Bundle bundle = new Bundle();
                bundle.putString("aid",
                        newRaiders.getAid());
                bundle.putString("title",
                        newRaiders.getTitle());
                bundle.putString("litpic",
                        newRaiders.getLitpic());
                bundle.putString("writer",
                        newRaiders.getWriter());
                intent.putExtras(bundle);
                startActivity(intent);
            }

        });

        try {
            listView.setDropDownStyle(false);

            // A pull-down restarts at page 1 and repeats the current search if one has been set.
            listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
                @Override
                public void onDropDown() {
                    pageNo = 1;
                    if (isFromSearch) {
                        new GetDataTask(true, true, searchKey).execute();
                    } else {
                        new GetDataTask(true, false, "").execute();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 设置数据
     *
     * @param isDropDown
     * @param json
     */
    private void setData(final boolean isDropDown, final boolean isSearch,
                         JSONObject json, final String keyWord) {
        // Element 0 is unboxed as the Boolean has-more flag and element 1 is read as the item
        // list.
        final Object[] result = NetAddress.getNewsRaidersData(json);
        next = (Boolean) result[0];
        // 处理页面
        Message message = Message.obtain();
        // The view work is wrapped in a mission and sent as a message to the main-looper handler
        // instead of running here.
        message.obj = new MessageHandler.HandlerMission() {
            public void exec() {
                // For a non-empty page, hide the spinner, enable the bottom footer and advance
                // pageNo. For example, page 1 returns items with next true, so pageNo becomes 2
                // and the next footer tap requests page 2.
                if (result[1] != null && ((List) result[1]).size() > 0) {
                    pbLoading.setVisibility(View.GONE);

                    listView.setOnBottomStyle(true);

                    if (next) {
                        pageNo++;
                    } else {
                        listView.setHasMore(false);
                    }
                    if (isDropDown)// 下拉刷新
                    {
                        newsList.clear();
                        newsList.addAll((List) result[1]);
                        // With fewer than 10 items and a header present, drop-down style is
                        // switched off.
                        if (((List) result[1]).size() < 10) {
                            if (listView.getHeaderViewsCount() != 0) {
                                listView.setDropDownStyle(false);
                            }
                        }
                        // The footer listener is reinstalled on every refresh, so it captures this
                        // load's search flag and keyword. Each tap loads the current pageNo and
                        // appends the result.
                        listView.setOnBottomListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isSearch) {
                                    new GetDataTask(false, true, keyWord)
                                            .execute();
                                } else {
                                    new GetDataTask(false, false, "").execute();
                                }
                            }
                        });

                        // If the fragment has lost its activity, stop before building an adapter
                        // that needs a Context. The list contents are already replaced but nothing
                        // is redrawn.
                        if (getActivity() == null) {
                            return;
                        }
                        // Each refresh sets a new adapter over the same newsList.
                        newsRaidersAdapter = new ResManageAdatper(
                                getActivity(), newsList);
                        listView.setAdapter(newsRaidersAdapter);

                        SimpleDateFormat format = new SimpleDateFormat(
                                "MM-dd HH:mm:ss");

                        // The drop-down header shows an update time formatted as month-day and
                        // 24-hour time.
                        listView.onDropDownComplete("更新于" + format.format(new Date()));
                        if (!next) {
                            listView.setHasMore(false);
                            listView.onBottomComplete();
                        }
                    } else// 上拉加载
                    {
                        // This append path uses the adapter from an earlier refresh; the bottom
                        // listener that starts appends is only installed in the refresh branch
                        // above.
                        newsList.addAll((List) result[1]);
                        newsRaidersAdapter.notifyDataSetChanged();
                        listView.onBottomComplete();
                    }
                } else {
                    // With an empty or missing list, mark that there are no more pages and show
                    // the no-guides toast, whether the load was a refresh or an append. pageNo is
                    // left unchanged.
                    pbLoading.setVisibility(View.GONE);
                    // A refresh or new search that finds nothing empties the list.
                    if (isDropDown) {
                        newsList.clear();
                        if (newsRaidersAdapter != null)
                            newsRaidersAdapter.notifyDataSetChanged();
                        listView.onDropDownComplete("更新于" + new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date()));
                    }
                    listView.setHasMore(false);
                    listView.onBottomComplete();
                    ToastUtils.show(getActivity(), "没有攻略");
                }
            }
        };
        messageHandler.sendMessage(message);
    }

    /**
     * 异步加载数据
     *
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        /**
         * Each task fixes its mode when it is built, but reads pageNo from the fragment only when
         * doInBackground runs.
         */
        private boolean isDropDown;
        private boolean isSearch = false;
        private String keyWord;

        public GetDataTask(boolean isDropDown, boolean isSearch, String keyWord) {
            this.isDropDown = isDropDown;
            this.isSearch = isSearch;
            this.keyWord = keyWord;
        }

        @Override
        protected String[] doInBackground(Void... params) {
            // 搜索词需编码后再拼入URL
            String encodedKey = keyWord;
            try {
                if (keyWord != null) {
                    // The keyword is URL-encoded as UTF-8; for example, a space becomes '+'.
                    encodedKey = URLEncoder.encode(keyWord, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
            }
            // The query carries typeid, a fixed page size of 12, the current pageNo and the
            // encoded keyword.
            final String url = "http://helper.example/index.php?"
                    + "m=Wodeshijie&a=lists&typeid=" + typeid + "&pageSize=12&page="
                    + pageNo + "&keyword=" + encodedKey;

            // doInBackground only builds and enqueues the request and returns null. Results arrive
            // through these listeners.
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            setData(isDropDown, isSearch, response, keyWord);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On failure, hide the spinner, finish whichever gesture started the load and
                    // show the same toast; pageNo and the list stay as they were.
                    Message message = Message.obtain();
                    message.obj = new MessageHandler.HandlerMission() {
                        public void exec() {
                            pbLoading.setVisibility(View.GONE);
                            if (isDropDown)
                                listView.onDropDownComplete();
                            else
                                listView.onBottomComplete();
                            ToastUtils.show(getActivity(), "没有攻略");
                        }
                    };
                    messageHandler.sendMessage(message);
                }
            }) {
                // Volley's policy: a 2000 ms first timeout and at most 10 retries. Each retry adds
                // timeout × 1.0, so the waits run 2 s, 4 s, 8 s.
                private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2 * 1000, 10, 1.0f);

                @Override
                public RetryPolicy getRetryPolicy() {
                    return retryPolicy;
                }
            };
            // Volley caches GET responses keyed by URL, so each page and keyword pair is cached
            // separately.
            jsonRequest.setShouldCache(true);

            mQueue.add(jsonRequest);

            return null;
        }
    }

    /**
     * Public entry point for search: reset to page 1, remember the key for later pull-downs, and
     * start a refresh in search mode.
     */
    public void setParams(String searchKey) {
        pageNo = 1;
        this.searchKey = searchKey;
        isFromSearch = true;
        new GetDataTask(true, true, searchKey).execute();
    }

    public void onDestroy() {
        super.onDestroy();
        try {
            // 保存下载的任务
            if (newsRaidersAdapter != null && downloadManager != null)
                downloadManager.backupDownloadInfoList();

        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

}
