/*
 * Application object that holds process-wide singletons: the Volley queue the pages share, image
 * loader setup, the database helper and the comment SDK, all created in onCreate.
 * intadvertisementstartpage fetches the ad configuration and stores its three slots in static
 * fields. The launch ad is also saved to preferences and the database.
 */
package cn.lorvaria.survivalwartwobox;

import android.app.Application;

import cn.lorvaria.survivalwartwobox.dao.AddDataDao;
import cn.lorvaria.survivalwartwobox.dao.DBHelper;
import cn.lorvaria.survivalwartwobox.data.GGData;
import cn.lorvaria.survivalwartwobox.util.DataTypeMap;
import cn.lorvaria.survivalwartwobox.util.WecInterface;
import cn.trinea.android.common.util.PreferencesUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sohu.cyan.android.sdk.api.CyanSdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局Application：请求队列、图片加载、数据库、评论SDK，以及启动页/横幅/单图广告
 */
public class MainApplication extends Application {

	public static MainApplication gApp;
	public static RequestQueue queue;
	public static CyanSdk sdk;
	/**
	 * 启动页广告
	 */
	public static GGData gameAdd;
	/**
	 * 首页、详情页横幅广告
	 */
	public static GGData lorvariaAdBanner;
	/**
	 * 首页宫格广告
	 */
	public static GGData lorvariaAdone;

	@Override
	public void onCreate() {
		super.onCreate();
		gApp = this;
		// Created once here. Pages read MainApplication.queue directly, and the application's
		// onCreate runs before any activity is created.
		queue = Volley.newRequestQueue(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		DBHelper.init(this);
		sdk = CyanSdk.getInstance(this);
	}

	/**
	 * 获取广告配置，结束时总会回调 success 或 failed
	 */
	public void intadvertisementstartpage(final WecInterface wecInterface) {
		String url = DataTypeMap.NetHeadURL.HEAD_URL + "m=advert&a=config";
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							// The launch slot is handled first: it goes to the static field,
							// preferences and the database. With no launch ad, the "statusad"
							// preference is set to 0.
							GGData start = getAdData(jsonObject, "start");
							gameAdd = start;
							if (start != null) {
								PreferencesUtils.putInt(MainApplication.this, "statusad", start.getStatus());
								PreferencesUtils.putString(MainApplication.this, "startadver", start.getLitpic());
								new AddDataDao(MainApplication.this).saveAdverData(start, start.getStatus());
							} else {
								PreferencesUtils.putInt(MainApplication.this, "statusad", 0);
							}
							lorvariaAdBanner = getAdData(jsonObject, "banner");
							lorvariaAdone = getAdData(jsonObject, "one");
						} catch (JSONException e) {
							wecInterface.failed();
							return;
						}
						wecInterface.success();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						wecInterface.failed();
					}
				}) {
			// 2000 ms per attempt and up to 10 retries, so the callback may come only after
			// several timeouts.
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		queue.add(jsonObjectRequest);
	}

	/**
	 * 解析一个广告位，没有广告时返回 null
	 */
	private GGData getAdData(JSONObject json, String key) throws JSONException {
		// isNull is true for both a missing key and an explicit JSON null; either one means the
		// slot is empty.
		if (json.isNull(key)) {
			return null;
		}
		JSONObject object = json.getJSONObject(key);
		GGData data = new GGData();
		// All six fields are required. getInt or getString throws JSONException on a missing one,
		// which fails the whole config.
		data.setAid(object.getInt("aid"));
		data.setUrl(object.getString("url"));
		data.setLitpic(object.getString("litpic"));
		data.setName(object.getString("name"));
		data.setToken(object.getString("token"));
		data.setStatus(object.getInt("status"));
		return data;
	}
}
