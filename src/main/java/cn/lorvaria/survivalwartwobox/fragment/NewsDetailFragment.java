/*
 * Shows one article in a WebView under a title and date header. It either fetches article metadata
 * as JSON through the shared Volley queue or, when no article id is given, loads a URL passed in
 * the hosting activity's intent. onCreateView reads the intent extras, calls initView to configure
 * the WebView and buttons, then calls getStrategyDetail, whose success path hands the parsed
 * NewsDetailInfo to setView. setView fills the header, keeps the article's video URLs in the
 * static videoList, loads the page and installs the JavaScript bridge and MyWebViewClient. When
 * each page finishes, injected script makes every image open a native preview, and the full-screen
 * button reads videoList to open one video or a list of them.
 */
package cn.lorvaria.survivalwartwobox.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.FullScreenVideo;
import cn.lorvaria.survivalwartwobox.NewsDetailActivity;
import cn.lorvaria.survivalwartwobox.MainApplication;
import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.VidoListActivity;
import cn.lorvaria.survivalwartwobox.dao.CollectDao;
import cn.lorvaria.survivalwartwobox.data.NewsDetailInfo;
import cn.lorvaria.survivalwartwobox.util.MessageHandler;
import cn.lorvaria.survivalwartwobox.util.NetAddress;
import cn.lorvaria.survivalwartwobox.util.StringUtils;
import cn.lorvaria.survivalwartwobox.util.ToastUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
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

