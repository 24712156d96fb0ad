/*
 * Shows a list of gift entries fetched for a fixed keyword, with a banner above that opens a web
 * page. Loading starts in onCreate. It goes through Volley above API 13, or through DataGeterImpl
 * on a worker thread otherwise. Both paths end in getDataBackCall or scrollDataBackCall, which
 * unpack an Object[] result and post view changes as HandlerMission messages to a main-looper
 * handler. A first answer of six or more rows is cut to five with a "more" footer; tapping it
 * refetches and shows the whole page, after which scrolling to the bottom fetches further pages.
 * Failures swap the list for a refresh view.
 */
package cn.lorvaria.survivalwartwobox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.survivalwartwobox.adapter.GiftAdapter;
import cn.lorvaria.survivalwartwobox.data.GiftData;
import cn.lorvaria.survivalwartwobox.util.AnimationUtil;
import cn.lorvaria.survivalwartwobox.util.AppManager;
import cn.lorvaria.survivalwartwobox.util.DataTypeMap.NetHeadURL;
import cn.lorvaria.survivalwartwobox.util.MessageHandler;
import cn.lorvaria.survivalwartwobox.util.MessageHandler.HandlerMission;
import cn.lorvaria.survivalwartwobox.util.NetAddress;
import cn.lorvaria.survivalwartwobox.util.NetTool;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import cn.lorvaria.survivalwartwobox.webinterface.DataGeterImpl;
import cn.lorvaria.survivalwartwobox.webinterface.GetDataBackcall;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 礼包
 */
public class GiftPage extends Activity {

	private GiftAdapter giftAdapter;
	private ListView lv_gift;
	private ImageView btn_back;
	private ImageView iv_banner;
	private View brokenNetView;
	private View loadMoreView;
	private View gift_loadMoreView;
	private LayoutInflater inflater;
	private RequestQueue queue;
	private Handler handler;
	private ProgressBar progressBarLoding;
	private RelativeLayout rl_content;
	/**
	 * Gate for scroll paging: set from each answer's second element, forced to false after the
	 * first load and while a scroll page is pending, so paging only starts once the full-page
	 * refetch reports another page.
	 */
	private boolean isHaveNextPage = true;
	/**
	 * Value sent as the page parameter; starts at 1 and only the scroll listener raises it.
	 */
	private int pageNumber = 1;
	/**
	 * Tracks whether brokenNetView is currently added to rl_content, so showErrorView adds it at
	 * most once; the refresh click clears it.
	 */
	private boolean isAddBrokenNetView = false;
	private TextView tv_noResult;
	private RelativeLayout tv_more;
	/**
	 * Holds the plain keyword until setEncode replaces it with its UTF-8 URL-encoded form, so
	 * setEncode must run before the first request builds a URL or parameters.
	 */
	private String keywordEncode = "生存战争";
	/**
	 * Backing list handed to every GiftAdapter; it is only changed inside handler missions, and
	 * later pages are appended to it in place.
	 */
	private List<GiftData> giftDataList = new ArrayList<GiftData>();
	/**
	 * True until the first non-empty answer; it selects between the five-row preview and the
	 * full-page rebuild in getDataBackCall.
	 */
	private boolean isFirstLoad = true;
	private ImageView brokeView;

	@SuppressLint("HandlerLeak")
	@SuppressWarnings({ "static-access", "deprecation" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_page);
		inflater = getLayoutInflater();
		loadMoreView = inflater.inflate(R.layout.load_more, null);
		gift_loadMoreView = inflater.inflate(R.layout.loadmore_gift, null);
		// Answers can arrive on worker threads, so every view change is posted through this
		// handler bound to the main looper.
		handler = new MessageHandler(getMainLooper());
		// Uses the application-wide Volley queue instead of creating one per screen.
		queue = MainApplication.queue;
		initView();
		// Encoding must happen here, before getGiftData, or the first request would carry the
		// unencoded keyword.
		setEncode();
		getGiftData();
		// Registered with AppManager; onDestroy removes it again.
		AppManager.getAppManager().addActivity(this);

	}

