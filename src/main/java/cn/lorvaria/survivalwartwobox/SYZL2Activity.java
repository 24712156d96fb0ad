/*
 * Shows a column of category buttons beside a pull-to-refresh article list, and loads one page of
 * articles per request for the selected category. onCreate finds the views, fills the buttons,
 * wires the listeners and starts a drop-down load for the first category. Each GetDataTask queues
 * a Volley GET and sends its result to the main-looper handler as a mission that either replaces
 * the list (drop-down) or appends to it (bottom load). All tasks share pageNo, next, arcenumid and
 * newsList, and a result is applied only while its category is still the selected one. The search
 * field and button do not search here; they only open SearchPage.
 */
package cn.lorvaria.survivalwartwobox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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

@SuppressLint("JCSPACtivity")
public class SYZL2Activity extends BaseActivity {

	/**
	 * Built on the main looper, so missions sent from request callbacks reach the views on the UI
	 * thread.
	 */
	private Handler messageHandler;
	private ListView listbtn;
	private DropDownListView listView;
	private ProgressBar proLoading;
	private RelativeLayout layoutNoresult;
	private ImageView ivBack;

	private RequestQueue mQueue;
	private List<NewsRaiders> newsList;
	private ZhuBoAdapter2 newsRaidersAdapter;
	/**
	 * Page number for the next request, read by getUrl when a task runs. A refresh or category
	 * switch resets it to 1, and it is incremented only after a non-empty page arrives.
	 */
	private int pageNo = 1;
	/**
	 * Set from the first slot of each response before the mission runs; when false, the list is
	 * marked as having no more pages.
	 */
	private boolean next = false;
	private String key = "";
	private EditText searched;
	private Button btn_search;
	private ZhuBobtnAdapter zbadapter;
	private ImageView cancle;
	/**
	 * Category id of the selected button. It starts at the first button's id so that the first
	 * load matches the first button.
	 */
	private int arcenumid = 6807;
private List<ZhuBoData> buttonlist = new ArrayList<ZhuBoData>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainzhubo_list);

		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		newsList = new ArrayList<NewsRaiders>();

		initView();
		intListen();
		intData();

		// Order matters: the views must be found and the buttons set up before the first task
		// runs, because its result writes to listView and proLoading.
		new GetDataTask(true, arcenumid).execute();
	}

	private void initView() {
		listbtn =(ListView) findViewById(R.id.lift_btn);
		listView = (DropDownListView) findViewById(R.id.listview_zhubo);
		proLoading = (ProgressBar) findViewById(R.id.progress_list_zhubo);
		layoutNoresult = (RelativeLayout) findViewById(R.id.news_none_result_layout_zhubo);
		ivBack = (ImageView) findViewById(R.id.btn_back);
		searched = (EditText) this.findViewById(R.id.searched);
		btn_search = (Button) this.findViewById(R.id.btn_search);
		cancle = (ImageView) this.findViewById(R.id.cancle);
	}

	private void intData() {
		// Hides the soft keyboard from the search field before the screen closes.
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searched.getWindowToken(), 0);
				finish();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						searched.setText("");
					}
				});
		// The button, a tap on the field and the field gaining focus all open SearchPage with the
		// same two extras; here typeid is passed as a string.
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(SYZL2Activity.this, SearchPage.class);
				
						it.putExtra("typeid", "39096");

				it.putExtra("type", "typeid");
				startActivity(it);
			}
		});
		searched.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Gaining focus alone, not only a tap, also opens the search page.
						if (hasFocus) {
							searched.setFocusable(false);
							searched.setFocusableInTouchMode(true);
							Intent it = new Intent(SYZL2Activity.this,
									SearchPage.class);
									it.putExtra("typeid", "39096");
							it.putExtra("type", "typeid");
							startActivity(it);
						}
					}
				});
		searched.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(SYZL2Activity.this, SearchPage.class);
				it.putExtra("typeid", "39096");
				it.putExtra("type", "typeid");
				startActivity(it);
			}
		});
		// Pulling down reloads page 1 of the current category as a drop-down, so the result
		// replaces the list instead of being appended.
		listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
			@Override
			public void onDropDown() {
				pageNo = 1;
				new GetDataTask(true,arcenumid).execute();
			}
		});
	}

	/**
	 * Reads the shared pageNo at call time, not a value stored in the task, and asks for a fixed
	 * page size of 200. Example: after one successful non-empty page pageNo is 2, so the next
	 * bottom load requests page 2 of typeid.
	 */
	private String getUrl(int typeid) {
		return "http://zhushouapi.lorvaria.cn/index.php?m=Article&a=lists&pageSize=200&page=" + pageNo+"&arcenumid="+typeid;
	}
	/**
	 * Each button pairs a label with its category id, and the first id matches arcenumid's
	 * starting value.
	 */
	private void intListen() {
		buttonlist.add(new ZhuBoData("家具制作", 6807));
			buttonlist.add(new ZhuBoData("电路玩法", 6809));
		buttonlist.add(new ZhuBoData("新手攻略", 6827));
		zbadapter =  new ZhuBobtnAdapter(this,buttonlist);
		listbtn.setAdapter(zbadapter);
		
		listbtn.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Clearing and notifying first empties the visible rows at once, so the old
				// category's items do not stay on screen while the new one loads.
				if (newsList != null){
					newsList.clear();
					if (newsRaidersAdapter != null) {
						newsRaidersAdapter.notifyDataSetChanged();
					}
				}
				pageNo = 1;
				// The id is copied into the task. A later "load more" keeps the category the load
				// started with, and a late response of the previous category is dropped.
				arcenumid = buttonlist.get(position).getType();
				
				new GetDataTask(true, arcenumid).execute();
				// Marks the tapped button as selected and redraws the column.
				zbadapter.setSelectedPosition(position);
				zbadapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * doInBackground only builds and queues the request. The view is filled from the response
	 * callbacks, and the value it returns is not used, since onPostExecute is not overridden.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<NewsRaiders>> {

		/**
		 * True for refresh and category loads, which replace the list; false for bottom loads,
		 * which append to it.
		 */
		private boolean isDropDown;
		/**
		 * The category this task loads, fixed at creation and compared with arcenumid when the
		 * result arrives.
		 */
		private int typeid;

		public GetDataTask(boolean isDropDown,int typeid) {
			this.isDropDown = isDropDown;
			this.typeid =typeid;
		}

		@Override
		protected List<NewsRaiders> doInBackground(Void... params) {
			final String url = getUrl(typeid);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.GET, url, (JSONObject) null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// Slot 0 of the parsed array is the Boolean that controls paging, and
							// slot 1 is the article list for this page.
							final Object[] data = NetAddress
									.getNewsRaidersData(response);
							next = (Boolean) data[0];
							Message msg = Message.obtain();
							msg.obj = new MessageHandler.HandlerMission() {

								@Override
								public void exec() {
									// Drops results for a category the user has left; without this
									// check, a slow reply could overwrite the new category's list.
									if (typeid != arcenumid) {
										return;
									}
									layoutNoresult.setVisibility(View.GONE);
									// A drop-down replaces the list and a bottom load appends. An
									// empty page ends paging, and so does the last page.
									if (next) {
										if (data[1] != null
												&& ((List<NewsRaiders>) data[1])
														.size() > 0) {
											// Advanced before any later bottom click, so that
											// click requests the following page.
											pageNo++;
											if (isDropDown) {
												listView.setDropDownStyle(true);
												listView.setOnBottomStyle(true);
												listView.setOnBottomListener(new View.OnClickListener() {
																@Override
																public void onClick(
																		View v) {
																	new GetDataTask(
																			false,typeid)
																			.execute();
																}
															});
												// A refresh builds a new adapter over the new list,
												// so newsList and the adapter always share one list
												// for later appends.
												newsList = (List<NewsRaiders>) data[1];
												newsRaidersAdapter = new ZhuBoAdapter2(
														SYZL2Activity.this,
														newsList, listView,1);
												listView.setAdapter(newsRaidersAdapter);
												SimpleDateFormat dateFormat = new SimpleDateFormat(
														"MM-dd HH:mm:ss");
												listView.onDropDownComplete("更新于"
														+ dateFormat
																.format(new Date()));
											} else {
												// Appends to the list the adapter holds, then
												// notifies it so the new rows appear below the old
												// ones.
												newsList.addAll(((List<NewsRaiders>) data[1]));
												newsRaidersAdapter.notifyDataSetChanged();
												listView.onBottomComplete();
											}
										} else {
											// Example: next is true but the page is empty. The
											// drop-down header is closed, paging stops and the
											// no-result layout is shown.
											if (isDropDown) {
												listView.onDropDownComplete();
											}
											listView.setHasMore(false);
											listView.onBottomComplete();
											layoutNoresult
													.setVisibility(View.VISIBLE);
										}
									} else {
										// next is false, so this is the last page: it is still
										// shown, replacing or appending, before paging is switched
										// off.
										if (isDropDown) {
											newsList = (List<NewsRaiders>) data[1];
											newsRaidersAdapter = new ZhuBoAdapter2(
													SYZL2Activity.this, newsList,
													listView,1);
											listView.setAdapter(newsRaidersAdapter);
											listView.onDropDownComplete("更新于"
													+ new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date()));
										} else {
											newsList.addAll((List<NewsRaiders>) data[1]);
											newsRaidersAdapter.notifyDataSetChanged();
										}
										listView.setHasMore(false);
										listView.onBottomComplete();
									}
									// The spinner is hidden on every success outcome of the
									// current category. The error path hides it too.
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
									// The same stale-category check as on success, so an old
									// failure cannot close the new load's indicators or show an
									// error for it.
									if (typeid != arcenumid) {
										return;
									}
									// Closes only the indicator that started this load, then shows
									// the no-result layout and a network toast.
									if (isDropDown) {
										listView.onDropDownComplete();
									} else {
										listView.onBottomComplete();
									}
									proLoading.setVisibility(View.GONE);
									layoutNoresult.setVisibility(View.VISIBLE);
									ToastUtils.show(SYZL2Activity.this,
											"请检查网络是否连接正常");
								}
							};
							messageHandler.sendMessage(msg);
						}
					}) {
				// Initial timeout of 2000 ms, up to 10 retries and a backoff multiplier of 1.0, so
				// every retry keeps the 2000 ms timeout; an unreachable server can take 11
				// attempts before the error listener runs.
				private final RetryPolicy retryPolicy = new DefaultRetryPolicy(
						2000, 10, 1.0f);

				@Override
				public RetryPolicy getRetryPolicy() {
					return retryPolicy;
				}
			};
			// Lets Volley cache the response for this GET.
			jsonObjectRequest.setShouldCache(true);
			mQueue.add(jsonObjectRequest);

			return newsList;
		}
	}
	/**
	 * The page start and end calls are paired across resume and pause under the same page name.
	 */
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobclickAgent.onPageEnd("JCSPACtivity");
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onPageStart("JCSPACtivity");
	}
}
