/*
 * Shows one forum board: a header with its icon, name, counts and follow state, and a paged list
 * of its threads, all fetched from a remote API through the shared Volley queue. onCreate reads
 * the board id from the launching intent, binds views, requests board info with the stored uid,
 * wires listeners, then starts the first thread fetch as a refresh. Success callbacks wrap their
 * UI work in a MessageHandler.HandlerMission posted to a main-looper handler. Refresh and
 * load-more fetches share pageNo and bbsList: a refresh replaces the list, a load-more appends to
 * it. Posting and following need a stored uid; without one the login screen opens instead.
 */
package cn.lorvaria.survivalwartwobox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.adapter.BbsAdapter;
import cn.lorvaria.survivalwartwobox.data.BbsData;
import cn.lorvaria.survivalwartwobox.data.PlateData;
import cn.lorvaria.survivalwartwobox.usemanager.LoginActivity;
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

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class BbsPage extends Activity{
 
	/**
	 * Taken from MainApplication rather than created here, so requests from this page share the
	 * app-wide queue.
	 */
	private RequestQueue mQueue;//Volley
	private ImageView btn_back;
	private DropDownListView listView;
	/**
	 * Next page to request: reset to 1 on pull-down and incremented only after a non-empty page
	 * arrives.
	 */
	private int pageNo = 1;
	private Handler messageHandler;
	private RelativeLayout layoutNoresult,btnAddtiezi;
	private ProgressBar proLoading;
	private List<BbsData> bbsList;
	private BbsAdapter bbsAdapter;
	/**
	 * Copied from element 0 of the topic parse result. It selects the paging branch when true and
	 * the single-list branch when false.
	 */
	private boolean next = false;
	/**
	 * Holds "uid" in the "survivalwartwobox" file; -1 is the default read whenever no uid is
	 * stored, and every login check compares against it.
	 */
	private SharedPreferences preferences;
	//板块
	private ImageView ivIcon,btnShare;
	/**
	 * Board id, used in every request URL and in the share text.
	 */
	private int fid;
	private TextView tvName,tvGznum,tvZtnum,tvJrnum;
	private Button btnGuanz,btnYgz;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_list);
		messageHandler = new MessageHandler(Looper.getMainLooper()); 
		mQueue = MainApplication.queue;
		bbsList = new ArrayList<BbsData>();
		preferences = getSharedPreferences("survivalwartwobox", Context.MODE_PRIVATE);
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws; a bundle without an int "fid" yields 0.
		fid = getIntent().getExtras().getInt("fid");
		intView();
		// Sends the current uid, or -1 when none is stored, so the response's isfavorite field can
		// pick which follow button is shown.
		getPlateData(preferences.getInt("uid", -1));
		intData();
		// The first load must run as a refresh, because only the refresh branch creates bbsAdapter
		// and installs the load-more listener that the append path relies on.
		new GetDataTask(true).execute();
		AppManager.getAppManager().addActivity(this);
	}

	private void intView() {
		listView = (DropDownListView) findViewById(R.id.bbs_listview);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		proLoading = (ProgressBar) findViewById(R.id.progress_list);
		layoutNoresult = (RelativeLayout) findViewById(R.id.bbs_none_result_layout);
		btnAddtiezi = (RelativeLayout) findViewById(R.id.layout_addtiezi);
		ivIcon = (ImageView) findViewById(R.id.iv_bbs_icon);
		tvName = (TextView) findViewById(R.id.tv_bbs_title);
		tvGznum = (TextView) findViewById(R.id.tv_guanzhu_num);
		tvZtnum = (TextView) findViewById(R.id.tv_zhuti_num);
		tvJrnum = (TextView) findViewById(R.id.tv_jinri_num);
		btnGuanz = (Button) findViewById(R.id.btn_guanzhu);
		btnYgz = (Button) findViewById(R.id.btn_yiguanzhu);
		btnShare = (ImageView) findViewById(R.id.iv_bbs_list_share);
	}
	
	private void intData() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnAddtiezi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the posting screen for this board when a uid is stored, otherwise the
				// login screen.
				if(preferences.getInt("uid", -1) != -1){
					Intent intent = new Intent(BbsPage.this,BbsFatiePage.class);
					intent.putExtra("fid", fid);
					startActivity(intent);
				}else{
					Intent intent = new Intent(BbsPage.this, LoginActivity.class);
	            	startActivity(intent);
				}
				
			}
		});
		btnGuanz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(preferences.getInt("uid", -1) != -1){
					// The follow button sends status 1 and the followed button sends -1; the
					// response code, not this click, decides which button is shown next.
					getAttentionData(1);
				}else{
					Intent intent = new Intent(BbsPage.this, LoginActivity.class);
	            	startActivity(intent);
				}
				
			}
		});
		btnYgz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(preferences.getInt("uid", -1) != -1){
					getAttentionData(-1);
				}else{
					Intent intent = new Intent(BbsPage.this, LoginActivity.class);
	            	startActivity(intent);
				}
				
			}
		});
		//帖子详情页
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header and footer rows, which the adapter does not back, report id -1 and are
				// ignored here.
				if(id != -1){
					BbsData bbs = new BbsData();
					// The click position counts header views, so with a header present the list
					// index is one lower; e.g. position 3 opens bbsList.get(2). This assumes at
					// most one header.
					if(listView.getHeaderViewsCount()==0){
						bbs = bbsList.get(position);
					}else{
						bbs = bbsList.get(position-1);
					}
					Intent intent = new Intent(BbsPage.this,BbsDetailPage.class);
					Bundle bundle = new Bundle();
					bundle.putInt("tid", bbs.getTid());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		// 设置监听器
		listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {

			@Override
			public void onDropDown() {
				// Pull-down restarts from page 1; the list itself is cleared only once the refresh
				// response arrives.
				pageNo = 1;
				new GetDataTask(true).execute();
			}

		});
		//分享
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain"); // 纯文本
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				// The share text embeds fid in the board link so the recipient opens the same
				// board.
				intent.putExtra(Intent.EXTRA_TEXT, "我在游戏社区（forum.example）发现了炉石传说论坛讨论，觉得很好，推荐一下！http://bbs.forum.example/forum-"+fid+"-1.html");
				startActivity(Intent.createChooser(intent, "炉石传说盒子"));
			}
		});
	}
	//帖子列表
	private String getUrl() {
		// Always asks for 20 threads per page, at the page number held in pageNo when the task
		// runs.
		return "http://bbs.forum.example/api/zhushouapi.php?action=list&fid="+fid+"&pageSize=20&page=" + pageNo;
	}
	//板块信息
	private String getPlateUrl(int uid) {
		return "http://bbs.forum.example/api/zhushouapi.php?action=showforum&fid="+fid+"&uid="+uid;
	}
	
	private String getAttentionUrl(int status) {
		// The uid is read from preferences at call time, so it reflects the current login.
		return "http://bbs.forum.example/api/zhushouapi.php?action=favorite&id="+fid+"&uid="+preferences.getInt("uid", -1)+"&status="+status;
	}
	
	private void getPlateData(int uid){
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.GET, getPlateUrl(uid), (JSONObject) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						// The parse may return null; exec checks that and isDestroyed() so neither
						// Glide nor the views are used after the activity is gone.
						final PlateData plateData = NetAddress.getPlateData(jsonObject);
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {
								if(plateData != null && !isDestroyed()){
									if(plateData.getIcon()!=null){
										Glide.with(BbsPage.this)
										.load(plateData.getIcon())
										.placeholder(R.drawable.default_background_1_1)
										.crossFade()
										.into(ivIcon);
									}
									tvName.setText(plateData.getName());
									tvGznum.setText(plateData.getFavtimes()+"");
									tvZtnum.setText(plateData.getThreads()+"");
									tvJrnum.setText(plateData.getTodayposts()+"");
									// Only isfavorite == 1 shows the followed button; any other
									// value shows the follow button.
									if(plateData.getIsfavorite()==1){
										btnGuanz.setVisibility(View.GONE);
										btnYgz.setVisibility(View.VISIBLE);
									}else{
										btnGuanz.setVisibility(View.VISIBLE);
										btnYgz.setVisibility(View.GONE);
									}
								}
							}
						};
						messageHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastUtils.show(BbsPage.this, "请检查网络是否连接正常");
					}
				}) {
			// 2000 ms timeout, up to 10 retries and a backoff multiplier of 1, so every attempt
			// keeps the 2 s timeout: at worst about 11 × 2 s ≈ 22 s before the error listener
			// fires.
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		mQueue.add(request);
	}
	
	private void getAttentionData(int status){
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.GET, getAttentionUrl(status), (JSONObject) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						// Element 0 is an int code and element 1 the message that is always shown
						// as a toast.
						final Object[] result = NetAddress.getPlateIsAttention(jsonObject);
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {
								int num = (int) result[0];
								String tip = (String) result[1];
								// Code 2 shows the followed button and -2 the follow button; any
								// other code leaves both buttons as they were and only shows the
								// tip.
								if(num == 2){
									btnGuanz.setVisibility(View.GONE);
									btnYgz.setVisibility(View.VISIBLE);
								}else if(num == -2){
									btnGuanz.setVisibility(View.VISIBLE);
									btnYgz.setVisibility(View.GONE);
								}
								ToastUtils.show(BbsPage.this, tip);
							}
						};
						messageHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {

					}
				}) {
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		mQueue.add(request);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from the AppManager registry it joined in onCreate.
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BbsPage"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BbsPage");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * doInBackground only builds and enqueues a Volley request and returns at once; the list is
	 * filled later in the response callbacks.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<BbsData>> {
		/**
		 * True replaces the list and resets the list view's refresh and bottom state; false
		 * appends the next page.
		 */
		private boolean isDropDown;
		public GetDataTask(boolean isDropDown){
			this.isDropDown =isDropDown;
		}
		@Override
		protected List<BbsData> doInBackground(Void... params) {
			String url = getUrl();
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObject) {
						final Object[] result = NetAddress.getTopicData(jsonObject);
						// Stored in the field before posting, so exec reads the value from this
						// response.
						next = (boolean) result[0];
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {
							public void exec() {
								if(next){
										// A non-empty page advances pageNo. For example, the first
										// load requests page 1 and leaves pageNo at 2; a bottom
										// click then fetches page 2 and leaves 3.
										if(result[1]!=null&&((List<BbsData>) result[1]).size() > 0) {
											pageNo++;
											if (isDropDown) {
												// Each successful refresh enables pull-down and the
												// bottom "load more" row, and re-attaches the bottom
												// listener that starts an appending task.
												listView.setDropDownStyle(true);
												listView.setOnBottomStyle(true);
												listView.setOnBottomListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														new GetDataTask(false).execute();
													}
												});
												bbsList.clear();
												bbsList.addAll((List<BbsData>) result[1]);
												// A refresh builds a new adapter over the cleared
												// and refilled list; the append branch reuses that
												// adapter through notifyDataSetChanged.
												bbsAdapter = new BbsAdapter(BbsPage.this, bbsList, listView);
												listView.setAdapter(bbsAdapter);
												SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
												listView.onDropDownComplete("更新于" + dateFormat.format(new Date()));
											} else {
												bbsList.addAll((List<BbsData>) result[1]);
												bbsAdapter.notifyDataSetChanged();
												listView.onBottomComplete();
											}
										} else {
											// A null or empty page stops paging and shows the
											// no-result layout, even when earlier pages are
											// already on screen.
											listView.setHasMore(false);
											listView.onBottomComplete();
											layoutNoresult.setVisibility(View.VISIBLE);
										}
								}else{
									// When next is false the response is the whole list: a refresh
									// clears the old items first, then the list is re-adapted and
									// marked as having no more pages.
									if (isDropDown) {
										bbsList.clear();
										listView.onDropDownComplete("更新于" + new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date()));
									}
									bbsList.addAll((List<BbsData>) result[1]);
									bbsAdapter = new BbsAdapter(BbsPage.this, bbsList, listView);
									listView.setAdapter(bbsAdapter);
									listView.setHasMore(false);
									listView.onBottomComplete();
								}
								// The spinner is hidden after every parsed response, whichever
								// branch ran.
								proLoading.setVisibility(View.GONE);
							}
						};
						messageHandler.sendMessage(message);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Ends whichever indicator this task started, then shows the empty layout and
					// a network toast.
					if (isDropDown) {
						listView.onDropDownComplete();
					} else {
						listView.onBottomComplete();
					}
					proLoading.setVisibility(View.GONE);
					layoutNoresult.setVisibility(View.VISIBLE);
					ToastUtils.show(BbsPage.this, "请检查网络是否连接正常");
				}
			}) {
				private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

				@Override
				public RetryPolicy getRetryPolicy() {
					return retryPolicy;
				}
			};
			// Lets Volley keep this response in its cache.
			request.setShouldCache(true);
			mQueue.add(request);
			return bbsList;
		}
	}
}
