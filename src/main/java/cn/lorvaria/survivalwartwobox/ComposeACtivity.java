/*
 * Lists articles of one of four categories fetched from a JSON API through Volley, with a column
 * of category buttons and a drop-down list that supports refresh and load-more. onCreate looks up
 * the views, fills the category list, wires the listeners and starts a GetDataTask for the default
 * category. A GetDataTask only enqueues a Volley request; its response and error callbacks wrap UI
 * work in a MessageHandler.HandlerMission sent to a main-looper handler. The fields typeid,
 * pageNo, next, newsList and newsRaidersAdapter are shared by the listeners and these callbacks,
 * and each callback compares its own category with the current typeid before touching the UI.
 */
package cn.lorvaria.survivalwartwobox;

import android.annotation.SuppressLint;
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

import cn.lorvaria.survivalwartwobox.adapter.ZhuBobtnAdapter;
import cn.lorvaria.survivalwartwobox.adapter.zhuboAdapter;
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
public class ComposeACtivity extends BaseActivity {
	private ListView listbtn;
	private RequestQueue mQueue;
	private DropDownListView listView;
	private ProgressBar proLoading;
	private RelativeLayout layoutNoresult;
	private ImageView ivBack;
	private zhuboAdapter newsRaidersAdapter;
	private List<NewsRaiders> newsList;
	private Handler messageHandler;
	/**
	 * Holds the "has more" flag of the latest response; it is set in onResponse and read in that
	 * response's mission.
	 */
	private boolean next = false;
	private String key = "";
	private EditText searched;
	private ZhuBobtnAdapter zbadapter;
	private Button btn_search;
	/**
	 * The current category; it starts at the first button's value, so the first load matches the
	 * first button.
	 */
	private int typeid = 39102;
	private List<ZhuBoData> buttonlist = new ArrayList<ZhuBoData>();

