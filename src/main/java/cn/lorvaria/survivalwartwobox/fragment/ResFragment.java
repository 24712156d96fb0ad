/*
 * Shows a paged list of resources of one type, taken from the "typeid" argument, with
 * pull-to-refresh and a load-more footer. GetDataTask builds a GET address for the current pageNo
 * and queues a Volley request. A response goes to setData, which splits it with
 * NetAddress.getNewsRaidersData into a has-more flag and an item list, then sends a HandlerMission
 * through the main-looper handler to update the list. pageNo is shared state: a refresh resets it
 * to 1 first, a non-empty page with the flag set advances it, and load-more asks for whatever it
 * holds. Tapping a row opens ResManagerDetailPage, giving it the item through a static field and
 * its fields as extras.
 */
package cn.lorvaria.survivalwartwobox.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import cn.lorvaria.survivalwartwobox.MainApplication;
import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.ResManagerDetailPage;
import cn.lorvaria.survivalwartwobox.adapter.ResManageAdatper;
import cn.lorvaria.survivalwartwobox.data.NewsRaiders;
import cn.lorvaria.survivalwartwobox.download.DownloadManager;
import cn.lorvaria.survivalwartwobox.download.DownloadService;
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 资源列表
 */
public class ResFragment extends Fragment {
	/**
	 * Next page to request, 1-based; advanced only in setData.
	 */
	public int pageNo = 1;
	private RequestQueue mQueue;
	private DropDownListView listView;
	/**
	 * Backing list wrapped by the adapter; a refresh replaces its contents and load-more appends
	 * to it.
	 */
	private List<NewsRaiders> newsList;
	private ResManageAdatper newsRaidersAdapter;
	private ProgressBar pbLoading;
	private View raidersView;
	private int typeid;
	private DownloadManager downloadManager;
	private Handler messageHandler;
	/**
	 * Has-more flag from the last parsed response, read by the mission that setData sends.
	 */
	private boolean next = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		raidersView = inflater.inflate(R.layout.res_list, container, false);
		ViewUtils.inject(getActivity());
		downloadManager = DownloadService.getDownloadManager(getActivity());
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		newsList = new ArrayList<NewsRaiders>();
		Bundle bundle = getArguments();
		// getInt yields 0 when the key is absent; a missing arguments bundle throws here.
		typeid = bundle.getInt("typeid");
		initView();
		initClick();
		// The first load is run as a refresh, since only the refresh path creates the adapter.
		new GetDataTask(true).execute();
		return raidersView;
	}

	private void initView() {
		listView = (DropDownListView) raidersView.findViewById(R.id.listview_raiders);
		pbLoading = (ProgressBar) raidersView.findViewById(R.id.progress_list_raiders);
	}

	/**
	 * listview点击事件
	 */
	private void initClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final NewsRaiders newRaiders = (NewsRaiders) listView
						.getItemAtPosition(position);
				// Overwritten on every tap; the detail page reads the whole object from this
				// static field.
				ResManagerDetailPage.newRaiders = newRaiders;
				Intent intent = new Intent(getActivity(),
						ResManagerDetailPage.class);
				Bundle bundle = new Bundle();
				bundle.putString("aid", newRaiders.getAid());
				bundle.putString("title", newRaiders.getShortTitle());
				bundle.putString("litpic", newRaiders.getLitpic());
				bundle.putString("writer", newRaiders.getWriter());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// Any exception from this setup is printed and swallowed, and the listeners after the
		// failing call are then never set.
		try {
			listView.setDropDownStyle(true);
			listView.setOnBottomStyle(true);
			listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
				@Override
				public void onDropDown() {
					// Reset before starting the task so the refresh asks for page 1.
					pageNo = 1;
					new GetDataTask(true).execute();
				}
			});

			listView.setOnBottomListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Requests the current pageNo as it stands; the page number is advanced later,
					// in setData.
					new GetDataTask(false).execute();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 处理返回的列表数据并刷新界面
	 */
	private void setData(final boolean isDropDown, JSONObject json) {
		// data[0] is cast to Boolean and unboxed, so a null flag would throw here.
		final Object[] data = NetAddress.getNewsRaidersData(json);
		next = (Boolean) data[0];
		Message msg = Message.obtain();
		msg.obj = new MessageHandler.HandlerMission() {
			@SuppressWarnings("unchecked")
			@Override
			public void exec() {
				if (((List<NewsRaiders>) data[1]) != null
						&& ((List<NewsRaiders>) data[1]).size() > 0) {
					pbLoading.setVisibility(View.GONE);
					listView.setOnBottomStyle(true);
					// Example: a refresh of page 1 returns 10 items with the flag true, so pageNo
					// becomes 2 and the next load-more asks for page 2; if that page's flag is
					// false, paging stops and pageNo stays 2.
					if (next)
						pageNo++;
					else
						listView.setHasMore(false);
					if (isDropDown) {
						newsList.clear();
						newsList.addAll((List<NewsRaiders>) data[1]);
						// Fewer than the 10 items per page asked for in the address, with a header
						// present, turns off the pull-down style.
						if (((List<NewsRaiders>) data[1]).size() < 10
								&& listView.getHeaderViewsCount() != 0)
							listView.setDropDownStyle(false);
						// If the fragment is already detached, the list has been refilled but no
						// adapter is built or set.
						if (getActivity() == null)
							return;
						newsRaidersAdapter = new ResManageAdatper(
								getActivity(), newsList);
						listView.setAdapter(newsRaidersAdapter);
						SimpleDateFormat format = new SimpleDateFormat(
								"MM-dd HH:mm:ss");
						String result = "更新于" + format.format(new Date());
						listView.onDropDownComplete(result);
						if (!next) {
							listView.setHasMore(false);
							listView.onBottomComplete();
						}
					} else {
						// Load-more appends to the list that the existing adapter wraps and
						// notifies it.
						newsList.addAll((List<NewsRaiders>) data[1]);
						newsRaidersAdapter.notifyDataSetChanged();
						listView.onBottomComplete();
					}
				} else {
					// An empty or missing page ends paging and shows a toast, for refreshes and
					// load-more alike; a refresh also empties the list and completes the header.
					pbLoading.setVisibility(View.GONE);
					if (isDropDown) {
						newsList.clear();
						// The adapter is null until some refresh has returned items.
						if (newsRaidersAdapter != null)
							newsRaidersAdapter.notifyDataSetChanged();
						listView.onDropDownComplete("更新于" + new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date()));
					}
					listView.setHasMore(false);
					listView.onBottomComplete();
					ToastUtils.show(getActivity(), "没有资源");
				}
			}
		};
		// Goes to the handler created on the main looper in onCreateView.
		messageHandler.sendMessage(msg);

	}

	/**
	 * 加载更多和刷新的异步类
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		private boolean isDropDown;
		public GetDataTask(boolean isDropDown) {
			this.isDropDown = isDropDown;
		}

		@Override
		protected String[] doInBackground(Void... voids) {
			// pageNo is read when the address is built; e.g. typeid 3 and pageNo 2 give
			// "...&typeid=3&pageSize=10&page=2".
			String url = "http://assistant-api.example/index.php?m=Wodeshijie&a=lists" + "&typeid="
					+ typeid + "&pageSize=10&page=" + pageNo;
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.GET, url, (JSONObject) null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject json) {
							setData(isDropDown, json);
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							/** 通过handle调到主线程修改ui **/
							Message msg = Message.obtain();
							msg.obj = new MessageHandler.HandlerMission() {
								@Override
								public void exec() {
									pbLoading.setVisibility(View.GONE);
									if (isDropDown)
										listView.onDropDownComplete();
									else
										listView.onBottomComplete();
									ToastUtils.show(getActivity(), "没有攻略");
								}
							};
							messageHandler.sendMessage(msg);
						}
					}) {
				// Volley retry policy with a 2000 ms first timeout, at most 10 retries and a
				// backoff multiplier of 1.0.
				private final DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
						2 * 1000, 10, 1.0f);

				@Override
				public RetryPolicy getRetryPolicy() {
					return retryPolicy;
				}
			};
			// Caching off so every refresh and page load goes to the server.
			jsonObjectRequest.setShouldCache(false);
			mQueue.add(jsonObjectRequest);
			return null;
		}
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("ResFragment");
		super.onPause();
		StatService.onPause(getActivity());
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("ResFragment");
		// Redraws rows when returning, e.g. from the detail page.
		if (newsRaidersAdapter != null) {
			newsRaidersAdapter.notifyDataSetChanged();
		}
		super.onResume();
		StatService.onResume(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Backs up download info only when an adapter was created; a DbException is logged,
			// not rethrown.
			if (newsRaidersAdapter != null && downloadManager != null) {
				downloadManager.backupDownloadInfoList();
			}
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

}
