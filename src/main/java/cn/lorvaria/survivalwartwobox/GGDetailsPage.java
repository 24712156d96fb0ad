/*
 * Shows the details of one downloadable app, identified by the "aid" int extra. onCreate reads the
 * extras and the screen width, binds the views in intView, then intData queues a cached Volley
 * JSON request. Its response is parsed with Gson into appdata, which fills the views. The download
 * button and image taps use appdata, which is only set once a response has arrived. The hardware
 * back key always goes to MainPage, the on-screen back icon only when isWelcomeadv is set, and
 * onResume/onPause report page start and end to two analytics services.
 */
package cn.lorvaria.survivalwartwobox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.adapter.GGImageAdapter;
import cn.lorvaria.survivalwartwobox.data.AppDetailData;
import cn.lorvaria.survivalwartwobox.data.GGData;
import cn.lorvaria.survivalwartwobox.util.DownloadServices;
import cn.lorvaria.survivalwartwobox.util.NetAddress;
import cn.lorvaria.survivalwartwobox.util.StringUtils;
import cn.lorvaria.survivalwartwobox.view.HorizontalListView2;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class GGDetailsPage extends Activity {

	private TextView tv_desc;
	private TextView tv_title;
	private TextView tv_name;
	private TextView tv_sizeandvision;
	private ImageView iv_icon;
	private ImageView iv_ad_level;
	private ImageView iv_back;
	private Button btn_download;
	private int width;
	private AppDetailData appdata;
	private HorizontalListView2 imageListView;
	private RequestQueue mQueue;
	private int aid;
	private boolean isWelcomeadv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appdetail_ad_view);		
		mQueue = MainApplication.queue;
		
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// The width measured here is later passed to GGImageAdapter for sizing the screenshot
		// strip.
		width = wm.getDefaultDisplay().getWidth();
		Bundle bundle = getIntent().getExtras();
		// aid defaults to 0 when the extra is absent, and it is the only query parameter of the
		// detail request.
		aid = bundle.getInt("aid", 0);
		// Decides whether the on-screen back icon opens MainPage before finishing.
		isWelcomeadv = bundle.getBoolean("isWelcomeadv", false);
		// Views must be bound before intData, which attaches listeners to them and fills them from
		// the response.
		intView();
		intData();
	}

	private void intView() {
		tv_desc = (TextView) findViewById(R.id.tv_ad_desc);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_name = (TextView) findViewById(R.id.tv_ad_name);
		iv_icon = (ImageView) findViewById(R.id.iv_ad_icon);
		iv_back = (ImageView) findViewById(R.id.btn_back);
		iv_ad_level = (ImageView) findViewById(R.id.iv_ad_level);
		tv_sizeandvision = (TextView) findViewById(R.id.tv_ad_sizeandvision);
		imageListView = (HorizontalListView2) findViewById(R.id.listview_ad_appicon);
		btn_download = (Button) findViewById(R.id.btn_ad_download_submit);
	}

	private void intData() {
		// The URL is built from a single key/value pair, for example aid 12 gives {"aid","12"}.
		String url = NetAddress.getAppdetail(new String[][] { { "aid",
				String.valueOf(aid) } });
		JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						Gson gson = new Gson();
						appdata = gson.fromJson(response.toString(),
								AppDetailData.class);
						StringUtils.loadImageView(iv_icon, appdata.getIcon());
						// Ranks 1 to 5 pick the matching grade drawable; any other rank leaves the
						// level image's background unchanged.
						switch (appdata.getRank()) {
						case 1:
							iv_ad_level
									.setBackgroundResource(R.drawable.app_grade_1);
							break;
						case 2:
							iv_ad_level
									.setBackgroundResource(R.drawable.app_grade_2);
							break;
						case 3:
							iv_ad_level
									.setBackgroundResource(R.drawable.app_grade_3);
							break;
						case 4:
							iv_ad_level
									.setBackgroundResource(R.drawable.app_grade_4);
							break;
						case 5:
							iv_ad_level
									.setBackgroundResource(R.drawable.app_grade_5);
							break;
						}
						tv_title.setText(appdata.getName());
						tv_name.setText(appdata.getName());
						// For example, size 25 and version 1.2 render as 大小：25MB | 版本：1.2.
						tv_sizeandvision.setText("大小："+appdata.getSize()+"MB | 版本："+appdata.getVersions());
						tv_desc.setText(appdata.getDescription());
						// Without image URLs no adapter is set, so the screenshot strip stays
						// empty.
						if(appdata.getImgurls()!=null){
							imageListView.setAdapter(new GGImageAdapter(
									GGDetailsPage.this, appdata.getImgurls(), width));
						}
						imageListView.setFadingEdgeLength(0);
						imageListView.setSelection(0);
						// The listener is attached only inside the response, so the download
						// button does nothing until details have loaded.
						btn_download.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
									btn_download.setText("正在下载中...");
									GGData data = new GGData();
									// The aid arrives as a string in the JSON and is parsed here;
									// a non-numeric value throws NumberFormatException.
									data.setAid(Integer.parseInt(appdata.getAid()));
									data.setName(appdata.getName());
									data.setUrl(appdata.getWlink());
									Intent service=new Intent(GGDetailsPage.this,DownloadServices.class);
									service.putExtra("addata", data);
									// The download runs in DownloadServices, which receives the
									// GGData as the "addata" extra; this activity keeps no handle
									// on it.
									startService(service);
									
							}
						});
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		// With caching on, Volley may answer a repeat request for the same URL from its stored
		// response.
		jsonRequest.setShouldCache(true);
		mQueue.add(jsonRequest);
		imageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 启动多图浏览界面
				ImagePreviewActivity.showImagePrivew(GGDetailsPage.this, position,
						appdata.getImgurls());
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isWelcomeadv){
					Intent in = new Intent(GGDetailsPage.this,MainPage.class);
					startActivity(in);
				}
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key always opens MainPage, unlike the back icon, which does so only
		// for a welcome ad.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent(GGDetailsPage.this,MainPage.class);
			startActivity(it);
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GGDetailsPage");
		MobclickAgent.onResume(this);
		StatService.onResume(this);		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GGDetailsPage");
		MobclickAgent.onPause(this);
		StatService.onPause(this);	
	}
}