	private ImageView cancle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainzhubo_list);
		// Missions are sent to this handler, which is bound to the main looper.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		newsList = new ArrayList<NewsRaiders>();
		// Order matters: initView finds the views, intListen fills the category column, and
		// intData wires listeners before the first load starts.
		initView();
		intListen();
		intData();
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
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(searched.getWindowToken(), 0);
				finish();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searched.setText("");
			}
		});
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ComposeACtivity.this, SearchPage.class);
				// Every search entry opens SearchPage with the same fixed "typeid" extra, whatever
				// category is selected.
				intent.putExtra("typeid", "39096");
				intent.putExtra("type", "typeid");
				startActivity(intent);

			}
		});
		// Gaining focus and clicking both open the same search page, so the box never serves as a
		// search field here.
		searched.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

					searched.setFocusable(false);
					searched.setFocusableInTouchMode(true);
					Intent intent = new Intent(ComposeACtivity.this, SearchPage.class);
					intent.putExtra("typeid", "39096");
					intent.putExtra("type", "typeid");
					startActivity(intent);
				}
			}
		});
		searched.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ComposeACtivity.this, SearchPage.class);
				intent.putExtra("typeid", "39096");
				intent.putExtra("type", "typeid");
				startActivity(intent);
			}
		});

		listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {

			@Override
			public void onDropDown() {
				// Pull-down refresh restarts at page 1 of the current category.
				pageNo = 1;
				new GetDataTask(true, typeid).execute();
			}
		});
	}

	private void intListen() {

		// Each button pairs a label with a category id; a tapped position picks typeid from this
		// list.
		buttonlist.add(new ZhuBoData("资源", 39102));
		buttonlist.add(new ZhuBoData("物料", 39104));
		buttonlist.add(new ZhuBoData("工具", 39106));
		buttonlist.add(new ZhuBoData("植物", 39108));
		zbadapter = new ZhuBobtnAdapter(this, buttonlist);
		listbtn.setAdapter(zbadapter);
		listbtn.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (newsList != null) {
					newsList.clear();
					if (newsRaidersAdapter != null) {
						newsRaidersAdapter.notifyDataSetChanged();
					}
				}
				// Each category switch restarts paging. The old list is cleared at once, and a
				// response from the previous category that arrives late is dropped.
				pageNo = 1;
				typeid = buttonlist.get(position).getType();
				new GetDataTask(true, typeid).execute();
				// Marks the tapped button as selected so the adapter can highlight it.
				zbadapter.setSelectedPosition(position);
				zbadapter.notifyDataSetChanged();
			}
		});

	}

	private String getUrl(int typeid) {
		// The page number is read when the URL is built, so pageNo 2 and typeid 39104 give
		// "...page=2&typeid=39104" with 200 items per page.
		return "http://zhushouapi.lorvaria.cn/index.php?m=Article&a=lists&pageSize=200&page=" + pageNo + "&typeid=" + typeid;

	}

	private int pageNo = 1;

	/**
	 * The background step only enqueues the request and returns newsList at once; there is no
	 * onPostExecute, so that return value goes unused and all UI work happens in the Volley
	 * callbacks.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<NewsRaiders>> {
		/**
		 * The category captured when the task was created, compared with typeid to drop results
		 * from a category the user has left.
		 */
		private int typeids;
		private boolean isDropDown;

		public GetDataTask(boolean isDropDown, int typeids) {
			this.isDropDown = isDropDown;
			this.typeids = typeids;
		}

		@Override
		protected List<NewsRaiders> doInBackground(Void... params) {
			String url = getUrl(typeids);
			JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET, url,
					(JSONObject) null, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {

					final Object[] data = NetAddress.getNewsRaidersData(response);

					// data[0] is the "has more" flag and data[1] the list. The list is replaced on
					// refresh and appended on load-more; when none remain, paging ends.
					next = (Boolean) data[0];

					Message message = Message.obtain();
					message.obj = new MessageHandler.HandlerMission() {

						@Override
						public void exec() {
							if (typeids != typeid) {
								return;
							}
							layoutNoresult.setVisibility(View.GONE);
							// A non-empty page while more remain advances pageNo, so the next
							// load-more asks for the following page: a refresh of page 1 moves
							// pageNo to 2.
							if (next) {
								if (data[1] != null && ((List<NewsRaiders>) data[1]).size() > 0) {
									pageNo++;

									// A refresh replaces the list and adapter, installs a bottom
									// listener that loads more of the same category, and stamps
									// the update time as MM-dd HH:mm:ss.
									if (isDropDown) {
										listView.setDropDownStyle(true);
										listView.setOnBottomStyle(true);
										listView.setOnBottomListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {

												new GetDataTask(false, typeids).execute();

											}
										});
										newsList = (List<NewsRaiders>) data[1];
										newsRaidersAdapter = new zhuboAdapter(ComposeACtivity.this, newsList, listView, 1);
										listView.setAdapter(newsRaidersAdapter);
										SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
										listView.onDropDownComplete("更新于" + formatter.format(new Date()));
									} else {
										// Load-more appends into the list the adapter already
										// holds and notifies it.
										newsList.addAll((List<NewsRaiders>) data[1]);
										newsRaidersAdapter.notifyDataSetChanged();
										listView.onBottomComplete();
									}
								} else {
									// An empty page while the flag says more remain ends paging
									// and shows the no-result layout.
									if (isDropDown) {
										listView.onDropDownComplete();
									}
									listView.setHasMore(false);
									listView.onBottomComplete();
									layoutNoresult.setVisibility(View.VISIBLE);
								}
							} else {
								// On the last page the data is still shown, then the bottom loader
								// is switched off; pageNo is not advanced.
								if (isDropDown) {
									newsList = (List<NewsRaiders>) data[1];
									newsRaidersAdapter = new zhuboAdapter(ComposeACtivity.this, newsList, listView, 1);
									listView.setAdapter(newsRaidersAdapter);
									listView.onDropDownComplete("更新于" + new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date()));
								} else {
									newsList.addAll((List<NewsRaiders>) data[1]);
									newsRaidersAdapter.notifyDataSetChanged();
								}
								listView.setHasMore(false);
								listView.onBottomComplete();
							}
							// The spinner is hidden after every result that belongs to the current
							// category.
							proLoading.setVisibility(View.GONE);
						}
					};
					messageHandler.sendMessage(message);

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Message message = Message.obtain();
					message.obj = new MessageHandler.HandlerMission() {

						@Override
						public void exec() {
							if (typeids != typeid) {
								return;
							}
							// The error ends whichever gesture started this request, refresh or
							// load-more.
							if (isDropDown) {
								listView.onDropDownComplete();
							} else {
								listView.onBottomComplete();
							}
							proLoading.setVisibility(View.GONE);
							layoutNoresult.setVisibility(View.VISIBLE);
							ToastUtils.show(ComposeACtivity.this, "请检查网络是否连接正常");
						}
					};
					messageHandler.sendMessage(message);

				}
			}) {
				// The first attempt times out after 2000 ms; with a backoff multiplier of 1.0 each
				// of up to 10 retries keeps about that timeout, so a request can make up to 11
				// attempts.
				private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

				@Override
				public RetryPolicy getRetryPolicy() {
					return retryPolicy;
				}

			};
			// Responses may be served from Volley's cache.
			getRequest.setShouldCache(true);
			mQueue.add(getRequest);

			return newsList;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
		// Page tracking ends here with the name used in onResume.
		MobclickAgent.onPageEnd("JCSPACtivity");
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobclickAgent.onPageStart("JCSPACtivity");
	}
}
