/*
 * Shows a paged list of news items for the typeid and title passed in the starting intent,
 * fetching 20 items per page as JSON through the shared Volley queue. Three paths load data:
 * GetDataTask(true) runs on create and on pull-down and starts again from page 1, the bottom
 * listener runs GetDataTask(false) to append, and the scroll listener sends its own append request
 * when the last row is visible. All of them share pageNo, next and newsList. Each response is
 * parsed on Volley's callback, and the list and widgets are then updated inside HandlerMission
 * objects sent through a handler on the main looper.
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
import android.widget.AbsListView;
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

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class NewsListPageArc extends Activity{

	private ImageView btn_back;
	private TextView tvTitle;
	private DropDownListView listView;
	private ProgressBar proLoading;
	private RelativeLayout layoutNoresult;
	private List<NewsRaiders> newsList;
	private VideoAdapter newsRaidersAdapter;
	/**
	 * Page number sent by getUrl; page 1 is fetched first, and each scroll-to-bottom load
	 * increments it before building the URL; a load that fails steps it back.
	 */
	private int pageNo = 1;
	/**
	 * Copied from object[0] of each parsed response. Once it is false, the scroll listener stops
	 * asking for pages, and GetDataTask switches "more" off on the list.
	 */
	private boolean next = true;
	/**
	 * Gate for the scroll-triggered load; it is cleared when a load starts and set back when its
	 * answer arrives, so one bottom load runs at a time.
	 */
	private boolean isStatus = true;
	private Handler messageHandler;
	private int typeid;
	private RequestQueue mQueue;
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.news_list_zb);
		// Bound to the main looper, so missions sent from Volley callbacks change views on the UI
		// thread.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		
		newsList = new ArrayList<NewsRaiders>();
		// 接收传过来的值
		Bundle extras = getIntent().getExtras();
		// Category id, sent as arcenumid in every URL; Bundle.getInt gives 0 if the extra is
		// absent.
		typeid = extras.getInt("typeid");
		title = extras.getString("title");
		
		intView();
		intData();
		
		// First load runs as a drop-down task with pageNo still 1, so the first page replaces the
		// empty list and gets an adapter.
		new GetDataTask(true).execute();
		//添加到堆栈
		AppManager.getAppManager().addActivity(NewsListPageArc.this);
	}
	
	// 初始化加载布局
		private void intView() {
			listView = (DropDownListView) findViewById(R.id.listview);
			listView.setDropDownStyle(true);
			btn_back = (ImageView) findViewById(R.id.btn_back);
			tvTitle = (TextView) findViewById(R.id.tv_title);
			proLoading = (ProgressBar) findViewById(R.id.progress_list);
			layoutNoresult = (RelativeLayout) findViewById(R.id.news_none_result_layout);
			
			tvTitle.setText(title);
			btn_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		//初始化数据－－－获取list的下拉刷新、加载更多监听
		private void intData() {
			//列表的下拉监听
			listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {//上下滑动到顶端时响应
				@Override
				public void onDropDown() {
					// A refresh restarts at page 1, and the task then replaces newsList instead of
					// appending to it.
					pageNo = 1;
					new GetDataTask(true).execute();
				}
			});
			
			//列表滑动状态监听
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Checked on each scroll state change and true when the last row is on screen,
					// e.g. 20 rows loaded and last visible index 19 = 20 - 1.
					if(view.getLastVisiblePosition() == view.getCount() -1) {
						if(isStatus && next) {
							isStatus = false;
							pageNo ++;
							String url = getUrl(typeid);
							Log.i("uyyu", url);
							JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									final Object[] object = NetAddress.getNewsRaidersData(response);
									// Set on Volley's callback thread before the mission runs, so
									// a false value here blocks further scroll loads even if this
									// page still has items.
									next = (Boolean)object[0];
									Message msg = Message.obtain();
									msg.obj = new MessageHandler.HandlerMission() {
										
										@Override
										public void exec() {
											isStatus = true;
											// A null or empty page is taken as the end: "more" is
											// switched off and a toast tells the user.
											if(object[1] != null && ((List)object[1]).size() > 0) {
												layoutNoresult.setVisibility(View.GONE);
												newsList.addAll((List<NewsRaiders>)object[1]);
												// No adapter yet when no first page with items has
												// arrived: this page's rows get one.
												if(newsRaidersAdapter == null) {
													newsRaidersAdapter = new VideoAdapter(NewsListPageArc.this, newsList, listView, 0);
													listView.setAdapter(newsRaidersAdapter);
												}
												newsRaidersAdapter.notifyDataSetChanged();
												listView.onBottomComplete();
											} else {
												listView.setHasMore(false);
												listView.onBottomComplete();
												ToastUtils.show(NewsListPageArc.this, "没有更多了");
											}
											proLoading.setVisibility(View.GONE);
										}
									};
									messageHandler.sendMessage(msg);
								}

							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Message msg = Message.obtain();
									msg.obj = new MessageHandler.HandlerMission() {
										
										@Override
										public void exec() {
											isStatus = true;
											pageNo --;
											proLoading.setVisibility(View.GONE);
											layoutNoresult.setVisibility(View.VISIBLE);
											ToastUtils.show(NewsListPageArc.this, "请检查网络是否连接正常");
										}
									};
									messageHandler.sendMessage(msg);
								}
								
							}) {
								// Each request starts with a 2000 ms timeout and may be retried up
								// to 10 times, with backoff multiplier 1.0, before the error
								// listener is reached.
								private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

								@Override
								public RetryPolicy getRetryPolicy() {  
						            return retryPolicy;
						        }  
							};
							jsonObjectRequest.setShouldCache(true);
							mQueue.add(jsonObjectRequest);
				        }
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		        }
			});
			
			//滑动到底部（显示更多）监听
			listView.setOnBottomListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ToastUtils.show(getApplicationContext(), "加载");
					// Like the scroll load, advances pageNo before the request asks for the next page.
					pageNo ++;
					new GetDataTask(false).execute();
				}
			});
		}
		
		//根据类型、页码返回url
		private String getUrl(int arcenumId) {
			// pageSize is fixed at 20; with pageNo 3 and arcenumId 5 the query ends in
			// page=3&arcenumid=5.
			return "http://newsapi.example/index.php?m=Article&a=lists&pageSize=20&page=" + pageNo + "&arcenumid=" + arcenumId;
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Paired with the addActivity call in onCreate.
			AppManager.getAppManager().finishActivity(NewsListPageArc.this);
		}
	
	/**
	 * 继承自异步对象，第一个参数是doInBackground方法参数的类型，第二个参数是onProgressUpdate方法参数的类型，第三个参数是doInBackground返回类型
	 * 异步任务需要重写doInBackground方法，而其他方法是为了方便使用而添加的,这些方法的含义也就是字面意思
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<NewsRaiders>> {
		
		private boolean isDropDown;//true：下拉刷新，false，加载更多
		
		public GetDataTask(boolean isDropDown) {
			this.isDropDown = isDropDown;
		}
		
		/**
		 * Only queues the request from the background thread. The page is handled in the listeners
		 * below, and the value returned is the list held when the request was queued.
		 */
		@Override
		protected List<NewsRaiders> doInBackground(Void... params) {
			
			String url = getUrl(typeid) ;
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					final Object[] object = NetAddress.getNewsRaidersData(response);
					next = (Boolean)object[0];
					Message msg = Message.obtain();
					msg.obj = new MessageHandler.HandlerMission() {
						
						@Override
						public void exec() {
							layoutNoresult.setVisibility(View.GONE);
							// When the server reports no further pages, the else branch still
							// shows whatever this page returned (replacing on a refresh, appending
							// on a load-more) and turns off "more".
							if(next) {
								if(object[1] != null && ((List)object[1]).size() > 0) {
									if(isDropDown) {
										// A refresh swaps in the parsed list itself and a new
										// adapter, so rows from earlier pages are dropped.
										newsList = (List<NewsRaiders>) object[1];
										
										//绑定列表
										newsRaidersAdapter = new VideoAdapter(NewsListPageArc.this, newsList, listView, 0);
										listView.setAdapter(newsRaidersAdapter);

										SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
				                        listView.onDropDownComplete("更新于" + format.format(new Date()));

									} else {
										// Appending uses the adapter from an earlier refresh,
										// which wraps this same newsList, so notifyDataSetChanged
										// shows the added rows.
										newsList.addAll((List<NewsRaiders>)object[1]);
										newsRaidersAdapter.notifyDataSetChanged();
										listView.onBottomComplete();
									}
								} else {
									// A page with next true but no items closes any pull-down,
									// ends "more" and shows the no-result layout.
									if(isDropDown) {
										listView.onDropDownComplete();
									}
									listView.setHasMore(false);
									listView.onBottomComplete();
									layoutNoresult.setVisibility(View.VISIBLE);
								}
							} else {
								if(isDropDown) {
									// object[1] may be empty here; the adapter is then built on
									// that value.
									newsList = (List<NewsRaiders>) object[1];
									newsRaidersAdapter = new VideoAdapter(NewsListPageArc.this, newsList, listView, 0);
									listView.setAdapter(newsRaidersAdapter);
									listView.onDropDownComplete("更新于" + new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date()));
								} else {
									newsList.addAll((List<NewsRaiders>)object[1]);
									newsRaidersAdapter.notifyDataSetChanged();
								}
								listView.setHasMore(false);
								listView.onBottomComplete();
							}
							proLoading.setVisibility(View.GONE);
						}
					};
					messageHandler.sendMessage(msg);
				}

			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Message msg = Message.obtain();
					msg.obj = new MessageHandler.HandlerMission() {
						
						@Override
						public void exec() {
							// A failed refresh leaves pageNo at 1, while a failed load-more steps
							// it back so that a retry asks for the same page.
							if(isDropDown) {
								listView.onDropDownComplete();
							} else {
								pageNo --;
								listView.onBottomComplete();
							}
							proLoading.setVisibility(View.GONE);
							layoutNoresult.setVisibility(View.VISIBLE);
							ToastUtils.show(NewsListPageArc.this, "请检查网络是否连接正常");
						}
					};
					messageHandler.sendMessage(msg);
				}
				
			}) {
				private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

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
		protected void onResume() {
			super.onResume();
			// Page tracking uses the name "NewsListPage", which onPageEnd in onPause matches.
			MobclickAgent.onPageStart("NewsListPage");
			MobclickAgent.onResume(this);
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("NewsListPage");
			MobclickAgent.onPause(this);
		}
}
