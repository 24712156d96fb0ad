/*
 * Shows one list of apps, fetched once on create with a single GET built by
 * NetAddress.getsubZhuanji for typeid 31116 and pageSize 40. The response is parsed on Volley's
 * callback into appItemList. A mission sent to the main-looper handler then binds a fresh adapter
 * and reveals the list. Tapping a row opens that app's download URL, built from its id and token,
 * through an ACTION_VIEW intent. Analytics page tracking runs in onResume and onPause.
 */
package cn.lorvaria.survivalwartwobox;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.lorvaria.survivalwartwobox.adapter.PhoneassistAdatper;
import cn.lorvaria.survivalwartwobox.data.AppListItemData;
import cn.lorvaria.survivalwartwobox.util.MessageHandler;
import cn.lorvaria.survivalwartwobox.util.NetAddress;
import cn.lorvaria.survivalwartwobox.util.ToastUtils;
import cn.lorvaria.survivalwartwobox.view.DropDownListView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneassistCollection extends Activity {

	private ImageView btn_back;
	private boolean next = true;
	private boolean isStatus = true;
	private List<AppListItemData> appItemList = new ArrayList<AppListItemData>();
	private DropDownListView listView;
	private ProgressBar proLoading;
	private Handler messageHandler;
	private RequestQueue mQueue;
	
	@Override
	protected void onPause() {
		super.onPause();
		//对当前的activity做页面统计
		MobclickAgent.onPageEnd("PhoneassistCollection");
		MobclickAgent.onPause(this);
		// Both analytics services are paused together here, matching the pair of resume calls in
		// onResume.
		StatService.onPause(this);
	}
	
		@Override
		protected void onResume() {
			super.onResume();
			//对当前的activity做页面统计
			MobclickAgent.onPageStart("PhoneassistCollection");
			MobclickAgent.onResume(this);
			StatService.onResume(this);
		}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.phoneassistcollection);
		
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		
		findview();
		intview();
		intdata();
	}

	// 控件的初始化
	private void findview() {
		listView = (DropDownListView) findViewById(R.id.listview);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		proLoading = (ProgressBar) findViewById(R.id.progress_list);
	}
	
	//界面的初始化
	private void intview() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes appItemList directly, so rows are expected to map one to one
				// onto that list.
				AppListItemData item = appItemList.get(position);
				Uri uri = Uri.parse(getDowmloadUrl(item.getId(), item.getToken()));
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        startActivity(intent);
			}
		});
	}
	
	public String getDowmloadUrl(int appId,String token) {
		// With appId 12 and token "abc", the URL ends in aid=12&token=abc.
		return "http://marketapi.example/index.php?m=android&a=download&aid=" + appId + "&token=" + token;
	}

	// 获取得到的数据进行显示
	private void intdata() {
		getNetData();
	}

	// 获取网络数据的方法
	private void getNetData() {
		//获取url  传递的参数｛键值对｝
		String url = NetAddress.getsubZhuanji(new String[][]{{"typeid", "31116"}, {"pageSize", "40"}});
		// With a null JSON body this Volley constructor sends a GET, and since no retry policy is
		// set, the queue's default applies.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				try {
					// If "next" is missing or is not a boolean, the JSONException is printed and
					// next keeps its previous value, which starts as true.
					next = response.getBoolean("next");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Items are added on the callback thread even when "next" failed to parse, before
				// the UI mission is posted.
				appItemList.addAll(NetAddress.getAppList(response));

				Message msg = Message.obtain();
				msg.obj = new MessageHandler.HandlerMission() {
					
					@Override
					public void exec() {
						// Each successful response binds a new adapter over the whole accumulated
						// list.
						PhoneassistAdatper adapter = new PhoneassistAdatper(PhoneassistCollection.this, appItemList);
						listView.setAdapter(adapter);
						listView.setVisibility(View.VISIBLE);
						proLoading.setVisibility(View.GONE);
					}
				};
				messageHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {
			// A failure stops the progress bar and says so; the list stays hidden.
			@Override
			public void onErrorResponse(VolleyError error) {
				Message msg = Message.obtain();
				msg.obj = new MessageHandler.HandlerMission() {
					
					@Override
					public void exec() {
						proLoading.setVisibility(View.GONE);
						ToastUtils.show(PhoneassistCollection.this, "请检查网络是否连接正常");
					}
				};
				messageHandler.sendMessage(msg);
			}
		});
		mQueue.add(jsonObjectRequest);

	}
}
