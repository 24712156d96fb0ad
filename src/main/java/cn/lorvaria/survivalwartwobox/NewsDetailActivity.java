/*
 * Shows one news article: it reads the article id, title and thumbnail from the launching Intent,
 * then fills the header, a WebView body, vote counters and a short comment list from several
 * asynchronous sources. onCreate calls initView to wire the views and listeners before any request
 * starts, because those listeners and the loaders' callbacks write into the same views. Article
 * metadata and vote counts come from JSON requests on the shared Volley queue. Comments are loaded
 * and posted through the Cyan SDK. Vote, banner and comment callbacks build their UI updates as
 * HandlerMission objects and send them to messageHandler, which was created on the main looper.
 */
package cn.lorvaria.survivalwartwobox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.adapter.AppCommentAdapter;
import cn.lorvaria.survivalwartwobox.dao.CollectDao;
import cn.lorvaria.survivalwartwobox.data.CollectData;
import cn.lorvaria.survivalwartwobox.data.GGData;
import cn.lorvaria.survivalwartwobox.data.NewsDetailInfo;
import cn.lorvaria.survivalwartwobox.usemanager.LoginActivity;
import cn.lorvaria.survivalwartwobox.util.AppManager;
import cn.lorvaria.survivalwartwobox.util.ButtonClickAnimationUtil;
import cn.lorvaria.survivalwartwobox.util.ButtonClickAnimationUtil.ClickAnimation;
import cn.lorvaria.survivalwartwobox.util.DownloadServices;
import cn.lorvaria.survivalwartwobox.util.MessageHandler;
import cn.lorvaria.survivalwartwobox.util.NetAddress;
import cn.lorvaria.survivalwartwobox.util.NetTool;
import cn.lorvaria.survivalwartwobox.util.StringUtils;
import cn.lorvaria.survivalwartwobox.util.ToastUtils;
import cn.lorvaria.survivalwartwobox.view.BadgeView;
import cn.lorvaria.survivalwartwobox.view.MyListview;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class NewsDetailActivity extends Activity {
	/**
	 * aid is the article id from the Intent: "-1" means nothing is requested, and "0" means a
	 * mirror page whose address comes in the Intent's "url" extra. url holds the page the WebView
	 * loads.
	 */
	private String aid, litpic, title, url;
	private ImageView ivCollect, imgBack, ivShare;
	private ImageView btn_ding, btn_cai, btn_pinglun, btn_write_pinglun;
	private TextView tvStrategyDetailName;
	private TextView tvStrategyDetailTime, tv_text_write, tv_value;
	private WebView bodyView;
	private ProgressBar bar;
	private CollectDao collectDao;
	private ProgressDialog mProDialog;
	private RequestQueue mQueue;
	ViewGroup bannerContainer;
	private RelativeLayout layoutStrategyHeader;
	private MyListview commentListView;
	private ImageView iv_line;
	private Button fullscreen_btn, btn_CommentMore;// 视频切换
	private boolean islandport; // 判断横屏还是正屏
	private WebViewClient client;
	private FrameLayout videoframe; // 显示视频的窗口
	private View xCustomView;// 定义一个视图View对象，用来当做自定义视频view的载体
	/**
	 * Static and public, so it outlives this activity; onCreate replaces it with a fresh list, and
	 * setView fills it with the article's video addresses.
	 */
	public static List<String> videoList = new ArrayList<String>();// (全域变数\宣告ArrayList储存影片网址)
	private View zhezhao;

	/**
	 * Formats comment creation times, given in milliseconds, to minute precision in the device
	 * locale for the comment list.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	/**
	 * Rows for the inline comment list; _getTopicData clears and refills it on every load,
	 * including the reload after a comment is posted.
	 */
	private final List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private BadgeView badge_ding, badge_cai, badge_pinglun;
	private Handler messageHandler;
	// 获取sdk操作句柄
	private CyanSdk sdk;
	/**
	 * The Cyan topic id from the last successful loadTopic; CommitCommentSdk posts new comments to
	 * it, so it must be loaded before a comment is sent.
	 */
	public long topicId;
	/**
	 * Vote totals: seeded by setDingData from the server, then raised locally by one after each
	 * successful vote.
	 */
	int dingCount = 0, caiCount = 0;
	/**
	 * Allows a single "cai" vote per activity instance; it is cleared when the request is sent,
	 * whatever the server replies.
	 */
	private boolean iscai = true;

	@SuppressWarnings("deprecation")
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		// Bound to the main looper so that network and SDK callbacks can hand their view updates
		// to the UI thread.
		messageHandler = new MessageHandler(getMainLooper());
		mQueue = MainApplication.queue;
		// 初始化SDK
		sdk = CyanSdk.getInstance(this);
		collectDao = CollectDao.getInstance(NewsDetailActivity.this);
		Bundle bundle = this.getIntent().getExtras();
		aid = bundle.getString("aid");
		// 分享需要
		title = bundle.getString("title");
		litpic = bundle.getString("litpic");
		// Resets the static list so that videos from a previously opened article do not carry
		// over.
		videoList = new ArrayList<String>();
		initView();
		// Any id other than "-1" gets the article page URL; for "0" the next block then replaces
		// it with the mirror address from the Intent.
		if (aid != null && !aid.equals("-1")) {// 如果传过来的id不为空则取id对应的数据
			url = "http://api.appbox.example/index.php?m=Article&a=show&aid=" + aid;// 新闻
		}
		// For the mirror case the fullscreen video button is hidden here, and _getStrategyDetail
		// loads the page directly instead of waiting for metadata.
		if (aid != null && aid.equals("0")) {// 镜像地址

			url = getIntent().getExtras().getString("url");
			fullscreen_btn.setVisibility(View.GONE);

		}
		// These four loads run independently; each writes only to its own views, so they may
		// complete in any order.
		_getStrategyDetail();
		_getDingData();
		_getTopicData(aid);
		ShowLorvaRiaBanner();
		// 注册activity
		AppManager.getAppManager().addActivity(this);
	}

	@SuppressLint({ "JavascriptInterface", "NewApi" })
	private void initView() {
		imgBack = (ImageView) findViewById(R.id.strategy_detail_back_img);
		ivShare = (ImageView) findViewById(R.id.strategy_detail_share_img);
		btn_write_pinglun = (ImageView) findViewById(R.id.btn_write_pinglun);
		ivCollect = (ImageView) findViewById(R.id.strategy_detail_collect_img);
		tvStrategyDetailName = (TextView) findViewById(R.id.strategy_detail_name_tv);
		tvStrategyDetailTime = (TextView) findViewById(R.id.strategy_detail_time_tv);
		bodyView = (WebView) findViewById(R.id.strategy_detail_content_wv);
		bar = (ProgressBar) findViewById(R.id.strategy_detail_loading);
		fullscreen_btn = (Button) findViewById(R.id.fullscreen_btn);
		btn_CommentMore = (Button) findViewById(R.id.btn_comment_more);
		layoutStrategyHeader = (RelativeLayout) findViewById(R.id.strategy_detail_main_msg);
		tv_text_write = (TextView) findViewById(R.id.tv_text_write);
		tv_value = (TextView) findViewById(R.id.tv_comment_value);
		btn_ding = (ImageView) findViewById(R.id.btn_ding);
		btn_cai = (ImageView) findViewById(R.id.btn_cai);
		btn_pinglun = (ImageView) findViewById(R.id.btn_pinglun);
		iv_line = (ImageView) findViewById(R.id.iv_comment_line);
		commentListView = (MyListview) findViewById(R.id.listview_comment_list);
		zhezhao = findViewById(R.id.view_zhezhao);
		zhezhao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				zhezhao.setVisibility(View.GONE);
			}
		});
		// Each badge is attached to its button and stays hidden until a count arrives; setDingData
		// and _getTopicData set the text and show it.
		badge_ding = new BadgeView(this, btn_ding);
		badge_ding.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badge_ding.setBadgeBackgroundColor(0XFFFF8400);
		badge_ding.setTextSize(10);

		badge_cai = new BadgeView(this, btn_cai);
		badge_cai.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badge_cai.setBadgeBackgroundColor(0XFF0097FF);
		badge_cai.setTextSize(10);

		badge_pinglun = new BadgeView(this, btn_pinglun);
		badge_pinglun.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badge_pinglun.setBadgeBackgroundColor(0XFF0097FF);
		badge_pinglun.setTextSize(10);

		videoframe = (FrameLayout) findViewById(R.id.video_view);
		layoutStrategyHeader.setVisibility(View.GONE);
		// JavaScript is needed both for embedded video and for the image-click script that
		// addImageClickListner injects after each page load.
		bodyView.getSettings().setJavaScriptEnabled(true); // 加上这句话才能使内置视频放映
		bodyView.getSettings().setPluginState(WebSettings.PluginState.ON);

		bodyView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		bodyView.getSettings().setAllowFileAccess(true);
		bodyView.getSettings().setDefaultTextEncodingName("UTF-8");
		bodyView.getSettings().setSupportMultipleWindows(true);
		bodyView.getSettings().setLoadWithOverviewMode(true);
		// 按宽度自适应
		bodyView.getSettings().setUseWideViewPort(false);
		bodyView.getSettings().setUserAgentString(
				"appbox/1.0 (Linux; Android 4.2.1; en-us; Nexus 4 Build/JOP40D) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19");
		client = new WebViewClient();
		bodyView.setWebChromeClient(new WebChromeClient());
		// The body fills its parent; the header above it stays hidden until content is bound.
		bodyView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		imgBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Back in the title bar first walks back through the WebView's history and closes
				// the activity only when there is none.
				if (bodyView.canGoBack()) {// 网页可返回
					bodyView.goBack();// 返回上个网页
				} else {
					finish();
				}

			}
		});

		// The mirror case ("0") skips the initial icon state; otherwise the icon reflects whether
		// this id is already stored in CollectDao.
		if (aid != null && !aid.equals("0")) {
			if (collectDao.queryCollectData(Integer.valueOf(aid)).size() != 0) {
				ivCollect.setImageResource(R.drawable.icon_collected);
			} else {
				ivCollect.setImageResource(R.drawable.icon_collect);
			}

		}
		ivCollect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the bookmark: if a record for this id exists it is deleted, otherwise
				// one is saved with the title, thumbnail and the current time, so the same id is
				// never stored twice.
				if (collectDao.queryCollectData(Integer.valueOf(aid)).size() != 0) {
					collectDao.delete(Integer.valueOf(aid));
					ToastUtils.show(getApplicationContext(), "取消收藏");
					ivCollect.setImageResource(R.drawable.icon_collect);
				} else {
					CollectData data = new CollectData();
					data.setAid(Integer.valueOf(aid));
					data.setTitle(title);
					data.setShortTitle("");
					data.setDesc("");
					data.setPubdate(StringUtils.getStringDate());
					data.setLitpic(litpic);
					data.setArcurl("");
					collectDao.saveCollectData(data);
					ToastUtils.show(getApplicationContext(), "收藏成功");
					ivCollect.setImageResource(R.drawable.icon_collected);
				}
			}
		});
		fullscreen_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With two or more videos a list screen is opened; otherwise the first address is
				// passed to FullScreenVideo in the "url" extra.
				if (videoList.size() > 1) {// 视频数量大于一个,多个视频播放
					startActivity(new Intent(getApplicationContext(), VidoListActivity.class));
				} else {// 一个视频全屏播放
					String url = videoList.get(0);// 取出一个数据就好

					Intent intent = new Intent(getApplicationContext(), FullScreenVideo.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
			}
		});

		tv_text_write.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the comment composer anchored to the bottom of the comment list; its send
				// button goes through CommitCommentSdk.
				new PopupWindows(NewsDetailActivity.this, commentListView);
			}
		});
		btn_write_pinglun.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new PopupWindows(NewsDetailActivity.this, commentListView);
			}
		});
		btn_pinglun.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 请求评论
				Intent intent = new Intent(getApplicationContext(), CommentListActivity.class);
				intent.putExtra("aid", aid);
				intent.putExtra("title", title);
				startActivity(intent);

			}
		});
		btn_CommentMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 请求评论
				Intent intent = new Intent(getApplicationContext(), CommentListActivity.class);
				intent.putExtra("aid", aid);
				intent.putExtra("title", title);
				startActivity(intent);

			}
		});
		btn_ding.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The vote request is sent only after the click animation finishes. Unlike cai,
				// ding has no guard, so each tap sends another request.
				ButtonClickAnimationUtil.animateClickView(view, new ClickAnimation() {

					@Override
					public void onClick(View view) {
						_postDingData();
					}
				});
			}
		});
		btn_cai.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ButtonClickAnimationUtil.animateClickView(v, new ClickAnimation() {

					@Override
					public void onClick(View view) {
						// The first tap sends the vote and locks further cai votes; later taps
						// only show a toast.
						if (iscai) {
							_postCaiData();
							iscai = false;
						} else {
							ToastUtils.show(getApplicationContext(), "请脚下留情，不能重复踩踏!");
						}
					}
				});
			}
		});
	}

	public void ShowLorvaRiaBanner() {
		// The banner image is shown only when MainApplication holds a banner record; a tap passes
		// that record to DownloadServices in the "addata" extra.
		if (MainApplication.lorvariaAdBanner != null) {
			GGData data = MainApplication.lorvariaAdBanner;
			ImageView addImageView = (ImageView) findViewById(R.id.gamedogad);
			addImageView.setVisibility(View.VISIBLE);
			Glide.with(this).load(data.getLitpic()).into(addImageView);
			addImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), DownloadServices.class);
					intent.putExtra("addata", data);
					startService(intent);
				}
			});

		}
	}

	private void _getStrategyDetail() {
		// Fetches the article's JSON metadata (title, date, video list) from getUrl(); the page
		// body itself is loaded separately from the url field.
		if (aid != null && !aid.equals("-1")) {// 如果传过来的id不为-1请求数据
			String url = getUrl();
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// Reading "bodyshipinarray" is only a probe: when the key is missing
							// it throws, and the catch branch hides the fullscreen button before
							// parsing the same response.
							try {

								// 得到视频列表一个数组，没有则走异常分支
								response.getJSONArray("bodyshipinarray");

								// 解析数据
								final NewsDetailInfo data = NetAddress.getNewsRaidersDetail(response, true);// 新闻

								setView(data);
							} catch (JSONException e) {
								// Both branches parse the response the same way; only the
								// fullscreen button visibility differs.
								e.printStackTrace();
								fullscreen_btn.setVisibility(View.GONE);
								// 解析数据
								final NewsDetailInfo data = NetAddress.getNewsRaidersDetail(response, true);// 新闻
								setView(data);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// On failure the spinner is hidden and a "load failed" toast is shown,
							// both through the main-thread handler.
							Message message = Message.obtain();
							message.obj = new MessageHandler.HandlerMission() {

								@Override
								public void exec() {
									bar.setVisibility(View.GONE);
									ToastUtils.show(getApplicationContext(), "加载数据失败");
								}
							};
							messageHandler.sendMessage(message);
						}
					}) {
				// Volley's DefaultRetryPolicy: a 2000 ms first timeout, up to 10 retries, and a
				// multiplier of 1.0, which adds the current timeout to itself each retry (2000,
				// 4000, 8000 ms, and so on).
				private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

				@Override
				public RetryPolicy getRetryPolicy() {
					return retryPolicy;
				}
			};
			// Allows Volley to serve this GET from its response cache.
			jsonObjectRequest.setShouldCache(true);
			mQueue.add(jsonObjectRequest);

		}
		// For id "0" both blocks run: the metadata request above is still queued, and the mirror
		// page is loaded straight away with the Intent's title and an empty time.
		if (aid != null && aid.equals("0")) {// 镜像地址

			ivShare.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
					String text = "我在应用盒（appbox.example）发现了生存战争2盒子，觉得很好，推荐一下！" + "http://soft.appbox.example/soft/274834.html";
					intent.putExtra(Intent.EXTRA_TEXT, text);
					startActivity(Intent.createChooser(intent, "生存战争2盒子"));
				}
			});
			tvStrategyDetailName.setText(title);
			tvStrategyDetailTime.setText("");
			bodyView.loadUrl(url);
			bar.setVisibility(View.GONE);
			layoutStrategyHeader.setVisibility(View.VISIBLE);

			// Every link navigation inside the mirror page reloads the mirror address and returns
			// true, so the user stays on that page.
			bodyView.setWebViewClient(new WebViewClient() {// 覆盖对页面的请求，这样可以让页面在
				// Webview中响应，而不是打开浏览器响应
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// 始终重新加载镜像地址
					bodyView.loadUrl(NewsDetailActivity.this.url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}

				@Override
				public void onScaleChanged(WebView view, float oldScale, float newScale) {
					super.onScaleChanged(view, oldScale, newScale);
				}

			});

		}
	}

	@SuppressLint("JavascriptInterface")
	private void setView(final NewsDetailInfo data) {
		// 判断视频有没有内容有就显示按钮
		if (data != null && data.getList() != null && data.getList().size() != 0) {
			// Replaces the static video list that the fullscreen button and onConfigurationChanged
			// read.
			videoList = data.getList();
			fullscreen_btn.setVisibility(View.VISIBLE);
		} else {
			fullscreen_btn.setVisibility(View.GONE);
		}

		ivShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				String text = "我在应用盒（appbox.example）发现了生存战争2盒子，觉得很好，推荐一下！" + "http://soft.appbox.example/soft/274834.html";
				intent.putExtra(Intent.EXTRA_TEXT, text);
				startActivity(Intent.createChooser(intent, "生存战争2盒子"));
			}
		});
		tvStrategyDetailName.setText(data.getTitle());
		tvStrategyDetailTime.setText(StringUtils.friendly_time2(data.getPubdate()));
		// The interface name "imagelistner" must match window.imagelistner in the script that
		// addImageClickListner injects; the bridge is registered before the page finishes, when
		// that script runs.
		bodyView.loadUrl(url);
		// 添加监听图片的点击js函数
		bodyView.addJavascriptInterface(new JavascriptInterface(NewsDetailActivity.this), "imagelistner");
		bodyView.setWebViewClient(new MyWebViewClient());
		bar.setVisibility(View.GONE);
		layoutStrategyHeader.setVisibility(View.VISIBLE);

	}

	/**
	 * Injects a script that collects every img src into one array, then gives each image an
	 * onclick handler that calls openImage(array, i). The immediately invoked function captures i
	 * per image, so each handler keeps its own index rather than the final loop value.
	 */
	@android.webkit.JavascriptInterface
	private void addImageClickListner() {
		// 这段js函数的功能就是，遍历所有的img节点，并添加onclick函数，在执行的时候调用本地接口传递url过去
		bodyView.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName(\"img\"); "
				+ "var array = [];" + "for(var i=0;i<objs.length;i++) " + " {"
				+ "array.push(objs[i].src);}" + "for(var i=0;i<objs.length;i++) " + " {"// 图片显示（图文混排）
				+ "    objs[i].onclick=(function(i) " + "      { " + "          return function(){"
				+ "window.imagelistner.openImage(array,i);" + " } "// 执行windows.imagelistener.openImage
				// 打开图片
				+ "    })(i) " + "  } " + "})()");
	}

	/**
	 * Bridge object exposed to page scripts; only methods marked with the WebView
	 * JavascriptInterface annotation can be called from the page.
	 */
	public class JavascriptInterface {

		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		// 这里提供给js调用的方法，要暴露给js的函数必须在前面添加@JavascriptInterface，这样才能被调用
		@android.webkit.JavascriptInterface
		public void openImage(String[] img, int position) {
			// Opens the image preview at the tapped index over the full list of page images; for
			// example, tapping the third image passes position 2.
			StringUtils.showImagePreview(this.context, position, img);
		}

	}

	/**
	 * WebView client for normal articles: links open in an outside app, and image click handlers
	 * are added after each page load.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Every link is turned into an ACTION_VIEW Intent for its URL; when no app can handle
			// it, the exception is only logged.
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			// Returning true keeps the WebView from navigating to the link itself.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// 页面加载完成后添加图片点击查看大图
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			// The script has to run after loading finishes, because only then do the img nodes it
			// attaches handlers to exist.
			addImageClickListner();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	/**
	 * JSON metadata endpoint for this aid, which is different from the page URL that onCreate
	 * stores in url.
	 */
	private String getUrl() {
		return "http://api.appbox.example/index.php?m=Article&a=view&aid=" + aid;
	}

	// 监听横屏和竖屏的函数
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// In landscape the header, title, time and fullscreen button are hidden so that the web
		// content can use the screen.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("webview", "   现在是横屏1");
			findViewById(R.id.strategy_detail).setVisibility(View.GONE);
			fullscreen_btn.setVisibility(View.GONE);
			findViewById(R.id.strategy_detail_name_tv).setVisibility(View.GONE);
			findViewById(R.id.strategy_detail_time_tv).setVisibility(View.GONE);
			bar.setVisibility(View.GONE);

			islandport = false;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i("webview", "   现在是竖屏1");
			islandport = true;// 竖屏表示取消了全屏播放
			// Back in portrait, the fullscreen button returns only if the article has at least one
			// video.
			fullscreen_btn.setVisibility(videoList.size() > 0 ? View.VISIBLE : View.GONE);
			findViewById(R.id.strategy_detail).setVisibility(View.VISIBLE);
			findViewById(R.id.strategy_detail_name_tv).setVisibility(View.VISIBLE);
			findViewById(R.id.strategy_detail_time_tv).setVisibility(View.VISIBLE);
			bar.setVisibility(View.GONE);

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 结束Activity&从堆栈中移除
		AppManager.getAppManager().finishActivity(this);

	}

	// 页面进入、退出统计
	@Override
	protected void onPause() {
		super.onPause();

		// Pausing the WebView with the activity stops page media and timers while it is off
		// screen.
		if (bodyView != null) {
			bodyView.onPause();
		}
		// The page name passed here must match the one in onResume's onPageStart so the analytics
		// service pairs the start and end events.
		MobclickAgent.onPageEnd("NewsDetailActivity");
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (bodyView != null) {
			bodyView.onResume();
		}
		MobclickAgent.onPageStart("NewsDetailActivity");
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key either leaves the custom video view or closes the activity; it
		// does not walk the WebView history as the title-bar back button does.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (inCustomView()) {
				hideCustomView();
				return true;
			} else {
				finish();
				return true;
			}
		}
		return false;
	}

	public boolean inCustomView() {
		return (xCustomView != null);
	}

	public void hideCustomView() {
		((IX5WebChromeClient) client).onHideCustomView();
	}

	/**
	 * Loads the vote totals for this aid; failures are ignored, so the badges simply stay hidden.
	 */
	private void _getDingData() {// 顶 踩数据

		String url = "http://api.appbox.example/index.php?m=Article&a=getDing&aid=" + aid;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				setDingData(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}) {
			// Same retry policy as the metadata request: a 2000 ms timeout that doubles on each of
			// up to 10 retries.
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		mQueue.add(jsonObjectRequest);

	}

	/**
	 * Expects "data" to hold a nested JSON object whose "goodpost" and "badpost" values are
	 * numeric strings; a JSONException leaves both counts unchanged.
	 */
	private void setDingData(JSONObject response) {
		try {
			// Converts "data" to text and parses it again, which accepts the nested value whether
			// it arrives as an object or as a JSON string.
			String data = response.get("data").toString();
			JSONObject respon = new JSONObject(data);
			dingCount = Integer.valueOf(respon.getString("goodpost"));
			caiCount = Integer.valueOf(respon.getString("badpost"));
			Message message = Message.obtain();
			// Badge updates are sent to the main-thread handler; for example, goodpost "3" and
			// badpost "0" show badge 3 with the highlighted ding icon and hide the cai badge.
			message.obj = new MessageHandler.HandlerMission() {
				@Override
				public void exec() {
					if (dingCount > 0) {
						badge_ding.setText(dingCount + "");
						badge_ding.show();
						btn_ding.setImageResource(R.drawable.content_ding_cur);
					} else {
						badge_ding.hide();
						btn_ding.setImageResource(R.drawable.content_ding);
					}
					if (caiCount > 0) {
						badge_cai.setText(caiCount + "");
						badge_cai.show();
						btn_cai.setImageResource(R.drawable.content_cai_cur);
					} else {
						badge_cai.hide();
						btn_cai.setImageResource(R.drawable.content_cai);
					}
				}
			};
			messageHandler.sendMessage(message);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one "good" vote for this aid; errors are dropped silently.
	 */
	private void _postDingData() {
		String url = "http://api.appbox.example/index.php?m=Article&a=setDing&type=good&aid=" + aid;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response) {

				Message message = Message.obtain();
				message.obj = new MessageHandler.HandlerMission() {
					@Override
					public void exec() {
						try {
							// "data" 1 means the vote was accepted, and the local count and badge
							// go up by one without a re-fetch; 0 only shows a failure toast, and
							// any other value shows nothing.
							if (response.getInt("data") == 1) {
								ToastUtils.show(NewsDetailActivity.this, "顶赞成功");
								dingCount += 1;
								badge_ding.setText(dingCount + "");
								badge_ding.show();

							} else if (response.getInt("data") == 0) {
								ToastUtils.show(NewsDetailActivity.this, "顶赞失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				};
				messageHandler.sendMessage(message);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		mQueue.add(jsonObjectRequest);

	}

	/**
	 * Sends one "bad" vote; the success handling mirrors _postDingData, but for caiCount and the
	 * cai badge.
	 */
	private void _postCaiData() {
		String url = "http://api.appbox.example/index.php?m=Article&a=setDing&type=bad&aid=" + aid;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(final JSONObject response) {
				final Message message = Message.obtain();
				message.obj = new MessageHandler.HandlerMission() {
					@Override
					public void exec() {
						try {
							if (response.getInt("data") == 1) {
								ToastUtils.show(NewsDetailActivity.this, "踩踏成功");
								caiCount += 1;
								badge_cai.setText(caiCount + "");
								badge_cai.show();

							} else if (response.getInt("data") == 0) {
								ToastUtils.show(NewsDetailActivity.this, "踩踏失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				};
				messageHandler.sendMessage(message);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		mQueue.add(jsonObjectRequest);

	}

	/**
	 * Loads the Cyan topic for this article id, keyed by aid; when offline, the comment section is
	 * hidden instead. It runs again after each successful post, so listData and the adapter are
	 * rebuilt each time.
	 */
	private void _getTopicData(String topicsourceid) {
		if (NetTool.isConnecting(getApplicationContext())) {

			sdk.loadTopic(topicsourceid, "", title, null, 100, 5, null, "", 1, 5,
					new CyanRequestListener<TopicLoadResp>() {

						@Override
						public void onRequestSucceeded(TopicLoadResp resp) {
							topicId = resp.topic_id;
							List<Comment> commentList = resp.comments;
							List<Comment> hotCommentList = resp.hots;
							listData.clear();
							// Hot comments are preferred and the latest comments are used only
							// when there are none; entries for which getListItemData returns null
							// are skipped.
							if (hotCommentList.size() > 0) {
								for (Comment cmtNode : hotCommentList) {
									if (getListItemData(cmtNode) != null)
										listData.add(getListItemData(cmtNode));
								}
							} else {
								for (Comment cmtNode : commentList) {
									if (getListItemData(cmtNode) != null)
										listData.add(getListItemData(cmtNode));
								}
							}

							// At most five rows are shown: with 7 collected entries, subList(0, 5)
							// passes the first five; with 3, all three are passed.
							if (listData != null && listData.size() >= 5) {
								// 只显示前5条评论

								AppCommentAdapter adapter = new AppCommentAdapter(NewsDetailActivity.this,
										listData.subList(0, 5), commentListView, topicsourceid, topicId);
								commentListView.setAdapter(adapter);
							} else if (listData.size() < 5) {
								AppCommentAdapter adapter = new AppCommentAdapter(NewsDetailActivity.this, listData,
										commentListView, topicsourceid, topicId);
								commentListView.setAdapter(adapter);
							}
							// The comment section and badge appear only when the response contains
							// comments; the badge shows the number of comments in this response.
							if (resp.comments.size() > 0) {
								commentListView.setVisibility(View.VISIBLE);
								tv_value.setVisibility(View.VISIBLE);
								iv_line.setVisibility(View.VISIBLE);
								btn_CommentMore.setVisibility(View.VISIBLE);
								badge_pinglun.setText(resp.comments.size() + "");
								badge_pinglun.show();
								btn_pinglun.setImageResource(R.drawable.content_pinglun_cur);

							}

						}

						@Override
						public void onRequestFailed(CyanException exception) {

						}
					});
		} else {
			// Without a network connection no request is made, and the list, label, divider and
			// "more" button are hidden.
			commentListView.setVisibility(View.GONE);
			tv_value.setVisibility(View.GONE);
			iv_line.setVisibility(View.GONE);
			btn_CommentMore.setVisibility(View.GONE);
		}
	}

	/**
	 * Flattens one Cyan comment into the key/value row that AppCommentAdapter reads, or returns
	 * null for a comment that carries nested replies, so those are left out of the list.
	 */
	private HashMap<String, Object> getListItemData(Comment cmtNode) {
		HashMap<String, Object> itemData = new HashMap<String, Object>();
		if (cmtNode.comments.size() == 0) {
			itemData.put("usericon", cmtNode.passport.img_url);
			itemData.put("id", cmtNode.comment_id);
			itemData.put("nickname", cmtNode.passport.nickname);
			itemData.put("score", cmtNode.score);
			itemData.put("commendid", cmtNode.comment_id);
			itemData.put("count", cmtNode.support_count);
			// create_time is treated as epoch milliseconds and formatted with sdf.
			itemData.put("time", sdf.format(new Date(cmtNode.create_time)));
			itemData.put("content", cmtNode.content);
			itemData.put("from", cmtNode.ip_location);
			itemData.put("reply_count", cmtNode.reply_count);
			return itemData;
		}
		return null;
	}

	/**
	 * Full-screen composer popup that shows itself from its constructor, so creating an instance
	 * is enough to display it.
	 */
	@SuppressWarnings("deprecation")
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

			View view = View.inflate(mContext, R.layout.popupwindows_topic_send, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_up_in));
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// Giving the popup a background drawable is what lets outside touches and the back key
			// dismiss it on older Android versions.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			final EditText et_TopicValue = (EditText) view.findViewById(R.id.et_topic_value);
			Button btn_send = (Button) view.findViewById(R.id.btn_topic_send);
			Button btn_cancel = (Button) view.findViewById(R.id.btn_topic_cancel);
			btn_send.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Text shorter than five characters is rejected; for example, "abcd" (length
					// 4) shows the minimum-length toast and keeps the popup open.
					if (et_TopicValue.getText().toString().length() < 5) {
						ToastUtils.show(NewsDetailActivity.this, "评论最少5个字哦", 3000);
					} else {
						// The popup closes right after the send starts; progress and the result
						// are reported by CommitCommentSdk's dialog and toasts.
						CommitCommentSdk(et_TopicValue);
						dismiss();
					}
				}
			});
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

	}

	/**
	 * Posts the text to the loaded topic, if a user id is stored. Every exit path dismisses the
	 * progress dialog that is shown at the start.
	 */
	private void CommitCommentSdk(final EditText et_TopicValue) {
		mProDialog = ProgressDialog.show(NewsDetailActivity.this, null, "正在发送,请稍等...", true, true);
		mProDialog.setCancelable(true);
		mProDialog.setCanceledOnTouchOutside(true);

		SharedPreferences pref = getSharedPreferences("survivalwartwobox", Context.MODE_PRIVATE);
		// A missing "uid" returns -1, which is treated as not logged in.
		int uid = pref.getInt("uid", -1);

		// The post goes to topicId from the last loadTopic. On success the topic is reloaded and
		// the input is cleared.
		if (uid != -1) {
			try {
				if (NetTool.isConnecting(getApplicationContext())) {
					sdk.submitComment(topicId, et_TopicValue.getText().toString(), 0L, "",
							42, 5, "metadata",
							new CyanRequestListener<SubmitResp>() {

								@Override
								public void onRequestSucceeded(SubmitResp resp) {
									mProDialog.dismiss();
									ToastUtils.show(NewsDetailActivity.this, "评论成功", 3000);
									_getTopicData(aid);
									et_TopicValue.setText("");
								}

								@Override
								public void onRequestFailed(CyanException exception) {
									mProDialog.dismiss();
									ToastUtils.show(NewsDetailActivity.this, "评论失败", 3000);
								}
							});
				}

				else {
					mProDialog.dismiss();
					ToastUtils.show(NewsDetailActivity.this, "网络断开啦", 3000);
				}

			} catch (CyanException e) {
				// A CyanException thrown by the submit call is reported as a possible wrong phone
				// time or time zone.
				mProDialog.dismiss();
				ToastUtils.show(NewsDetailActivity.this, "请检查手机时间和时区是否正确", 3000);
			}
		} else {
			// When no user is logged in, the dialog is closed and the login screen opens; the
			// typed text is not sent.
			mProDialog.dismiss();
			Intent intent = new Intent(NewsDetailActivity.this, LoginActivity.class);
			startActivity(intent);
		}

	}

}
