/*
 * Shows a grid of articles for the typeid passed in the intent extras. The first page loads after
 * a connectivity check on a worker thread; further pages of 20 load through Volley when the grid
 * is scrolled to its last item. View updates are posted as HandlerMission messages to a
 * main-looper handler. Tapping an item opens NewsDetailActivity. The search button and the
 * searched label open SearchPage for the same typeid. Failures and empty results show the
 * no-result layout.
 */
package cn.lorvaria.survivalwartwobox;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.adapter.TongYongListAdapter;
import cn.lorvaria.survivalwartwobox.data.NewsRaiders;
import cn.lorvaria.survivalwartwobox.util.MessageHandler;
import cn.lorvaria.survivalwartwobox.util.MessageHandler.HandlerMission;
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

/**
 * 图鉴
 * 
 */
public class HCBListPage extends BaseActivity {

	private TongYongListAdapter mAdapter;
	private List<NewsRaiders> swmapList;
	private GridView gridView;
	/**
	 * In-flight guard for scroll paging: false from the moment a page is requested until its
	 * answer or error is handled.
	 */
	private boolean isStatus = true;
	private ImageView ivBack;
	private RequestQueue mQueue;
	private Button btn_search;
	/**
	 * The server's next flag from the latest answer; it keeps its previous value, initially true,
	 * when an answer has no readable next field.
	 */
	private boolean next = true;
	/**
	 * Read from the intent extras; stays 0 when none are passed.
	 */
	private int typeid;
	private View loadingTishi;
	private RelativeLayout noResult;
	private RelativeLayout loadMoreView;
	private String title;
	private TextView searched;
	/**
	 * Page of the last request; the first request sends no page parameter, and the scroll
	 * listener's first request asks for page 2.
	 */
	private int pageNo = 1;
	private Handler messageHandler;
	private String keywordEncode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hcb_list);
		messageHandler=new MessageHandler(getMainLooper());
		mQueue = MainApplication.queue;
		swmapList = new ArrayList<NewsRaiders>();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			typeid = bundle.getInt("typeid");
			title = bundle.getString("title");
		}
		initView();
		initData();
		initClick();

		// Attached after initView has found gridView.
		gridView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int lastVisiblePosition = view.getLastVisiblePosition();
				if (lastVisiblePosition == view.getCount() - 1) {
					// isStatus is the in-flight guard: it is set back to true when the response
					// or the error arrives, so further scroll events queue no duplicate pages. No
					// page is asked before the first page has created mAdapter.
					if (isStatus && next && mAdapter != null) {
						isStatus = false;
						// pageNo is incremented before the request is sent; a failed page steps it
						// back, so the next scroll asks for that page again.
						pageNo++;
						// Same endpoint as getNetData plus the page number, 20 rows each, e.g. the
						// first scroll sends page=2.
						String url = "http://api.portal.example/index.php?m=Article&a=lists&pageSize=20&typeid="+typeid+"&page="+pageNo+"&keyword="+keywordEncode;
						JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
								url, null, new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(final JSONObject response) {
										try {
											// getBoolean throws when next is missing or not a
											// boolean; the exception is only printed and next
											// keeps its previous value.
											next = response.getBoolean("next");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										Message message = Message.obtain();
										message.obj=new HandlerMission() {
											
											@Override
											public void exec() {
												swmapList.addAll(NetAddress.getTujianData(response));
												if(!next){
													// When the server reports no further page, the
													// loading footer is hidden for good.
													loadMoreView.setVisibility(View.GONE);
												}
												mAdapter.notifyDataSetChanged();
												// The guard reopens inside the mission, after the
												// rows are appended and the adapter notified.
												isStatus = true;
											}
										};
										messageHandler.sendMessage(message);
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										pageNo--;
										isStatus = true;
										// A failed page shows the no-result layout; rows already
										// loaded stay in the grid.
										errorLogView();
									}
								}) {
							private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

							@Override
							public RetryPolicy getRetryPolicy() {
								return retryPolicy;
							}
						};
						// Lets Volley store this response in its cache and serve it for the same
						// URL.
						jsonObjectRequest.setShouldCache(true);
						mQueue.add(jsonObjectRequest);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	private void initView() {
		loadMoreView = (RelativeLayout) findViewById(R.id.layout_loading);
		gridView = (GridView) findViewById(R.id.grid_tongyong);
		ivBack = (ImageView) findViewById(R.id.btn_back);
		btn_search = (Button) findViewById(R.id.btn_search);
		noResult = (RelativeLayout) findViewById(R.id.tongyong_none_result_layout);
		loadingTishi = findViewById(R.id.loading_tishi);
		searched = (TextView) findViewById(R.id.searched);
	}

	private void initData() {
		new Thread() {
			public void run() {
				// When offline, the grid and loading hint are hidden and the no-result layout
				// shows, with no request sent.
				boolean connecting = NetTool.isConnecting(HCBListPage.this);
				if (connecting) {
					getNetData();
				} else {
					Message message = Message.obtain();
					message.obj=new HandlerMission() {
						
						@Override
						public void exec() {
							gridView.setVisibility(View.GONE);
							loadingTishi.setVisibility(View.GONE);
							noResult.setVisibility(View.VISIBLE);
						}
					};
					messageHandler.sendMessage(message);
				}
			};
		}.start();

	}

	public void getNetData() {
		// The first request carries no page parameter; pageNo stays 1 until scrolling.
		String url = "http://api.portal.example/index.php?m=Article&a=lists&pageSize=20&typeid="+typeid+"&keyword="+keywordEncode;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {
						try {
							next = response.getBoolean("next");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Message message = Message.obtain();
						message.obj=new HandlerMission() {
							
							@Override
							public void exec() {
								swmapList.addAll(NetAddress.getTujianData(response));
								// mAdapter is created for every answer, but it is bound to the
								// grid only when it holds rows; otherwise the no-result layout
								// shows.
								mAdapter = new TongYongListAdapter(HCBListPage.this,swmapList);
								if (next) {
									// The loading footer is shown only while the server reports
									// another page.
									loadMoreView.setVisibility(View.VISIBLE);
								}
								if (!mAdapter.isEmpty()) {
									gridView.setAdapter(mAdapter);
									gridView.setVisibility(View.VISIBLE);
									loadingTishi.setVisibility(View.GONE);
									noResult.setVisibility(View.GONE);
								}else {
									noResult.setVisibility(View.VISIBLE);
									loadingTishi.setVisibility(View.GONE);
								}
							}
						};
						messageHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						errorLogView();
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
	}
	
	/**
	 * Called from the Volley error listeners, so the view change is posted to the main-looper
	 * handler.
	 */
	public void errorLogView(){
		Message message = Message.obtain();
		message.obj=new HandlerMission() {
			
			@Override
			public void exec() {
				loadingTishi.setVisibility(View.GONE);
				noResult.setVisibility(View.VISIBLE);
			}
		};
		messageHandler.sendMessage(message);
		
	}

	private void initClick() {
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Both search entries start SearchPage with the same extras: this screen's typeid, the
		// type value "typeid" and intenttype 0.
		btn_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HCBListPage.this, SearchPage.class);
				intent.putExtra("typeid", typeid);
				intent.putExtra("type","typeid");
				intent.putExtra("intenttype", 0);
				startActivity(intent);
			}
		});
		searched.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HCBListPage.this, SearchPage.class);
				intent.putExtra("typeid", typeid);
				intent.putExtra("type","typeid");
				intent.putExtra("intenttype", 0);
				startActivity(intent);
			}
		});
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
					// The item is cast to NewsRaiders; its aid, title and litpic become extras for
					// NewsDetailActivity.
					NewsRaiders mapData = (NewsRaiders) gridView
							.getItemAtPosition(position);
					Intent intent = new Intent(HCBListPage.this,NewsDetailActivity.class);
					intent.putExtra("aid", mapData.getAid());
					intent.putExtra("title", mapData.getTitle());
					intent.putExtra("litpic", mapData.getLitpic());
					startActivity(intent);
				
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Analytics hooks: the page name here pairs with the page start in onResume, and the
		// StatService calls pair the same way.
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
