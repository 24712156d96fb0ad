/*
 * Lists videos for one of four categories chosen from a side list, with pull-to-refresh and
 * tap-to-load-more paging. Each load is a GetDataTask that queues a Volley JSON request built from
 * the shared pageNo and the task's category id. The response or error is wrapped in a
 * HandlerMission and sent to a handler on the main looper, which updates the list views. typeid
 * and pageNo are shared state: a category tap or a pull-down resets pageNo to 1, a load that
 * returns items advances it, and a result whose category no longer matches typeid is discarded.
 * Touching the search field or button opens SearchPage instead of searching here.
 */
package cn.lorvaria.survivalwartwobox;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.lorvaria.survivalwartwobox.adapter.ZhuBoAdapter2;
import cn.lorvaria.survivalwartwobox.adapter.ZhuBobtnAdapter;
import cn.lorvaria.survivalwartwobox.data.NewsRaiders;
import cn.lorvaria.survivalwartwobox.data.ZhuBoData;
import cn.lorvaria.survivalwartwobox.util.MessageHandler;
import cn.lorvaria.survivalwartwobox.util.NetAddress;
import cn.lorvaria.survivalwartwobox.util.ToastUtils;
import cn.lorvaria.survivalwartwobox.view.DropDownListView;
import cn.lorvaria.survivalwartwobox.view.DropDownListView.OnDropDownListener;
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

public class AllVideo extends BaseActivity {

	private ListView listbtn;
	private DropDownListView listView;

	private ZhuBobtnAdapter zbadapter;
	private ZhuBoAdapter2 newsRaidersAdapter;

	private RequestQueue mQueue;
	private ProgressBar proLoading;
	private RelativeLayout layoutNoresult;

	/**
	 * Set from element 0 of each parsed response; true means the server reported another page.
	 */
	private boolean next = false;
	/**
	 * Page number for the next request; getUrl reads it when the request is built, not when the
	 * task is created.
	 */
	private int pageNo = 1;
	private List<NewsRaiders> newsList;