	private void initView() {
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		lv_gift = (ListView) findViewById(R.id.lv_gift);
		progressBarLoding = (ProgressBar) findViewById(R.id.progress_gift);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		iv_banner = (ImageView) findViewById(R.id.iv_Album_adviseImage1);
		tv_noResult = (TextView) findViewById(R.id.tv_noResult);
		// The "more" button lives in the footer view inflated in onCreate, not in the activity
		// layout, so it is looked up there.
		tv_more = (RelativeLayout) gift_loadMoreView
				.findViewById(R.id.gift_load_more);
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		LayoutParams layoutParams = iv_banner.getLayoutParams();
		layoutParams.width = LayoutParams.MATCH_PARENT;
		// Keeps the banner at a 2:1 ratio: on a 1080-pixel-wide display it becomes 540 pixels
		// high.
		layoutParams.height = width / 2;
		iv_banner.setLayoutParams(layoutParams);
		iv_banner.setLayoutParams(layoutParams);

		// Each tap refetches the current page; getDataBackCall then drops the preview footer and
		// shows every row.
		tv_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getGiftData();
			}
		});
		lv_gift.setFadingEdgeLength(0);
		// The list stays hidden until the first answer binds an adapter.
		lv_gift.setVisibility(View.GONE);
		lv_gift.setOnScrollListener(scrollListener);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_banner.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://portal.example/");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});
	}

	@SuppressWarnings({ "static-access", "deprecation" })
	private void getGiftData() {
		// HONEYCOMB_MR2 is API 13, so Volley is used from API 14 on; older devices take the thread
		// path through DataGeterImpl.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			String url = getUrl();
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,
					null, new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							// Hands the JSON and getDataBackCall to NetAddress, so both paths end
							// in the same callback.
							NetAddress.getCardGiftListData(getDataBackCall,
									jsonObject);
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							showErrorView();
						}
					}) {
				// Initial timeout 2000 ms, up to 10 retries, backoff multiplier 1.0, so in
				// Volley's policy each retry's timeout grows by its own length (2000, 4000, 8000
				// ms...). Keeping the instance in a field lets Volley's retry count build up on
				// one object per request.
				private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

				@Override
				public RetryPolicy getRetryPolicy() {
					return retryPolicy;
				}
			};
			queue.add(jsonObjectRequest);
		} else {
			fetchOnThread(rl_content);
		}
	}

	private void fetchOnThread(RelativeLayout rl_content) {
		new Thread() {
			public void run() {
				// Connectivity is checked off the main thread; without a connection the error view
				// shows and no request is sent.
				boolean connecting = NetTool.isConnecting(GiftPage.this);
				if (connecting) {
					getDataBackCall(getDataBackCall);
				} else {
					showErrorView();
				}
			}
		}.start();
	}

	private void getDataBackCall(GetDataBackcall getDataBackcall) {
		DataGeterImpl dataGeterImpl = new DataGeterImpl();
		// Two name/value pairs: the encoded keyword and the current page, e.g. page "1" on the
		// first load.
		String[][] param = new String[2][2];
		param[0][0] = "keyword";
		param[0][1] = keywordEncode;
		param[1][0] = "page";
		param[1][1] = "" + pageNumber;
		dataGeterImpl.getCardGiftListData(param, getDataBackcall, this);
	}

	private String getUrl() {
		// Reads keywordEncode and pageNumber at call time, so the scroll listener's increment
		// reaches the next URL.
		return NetHeadURL.NEW_HEAD_URL() + "m=apizhushou&a=lists&keyword="
				+ keywordEncode + "&page=" + pageNumber + "pageSize=5";
	}

	private void setEncode() {
		try {
			// If UTF-8 encoding fails, keywordEncode keeps the plain text.
			keywordEncode = URLEncoder.encode(keywordEncode, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("", "");
		}
	}

	private void showErrorView() {
		// Called from the Volley error listener, the worker thread and errorBackcall, so the view
		// work is posted to the main-looper handler.
		Message message = Message.obtain();
		message.obj = new HandlerMission() {
			public void exec() {
				try {
					lv_gift.setVisibility(View.GONE);
					progressBarLoding.setVisibility(View.GONE);
					initBrokenNetView();
					if (!isAddBrokenNetView) {
						// The refresh view is sized to rl_content's current width and height.
						rl_content.addView(brokenNetView, new LayoutParams(rl_content.getWidth(),rl_content.getHeight()));
						isAddBrokenNetView = true;
					}
					Toast.makeText(GiftPage.this, "网络状态不好哦,请检查网络是否正常", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		handler.sendMessage(message);
	}

	private void initBrokenNetView() {
		// Inflated and wired once, then reused by every later failure.
		if (brokenNetView == null) {
			brokenNetView = getLayoutInflater().inflate(
					R.layout.broken_network_view, null);
			brokeView = (ImageView) brokenNetView.findViewById(R.id.broken_net_refresh);
			brokeView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The refresh click starts a rotation animation, clears isAddBrokenNetView and
					// reloads; a successful answer stops the animation and removes this view.
					AnimationUtil.loadanim(brokeView, GiftPage.this, R.anim.xuanzhuan);
					lv_gift.setVisibility(View.VISIBLE);
					isAddBrokenNetView = false;
					getGiftData();
				}
			});
		}
	}

	private final OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A new page is requested only when the last row, including footers, is visible and
			// the first load has bound the adapter. isHaveNextPage is cleared while the page is on
			// its way, so further scroll-state changes at the bottom send no second request; the
			// answer sets it again from the server's flag.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				if (isHaveNextPage && giftAdapter != null) {
					// The counter is incremented before the request is sent; a failed request steps
					// it back, so the next scroll asks for the same page again.
					pageNumber++;
					isHaveNextPage = false;
					// Same version split as getGiftData, but answers go to scrollDataBackCall,
					// which appends rather than rebuilds.
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2){
						String url = getUrl();
						JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Listener<JSONObject>() {
							public void onResponse(JSONObject json) {
								NetAddress.getCardGiftListData(scrollDataBackCall,json);
							}
						}, new ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								pageNumber--;
								isHaveNextPage = true;
								Toast.makeText(GiftPage.this, "数据访问有异常, 请稍后再试", Toast.LENGTH_LONG).show();
							}
						}){
							private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

							@Override
							public RetryPolicy getRetryPolicy() {
								return retryPolicy;
							}
						};
						queue.add(jsonObjectRequest);
					}else{
						new Thread() {
							public void run() {
								// The thread path sends the page request without a connectivity
								// check.
								getDataBackCall(scrollDataBackCall);
							};
						}.start();
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	private  final GetDataBackcall scrollDataBackCall = new GetDataBackcall() {
		@SuppressWarnings("unchecked")
		@Override
		public void backcall(Object obj) {
			// The next-page flag is stored on the callback's thread before the mission is posted,
			// so it reopens the scroll gate even when errcode reports a failure.
			isHaveNextPage = (Boolean) ((Object[]) obj)[1];
			final int errcode = (Integer) ((Object[]) obj)[2];
			@SuppressWarnings("unused")
			String errmsg = (String) ((Object[]) obj)[3];
			Message message = Message.obtain();
			message.obj = new HandlerMission() {
				public void exec() {
					// Codes -1 and -2 show the different_time and invalid_key messages; no rows
					// are appended then.
					if(errcode==-1){
						Toast.makeText(GiftPage.this, getString(R.string.different_time), Toast.LENGTH_LONG).show();
					}else if (errcode==-2) {
						Toast.makeText(GiftPage.this, getString(R.string.invalid_key), Toast.LENGTH_LONG).show();
					}else {
						giftDataList.addAll((List<GiftData>) ((Object[]) obj)[0]);
						if (!isHaveNextPage) {
							// Removes loadMoreView, the footer the full-page rebuild added while a
							// next page existed.
							lv_gift.removeFooterView(loadMoreView);
						}
						// giftAdapter is created in getDataBackCall's success path; the scroll
						// listener sends no page before it exists.
						giftAdapter.notifyDataSetChanged();
					}
				}
			};
			handler.sendMessage(message);
		}

		public void errorBackcall(Object obj) {
			
		}
	};

	@SuppressWarnings({ "static-access" })
	private final GetDataBackcall getDataBackCall = new GetDataBackcall() {

		@SuppressWarnings("unchecked")
		@Override
		public void backcall(Object obj) {
			// The result is an Object[]: [0] the list, [1] the next-page flag, [2] an error code,
			// [3] a message.
			isHaveNextPage = (Boolean) ((Object[]) obj)[1];
			final List<GiftData> list = (List<GiftData>) ((Object[]) obj)[0];
			final int errcode = (Integer) ((Object[]) obj)[2];
			final String errmsg = (String) ((Object[]) obj)[3];
			Message message = Message.obtain();
			message.obj = new HandlerMission() {
				public void exec() {
					progressBarLoding.setVisibility(View.GONE);
					// Codes -1 and -2 show their message in tv_noResult and leave the list as it
					// was.
					if(errcode==-1){
						tv_noResult.setVisibility(View.VISIBLE);
						tv_noResult.setText(R.string.different_time);
					}else if (errcode==-2) {
						tv_noResult.setVisibility(View.VISIBLE);
						tv_noResult.setText(R.string.invalid_key);
					}else{
						// A null or empty result returns before any adapter is made, so
						// giftAdapter stays null and scroll paging stays off.
						if (list == null||list.size() == 0) {
							lv_gift.setVisibility(View.GONE);
							tv_noResult.setVisibility(View.VISIBLE);
							return;
						}else if (isFirstLoad) {
							// First answer: up to five rows show directly; six or more are cut to
							// the first five, e.g. 8 rows give a 5-row preview plus the "more"
							// footer. isHaveNextPage is then forced off so scrolling cannot page
							// past the preview.
							if (list.size() < 6) {
								giftDataList.addAll(list);
							}else {
									giftDataList.addAll(list.subList(0, 5));
									lv_gift.addFooterView(gift_loadMoreView);
							}
							isFirstLoad=false;
							isHaveNextPage=false;
						} else {
							// Later answers, from the "more" tap or a refresh, replace the whole
							// list with the fetched page; loadMoreView is added only when the
							// server reports a next page, which also opens scroll paging.
							giftDataList.clear();
							lv_gift.removeFooterView(gift_loadMoreView);
							giftDataList.addAll(list);
							if (isHaveNextPage) {
								lv_gift.addFooterView(loadMoreView);
							}
						}
						// A new adapter is bound on each full answer, so the list picks up the
						// footer changes made just above.
						giftAdapter = new GiftAdapter(GiftPage.this,giftDataList, lv_gift);
						lv_gift.setAdapter(giftAdapter);
						lv_gift.setVisibility(View.VISIBLE);
						progressBarLoding.setVisibility(View.GONE);
						// brokeView exists only once a failure has shown the refresh view; a later
						// success stops its animation and removes the view.
						if (brokeView != null) {
							brokeView.clearAnimation();
							rl_content.removeView(brokenNetView);
						}
					}
				}
			};
			handler.sendMessage(message);
		}

		@Override
		public void errorBackcall(Object obj) {
			// Failures reported through the callback show the same error view as a Volley error.
			showErrorView();
		}
	};


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate.
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics page tracking: the page end and pause here pair with the start and resume in
		// onResume under the same page name.
		MobclickAgent.onPageEnd("GiftPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GiftPage");
		MobclickAgent.onResume(this);
	}

}
