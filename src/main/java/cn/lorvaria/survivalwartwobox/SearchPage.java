/*
 * Lets the user search the articles of one category by keyword and shows the hits in a paged list.
 * The category arrives in the intent extras as a parameter name (type) and a value (typeid). The
 * search button URL-encodes the keyword, resets to page one and calls getData with isNew true.
 * Reaching the list bottom calls getData with isNew false for the next page. getData builds its
 * URL from the shared pageNo, type, typeid and keywordEncode fields, sends a Volley GET, has
 * NetAddress parse the JSON, and posts the list update to a main-looper handler.
 */
package cn.lorvaria.survivalwartwobox;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.adapter.VideoAdapter;
import cn.lorvaria.survivalwartwobox.data.NewsRaiders;
import cn.lorvaria.survivalwartwobox.util.MessageHandler;
import cn.lorvaria.survivalwartwobox.util.NetAddress;
import cn.lorvaria.survivalwartwobox.util.ToastUtils;
import cn.lorvaria.survivalwartwobox.view.DropDownListView;
import cn.lorvaria.survivalwartwobox.webinterface.GetDataBackcall;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 搜索页：按关键字搜索某一分类下的文章
 */
public class SearchPage extends Activity {

	private ImageView btn_back;
	private EditText et_search;
	private Button btn_search;
	private DropDownListView listView;
	private ProgressBar proLoading;
	private TextView tv_noresult;
	private VideoAdapter searchAdapter;
	/**
	 * Backing list of the adapter. A new search swaps in a fresh list and a fresh adapter; a next
	 * page appends to this list.
	 */
	private List<NewsRaiders> newsList = new ArrayList<NewsRaiders>();
	/**
	 * Volley queue held by the application object; this page only adds requests to it.
	 */
	private RequestQueue mQueue;
	/**
	 * Main-looper handler that receives HandlerMission objects as message payloads, so network
	 * callbacks reach the views only through it.
	 */
	private Handler messageHandler;
	/**
	 * 分类参数名："typeid" 或 "arcenumid"
	 */
	private String type;
	private String typeid;
	/**
	 * URL-encoded keyword of the last submitted search, empty until the first one. Bottom loads
	 * reuse it, so they keep paging the last search even after the text box changes.
	 */
	private String keywordEncode = "";
	/**
	 * Page number for the next request. It is reset to 1 on each new search and raised only after
	 * a response says more pages exist.
	 */
	private int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_page);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		Bundle bundle = getIntent().getExtras();
		// typeid 有的页面传 int，有的传 String
		typeid = String.valueOf(bundle.get("typeid"));
		type = bundle.getString("type");
		// Without a type extra, the query uses the typeid parameter name.
		if (type == null) {
			type = "typeid";
		}
		initView();
	}

	private void initView() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		et_search = (EditText) findViewById(R.id.et_search);
		btn_search = (Button) findViewById(R.id.btn_search);
		listView = (DropDownListView) findViewById(R.id.listview);
		proLoading = (ProgressBar) findViewById(R.id.progress_list);
		tv_noresult = (TextView) findViewById(R.id.tv_noresult);
		listView.setDropDownStyle(false);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = et_search.getText().toString().trim();
				// Trimmed input that is empty shows a prompt and sends no request.
				if (keyword.length() == 0) {
					ToastUtils.show(SearchPage.this, "请输入搜索关键字");
					return;
				}
				// Java guarantees UTF-8 support, so the catch branch that keeps the raw keyword is
				// a formality. Encoding matters because the keyword is pasted straight into the
				// query string.
				try {
					keywordEncode = URLEncoder.encode(keyword, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					keywordEncode = keyword;
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
				// pageNo must be reset before getData because getUrl reads it. The no-result text
				// stays hidden and the spinner shown until a response arrives.
				pageNo = 1;
				tv_noresult.setVisibility(View.GONE);
				proLoading.setVisibility(View.VISIBLE);
				getData(true);
			}
		});
		listView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData(false);
			}
		});
	}

	private String getUrl() {
		// Pages are fixed at 20 items. Example: pageNo 2, type "arcenumid", typeid "5" and keyword
		// "abc" end the query in page=2&arcenumid=5&keyword=abc.
		return "http://api.example/index.php?m=Article&a=lists&pageSize=20&page=" + pageNo + "&" + type + "=" + typeid + "&keyword=" + keywordEncode;
	}

	/**
	 * isNew 为 true 时是新的搜索，结果替换列表；否则追加下一页
	 */
	private void getData(final boolean isNew) {
		// A null JSON body makes this a plain GET. The URL is built here, so changing pageNo later
		// does not alter a request already queued.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, getUrl(), (JSONObject) null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				// Parsing is left to NetAddress. Its callback result is an array with the item
				// list at index 0 and a more-pages flag at index 1.
				NetAddress.getNewsRaidersSearchData(new GetDataBackcall() {
					@Override
					public void backcall(Object object) {
						Object[] result = (Object[]) object;
						@SuppressWarnings("unchecked")
						final List<NewsRaiders> list = (List<NewsRaiders>) result[0];
						final boolean next = (Boolean) result[1];
						// The update is wrapped in a HandlerMission and sent to the main-looper
						// handler, so the views are changed only on that looper.
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {
								proLoading.setVisibility(View.GONE);
								// A new search builds a fresh list and adapter. A next page
								// appends to the current list and refreshes the adapter, which
								// relies on an earlier search having created it.
								if (isNew) {
									newsList = new ArrayList<NewsRaiders>();
									newsList.addAll(list);
									searchAdapter = new VideoAdapter(SearchPage.this, newsList, listView, 0);
									listView.setAdapter(searchAdapter);
								} else {
									newsList.addAll(list);
									searchAdapter.notifyDataSetChanged();
								}
								// Example: page 1 arrives with next true, so pageNo becomes 2 and
								// the next bottom load asks for page 2. With next false, pageNo
								// stays put and the list is told there is no more.
								if (next) {
									pageNo++;
								}
								listView.setHasMore(next);
								listView.onBottomComplete();
								// When the combined list is empty, the no-result text replaces the
								// list.
								if (newsList.size() == 0) {
									listView.setVisibility(View.GONE);
									tv_noresult.setVisibility(View.VISIBLE);
								} else {
									listView.setVisibility(View.VISIBLE);
									tv_noresult.setVisibility(View.GONE);
								}
							}
						};
						messageHandler.sendMessage(message);
					}

					@Override
					public void errorBackcall(Object object) {
					}
				}, jsonObject);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// On a network error, only the loading indicators are cleared and a toast is
				// shown. pageNo and the list stay unchanged, so the same page can be asked for
				// again.
				Message message = Message.obtain();
				message.obj = new MessageHandler.HandlerMission() {
					@Override
					public void exec() {
						proLoading.setVisibility(View.GONE);
						listView.onBottomComplete();
						ToastUtils.show(SearchPage.this, "请检查网络是否连接正常");
					}
				};
				messageHandler.sendMessage(message);
			}
		}) {
			// Each attempt times out after 2000 ms, with up to 10 retries. The backoff multiplier
			// 1.0 keeps every retry at 2000 ms.
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		mQueue.add(jsonObjectRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page and session tracking for the two analytics agents. onPause closes what onResume
		// opens.
		MobclickAgent.onPageStart("SearchPage");
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchPage");
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}
}