	private String key = "";
	private Handler messageHandler;
	private ImageView ivBack;
	/**
	 * Starts at the id of the first entry added in intListen, so the first load matches the first
	 * category shown.
	 */
	private int typeid = 39095;
	private List<ZhuBoData> buttonlist = new ArrayList<ZhuBoData>();
	private EditText searched;
	private Button btn_search;
	private ImageView cancle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainzhubo_list);
		// Built on the main looper so missions sent from the network callbacks run on the UI
		// thread, where views may be changed.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		// Uses the application-wide request queue rather than creating one per screen.
		mQueue = MainApplication.queue;
		newsList = new ArrayList<NewsRaiders>();
		initView();
		intListen();
		intData();
		// Runs after intListen and intData, so the category adapter and the list listeners exist
		// before the first response arrives.
		new GetDataTask(true, typeid).execute();
	}

	private void initView() {
		listbtn = (ListView) findViewById(R.id.lift_btn);
		listView = (DropDownListView) findViewById(R.id.listview_zhubo);
		proLoading = (ProgressBar) findViewById(R.id.progress_list_zhubo);
		layoutNoresult = (RelativeLayout) findViewById(R.id.news_none_result_layout_zhubo);
		ivBack = (ImageView) findViewById(R.id.btn_back);

		searched = (EditText) findViewById(R.id.searched);
		btn_search = (Button) findViewById(R.id.btn_search);
		cancle = (ImageView) findViewById(R.id.cancle);
	}

	private void intData() {
		ivBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the soft keyboard tied to the search field before leaving, so it does not
				// stay up over the previous screen.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searched.getWindowToken(), 0);
				finish();
			}
		});
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searched.setText("");
			}
		});
		btn_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 进入搜索页面
				Intent in = new Intent(AllVideo.this, SearchPage.class);
				in.putExtra("typeid", "39096");
				in.putExtra("type", "typeid");
				startActivity(in);
			}
		});

		// The search button, this focus listener and the click listener below all start SearchPage
		// with the same extras; this screen never filters by the typed text.
		searched.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Turning off focusability clears the focus the field just gained.
					searched.setFocusable(false);
					searched.setFocusableInTouchMode(true);
					// 进入搜索页面
					Intent in = new Intent(AllVideo.this, SearchPage.class);
					in.putExtra("typeid", "39096");
					in.putExtra("type", "typeid");
					startActivity(in);
				}
			}
		});
		searched.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入搜索页面
				Intent in = new Intent(AllVideo.this, SearchPage.class);
				in.putExtra("typeid", "39096");
				in.putExtra("type", "typeid");
				startActivity(in);
			}
		});
		listView.setOnDropDownListener(new OnDropDownListener() {

			@Override
			public void onDropDown() {
				// 执行刷新操作
				pageNo = 1;
				new GetDataTask(true, typeid).execute();
			}
		});
	}

	private void intListen() {
		buttonlist.add(new ZhuBoData("最新视频", 39095));
		buttonlist.add(new ZhuBoData("玩家解说", 36176));
		buttonlist.add(new ZhuBoData("生存实况", 36178));
		buttonlist.add(new ZhuBoData("制作教学", 39146));
		zbadapter = new ZhuBobtnAdapter(AllVideo.this, buttonlist);
		listbtn.setAdapter(zbadapter);
		listbtn.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 获取对应的类型id
				if (newsList != null) {
					newsList.clear();
					if (newsRaidersAdapter != null) {
						newsRaidersAdapter.notifyDataSetChanged();
					}
				}

				pageNo = 1;
				// Changing typeid here also makes later pull-to-refresh use the selected category,
				// and makes a late response of the previous category be dropped.
				typeid = buttonlist.get(position).getType();
				new GetDataTask(true, typeid).execute();
				zbadapter.setSelectedPosition(position);
				zbadapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * One request per instance: isDropDown chooses between replacing the list (refresh or category
	 * change) and appending to it (load more), and typeids fixes the category the result belongs
	 * to.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<NewsRaiders>> {
		private boolean isDropDown;
		private int typeids;

		public GetDataTask(boolean isDropDown, int typeids) {
			this.isDropDown = isDropDown;
			this.typeids = typeids;
		}

		@Override
		protected List<NewsRaiders> doInBackground(Void... params) {
			// This method only builds and queues the request; the list is updated later by the
			// listeners, not through this method's return value.
			String url = getUrl(typeids);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.GET, url, (JSONObject) null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// 解析json
							final Object[] results = NetAddress.getNewsRaidersData(response);
							// getNewsRaidersData yields an array whose element 0 is read as the
							// has-more flag and element 1 as the List<NewsRaiders> for this page.
							next = (Boolean) results[0];
							Message message = Message.obtain();
							message.obj = new MessageHandler.HandlerMission() {
								@Override
								public void exec() {
									if (typeids != typeid) {// 已切换到别的分类
										return;
									}
									layoutNoresult.setVisibility(View.GONE);
									if (next) {// 有数据
										if (results[1] != null && ((List<NewsRaiders>) results[1]).size() > 0) {// 获取到数据
											// Paging advances only when items arrived: after page
											// 1 loads, pageNo is 2, so the next bottom tap
											// requests page 2 of the same typeid.
											pageNo++;
											if (isDropDown) {// 下拉刷新
												listView.setDropDownStyle(true);
												// 设置底部监听
												listView.setOnBottomStyle(true);
												// The load-more handler is attached on a successful
												// refresh and reuses this task's typeids, so it
												// keeps loading the category that was refreshed.
												listView.setOnBottomListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														new GetDataTask(false, typeids).execute();
													}
												});
												// A refresh swaps in the returned list and a new
												// adapter instead of appending, so earlier pages are
												// not shown twice after a refresh.
												newsList = (List<NewsRaiders>) results[1];

												newsRaidersAdapter = new ZhuBoAdapter2(
														AllVideo.this,
														newsList,
														listView,1);
												listView.setAdapter(newsRaidersAdapter);
											
												SimpleDateFormat format = new SimpleDateFormat(
														"MM-dd HH:mm:ss");
												listView.onDropDownComplete("更新于" + format.format(new Date()));
											} else {// 上拉加载
												// Load more appends to the list the current adapter
												// holds and only notifies it.
												newsList.addAll((List<NewsRaiders>) results[1]);
												newsRaidersAdapter.notifyDataSetChanged();
												listView.onBottomComplete();
											}
										} else {// 没有数据
											if (isDropDown) {
												listView.onDropDownComplete();
											}
											// An empty page stops further bottom loading and shows
											// the no-result layout.
											listView.setHasMore(false);
											listView.onBottomComplete();
											layoutNoresult.setVisibility(View.VISIBLE);
										}
									} else {// 没有下一页
										// With no further page the rows are still shown;
										// setHasMore(false) below then stops further bottom
										// loading.
										if (isDropDown) {
											newsList = (List<NewsRaiders>) results[1];
											newsRaidersAdapter = new ZhuBoAdapter2(
													AllVideo.this,
													newsList,
													listView,1);
											listView.setAdapter(newsRaidersAdapter);
											listView.onDropDownComplete("更新于" + new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date()));
										} else {
											newsList.addAll((List<NewsRaiders>) results[1]);
											newsRaidersAdapter.notifyDataSetChanged();
										}
										listView.setHasMore(false);
										listView.onBottomComplete();
									}
									// The spinner is hidden on every path that gets past the
									// category check.
									proLoading.setVisibility(View.GONE);
								}
							};
							messageHandler.sendMessage(message);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(final VolleyError error) {// 获取数据错误
							Message message = Message.obtain();
							message.obj = new MessageHandler.HandlerMission() {
								@Override
								public void exec() {
									// Same stale check as on success, so an error from an
									// abandoned category leaves the current list untouched.
									if (typeids != typeid) {// 已切换到别的分类
										return;
									}
									// Completes whichever gesture started this task, so the list
									// leaves its loading state.
									if (isDropDown) {
										listView.onDropDownComplete();
									} else {
										listView.onBottomComplete();
									}
									proLoading.setVisibility(View.GONE);
									layoutNoresult.setVisibility(View.VISIBLE);
									ToastUtils.show(AllVideo.this, "请检查网络是否连接正常");
								}
							};
							messageHandler.sendMessage(message);
						}
					}) {
				// Returned by the getRetryPolicy override below, so Volley applies these values to
				// this request.
				private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2 * 1000,// 超时时间
						10, // 重试次数
						1.0F);// 退回乘数

				@Override
				public RetryPolicy getRetryPolicy() {
					return retryPolicy;
				}
			};
			// Marks the response cacheable, so the queue may answer a repeat of the same URL from
			// its cache.
			jsonObjectRequest.setShouldCache(true);
			mQueue.add(jsonObjectRequest);
			return newsList;
		}
	}

	/**
	 * 获取请求地址
	 * 
	 * @return
	 */
	private String getUrl(int typeid) {
		// Reads the pageNo field at call time; pageNo 2 with typeid 36176 ends the query with
		// page=2&typeid=36176.
		return "http://api.example/index.php?m=Article&a=lists&pageSize=200&page=" + pageNo + "&typeid=" + typeid;
	}

	@Override
	public void onPause() {
		super.onPause();

		StatService.onPause(this);
		// Only page timing is reported here; MobclickAgent.onPause/onResume are not called for
		// this screen.
		MobclickAgent.onPageEnd("JCSPACtivity");
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		// onPageStart here and onPageEnd in onPause use the same label, so both must change
		// together.
		MobclickAgent.onPageStart("JCSPACtivity");
	}
}