public class NewsDetailFragment extends Fragment {
	private View view, xCustomView;
	private String aid, url, title, litpic;
	private ProgressBar bar;
	private RequestQueue mQueue;
	private WebView bodyView;
	private boolean iscai = true;
	private TextView tvStrategyDetailName;
	private TextView tvStrategyDetailTime;
	private Handler messageHandler;
	private LinearLayout layoutStrategyHeader;
	private CollectDao collectDao;
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	private Button fullscreen_btn;
	private boolean islandport;
	/**
	 * Static, so it is shared by every instance and read by outside code. onCreateView resets it
	 * to an empty list, and setView replaces it with the fetched list; the full-screen button and
	 * orientation handling read it.
	 */
	public static List<String> videoList = new ArrayList<String>();
	private View zhezhao;
	private FrameLayout videoframe;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.newsdetailfragment, null);
		// Handler bound to the main looper; the Volley error path queues its UI work through it.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		// 初始化采集数据库
		mQueue = MainApplication.queue;
		collectDao = CollectDao.getInstance(getActivity());

		// 接受传递过来的数据
		Bundle bundle = getActivity().getIntent().getExtras();
		// getExtras is used without a null check, so the hosting activity's intent must carry
		// extras.
		aid = bundle.getString("aid");
		title = bundle.getString("title");
		litpic = bundle.getString("litpic");
		videoList = new ArrayList<String>();
		initView();
		// An aid that is absent or "-1" means direct-URL mode: title and url come straight from
		// the intent and the video button is hidden. Any other aid builds the article's show page
		// address, while getUrl gives the separate JSON endpoint for the metadata.
		if (aid == null || aid.equals("-1")) {

			
			title = getActivity().getIntent().getStringExtra("title");
			url = getActivity().getIntent().getStringExtra("url");
			fullscreen_btn.setVisibility(View.GONE);
		} else {
			url = "http://assistant-api.example/index.php?m=Article&a=show&aid="+aid;

		}
		// 数据填充
		getStrategyDetail();
		return view;
	}

	@SuppressLint({ "NewApi", "JavascriptInterface" })
	private void initView() {
		tvStrategyDetailName = (TextView) view
				.findViewById(R.id.strategy_detail_name_tv);
		tvStrategyDetailTime = (TextView) view
				.findViewById(R.id.strategy_detail_time_tv);
		bodyView = (WebView) view.findViewById(R.id.strategy_detail_content_wv);
		bar = (ProgressBar) view.findViewById(R.id.strategy_detail_loading);
		fullscreen_btn=  (Button) view.findViewById(R.id.fullscreen_btn);
		layoutStrategyHeader = (LinearLayout) view
				.findViewById(R.id.strategy_detail_main_msg);
		zhezhao = view.findViewById(R.id.view_zhezhao);
		zhezhao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zhezhao.setVisibility(View.GONE);
				
			}
		});
		videoframe= (FrameLayout) view.findViewById(R.id.video_view);
		layoutStrategyHeader.setVisibility(View.GONE);
		// JavaScript has to stay on because onPageFinished injects script that calls back into the
		// imagelistner bridge.
		bodyView.getSettings().setJavaScriptEnabled(true);
		bodyView.getSettings().setPluginState(WebSettings.PluginState.ON);
		bodyView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		bodyView.getSettings().setAllowFileAccess(true);
		 
		   
		bodyView.getSettings().setDefaultTextEncodingName("UTF-8");
		bodyView.getSettings().setSupportMultipleWindows(true);
		bodyView.getSettings().setLoadWithOverviewMode(true);
		bodyView.getSettings().setUseWideViewPort(false);
		// Every page request is sent with this fixed mobile user agent, which starts with a custom
		// leading token.
		bodyView.getSettings().setUserAgentString(
				"lorvaria/1.0 (Linux; Android 4.2.1; en-us; Nexus 4 Build/JOP40D) "
						+ "AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19");
		bodyView.setWebChromeClient(new WebChromeClient());
       bodyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
       //点击全屏 点击播放视频
       fullscreen_btn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
				// With more than one video, the list is handed over through the static
				// NewsDetailActivity.videoList field and VidoListActivity is opened; otherwise the
				// first URL is sent to FullScreenVideo in the url extra.
				if(videoList.size()>1){
					//多个视频
					NewsDetailActivity.videoList = videoList;
					Intent intent = new Intent(getActivity(),
							VidoListActivity.class);
					startActivity(intent);
				}else{
                    String videourl=videoList.get(0);
                    Intent intent = new Intent(getActivity(),
                            FullScreenVideo.class);
                    intent.putExtra("url",videourl);
                    startActivity(intent);
				}
		}
	});
	
	}

	// 获取详情数据
	private void getStrategyDetail() {
		// Direct-URL mode skips the network request entirely, and neither the image bridge nor
		// MyWebViewClient is installed, since only setView adds them.
		if (aid == null || aid.equals("-1")) {
			tvStrategyDetailName.setText(title);
			bodyView.loadUrl(url);
			bar.setVisibility(View.GONE);
			layoutStrategyHeader.setVisibility(View.VISIBLE);
			return;
		}
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
				getUrl(), (JSONObject) null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
                        NewsDetailInfo newsRaidersDetail;
                        try {
                            // Only a probe: getJSONArray throws JSONException when bodyshipinarray
                            // is missing or is not an array, which moves control to the catch
                            // branch. Both branches still parse the same response and call
                            // setView.
                            response.getJSONArray("bodyshipinarray");
                            newsRaidersDetail = NetAddress.getNewsRaidersDetail(response, true);
                            setView(newsRaidersDetail);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Hidden here first; setView shows it again if the parsed detail still
                            // carries a non-empty video list.
                            fullscreen_btn.setVisibility(View.GONE);
                            newsRaidersDetail = NetAddress.getNewsRaidersDetail(response, true);
                            setView(newsRaidersDetail);
                        }


					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The failure UI work is wrapped as a HandlerMission and queued on the
						// main-looper handler instead of running inline.
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {
								bar.setVisibility(View.GONE);
								ToastUtils.show(getActivity(), "加载数据失败");
							}
						};
						messageHandler.sendMessage(message);

					}
				}) {
			// DefaultRetryPolicy adds the timeout times the multiplier on each retry. With 2000 ms
			// and multiplier 1, the timeouts run 2000, 4000, 8000 ms and onward, for up to 10
			// retries after the first attempt.
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1f);

			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}

		};
		// Lets Volley store this response in its cache and serve later identical requests from it.
		jsonRequest.setShouldCache(true);
		mQueue.add(jsonRequest);
	}

	@SuppressLint("JavascriptInterface")
	private void setView(NewsDetailInfo data) {
		// The button is shown only when the parsed detail has at least one video URL, and only
		// then is videoList replaced with the detail's list.
		if(data==null||data.getList()==null||data.getList().size()==0){
			fullscreen_btn.setVisibility(View.GONE);
		}else {
			videoList=data.getList();
			fullscreen_btn.setVisibility(View.VISIBLE);
		}
		tvStrategyDetailName.setText(data.getTitle());
		tvStrategyDetailTime.setText(StringUtils.friendly_time2(data
				.getPubdate()));
		bodyView.loadUrl(url);
		// The bridge name imagelistner must match window.imagelistner in the script that
		// addImageClickListner injects.
		bodyView.addJavascriptInterface(new JavascriptInterface(getActivity()),
				"imagelistner");
		bodyView.setWebViewClient(new MyWebViewClient());
		bar.setVisibility(View.GONE);
		layoutStrategyHeader.setVisibility(View.VISIBLE);
	}

	/**
	 * The inner function that is invoked at once captures each index by value; without it, every
	 * handler would see the loop's final i. Example: with three images, tapping the second calls
	 * openImage(array, 1) with all three src values.
	 */
	@android.webkit.JavascriptInterface
	private void addImageClickListner() {
		// 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去
		bodyView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "var array = [];"
				+ "for(var i=0;i<objs.length;i++)  {"
				+ "array.push(objs[i].src);"
				+ "}"
				+ "for(var i=0;i<objs.length;i++)  {"
				+ "    objs[i].onclick=(function(i) "
				+ "     { "
				+ "         return function(){window.imagelistner.openImage(array,i); "
				+ " } "
				+ "   })(i) "
				+ " } "
				+ "})()"
		);
	}

	/**
	 * JSON metadata endpoint for the current aid, separate from the show page that the WebView
	 * loads.
	 */
	private String getUrl() {
		return "http://assistant-api.example/index.php?m=Article&a=view&aid="
				+ aid;
	}

	/**
	 * Object exposed to page script as imagelistner; on newer Android versions only methods
	 * carrying the platform's JavascriptInterface annotation can be called from JavaScript.
	 */
	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		@android.webkit.JavascriptInterface
		public void openImage(String[] array, int i) {
			StringUtils.showImagePreview(context, i, array);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Called only when the hosting activity handles orientation changes itself rather than
		// being recreated. Landscape hides the header, title, date, button and spinner so the page
		// gets the screen; portrait restores them and shows the button only if videoList is
		// non-empty.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("webview", "   现在是横屏1");
			view.findViewById(R.id.strategy_detail).setVisibility(View.GONE);
			fullscreen_btn.setVisibility(View.GONE);
			view.findViewById(R.id.strategy_detail_name_tv).setVisibility(
					View.GONE);
			view.findViewById(R.id.strategy_detail_time_tv).setVisibility(
					View.GONE);
			bar.setVisibility(View.GONE);
			islandport = false;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i("webview", "   现在是竖屏1");
			islandport = true;
			fullscreen_btn.setVisibility(videoList.size() > 0 ? View.VISIBLE : View.GONE);
			view.findViewById(R.id.strategy_detail).setVisibility(View.VISIBLE);
			view.findViewById(R.id.strategy_detail_name_tv).setVisibility(
					View.VISIBLE);
			view.findViewById(R.id.strategy_detail_time_tv).setVisibility(
					View.VISIBLE);
			bar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (bodyView != null) {
			// Pausing the WebView suspends its extra processing, such as animations, while the
			// fragment is hidden, and onResume resumes it. The analytics page name matches in both
			// methods so start and end pair up.
			bodyView.onPause();
		}
		MobclickAgent.onPageEnd("NewsDetailActivity");
		MobclickAgent.onPause(getActivity()); // 官方SDK，定义Activity 停止
		StatService.onPause(getActivity());

	}

	@Override
	public void onResume() {
		super.onResume();
		if (bodyView != null) {
			bodyView.onResume();
		}

		MobclickAgent.onPageStart("NewsDetailActivity"); // 统计页面
		MobclickAgent.onResume(getActivity()); // 统计时长
		StatService.onResume(getActivity());
	}

	public boolean inCustomView() {
		return (xCustomView != null);
	}

	public void hideCustomView() {

	}

	/**
	 * 处理网页加载的一些事件
	 */
	private class MyWebViewClient extends WebViewClient {
		// 用外部应用打开点击的链接
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link the user taps is handed to an external app via ACTION_VIEW, and returning
			// true keeps the WebView from navigating itself. If no app can handle the URL, the
			// exception is logged and the tap does nothing.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// JavaScript is re-enabled on each page start and finish; the image click script is
			// then injected, once the page's img elements exist.
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			addImageClickListner();

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

}
