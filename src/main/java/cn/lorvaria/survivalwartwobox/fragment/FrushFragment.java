/*
 * Shows one category of articles, chosen by the "type" argument, as a single page of up to 20
 * items fetched with Volley. setArguments stores the category, and onCreateView finds the views
 * and queues the request. The Volley callbacks hand their UI work as HandlerMission objects to a
 * handler on the main looper. The reply builds the adapter and shows either the list or the
 * no-result layout, and a failure shows the no-result layout; tapping an item opens
 * NewsDetailActivity for that article.
 */
package cn.lorvaria.survivalwartwobox.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cn.lorvaria.survivalwartwobox.MainApplication;
import cn.lorvaria.survivalwartwobox.NewsDetailActivity;
import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.adapter.NewsRaidersTwoAdapter;
import cn.lorvaria.survivalwartwobox.data.NewsRaiders;
import cn.lorvaria.survivalwartwobox.util.MessageHandler;
import cn.lorvaria.survivalwartwobox.util.NetAddress;
import cn.lorvaria.survivalwartwobox.view.DropDownListView;
import com.android.volley.DefaultRetryPolicy;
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

@SuppressLint("ValidFragment")
public class FrushFragment extends Fragment {
	private View view;

	private DropDownListView gridView;

	private RelativeLayout loadMoreView;

	private NewsRaidersTwoAdapter tongyongAdapter;

	private RelativeLayout noResult;

	private Handler messageHandler;

	private List<NewsRaiders> tongyongList;

	private View loadingTishi;

	/**
	 * Category id sent as arcenumid; it is 0 if the arguments lack "type".
	 */
	private int typeid;

	private RequestQueue mQueue;
	
	private boolean isStatus = true;
	
	/**
	 * The server's "next" flag from the last reply; it stays true if the field can't be read.
	 */
	private boolean next = true;
	
	private int pageNo = 1;


	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// The category is read here rather than in onCreateView, so the arguments must be set
		// before the view is created for initData to send the right category.
		typeid = args.getInt("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			                 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.shiyong_list, container, false);

		// Created before initData, because the request callbacks post their work to it.
		messageHandler = new MessageHandler(Looper.getMainLooper());

		mQueue = MainApplication.queue;

		tongyongList = new ArrayList<NewsRaiders>();

		initView();

		initData();
		
		initClick();
		return view;
	}

	private void initView() {
		loadMoreView = (RelativeLayout) view.findViewById(R.id.layout_loading);
		gridView = (DropDownListView) view.findViewById(R.id.grid_tongyong);
		noResult = (RelativeLayout) view
				.findViewById(R.id.tongyong_none_result_layout);
		loadingTishi = view.findViewById(R.id.loading_tishi);
	}

	private void initClick() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					                int position, long id) {
				// The tapped article's id, title and picture are passed as extras for the detail
				// screen.
				NewsRaiders news = (NewsRaiders) gridView.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(),
						NewsDetailActivity.class);
				intent.putExtra("aid", news.getAid());
				intent.putExtra("title", news.getTitle());
				intent.putExtra("litpic", news.getLitpic());
				startActivity(intent);
			}
		});

		
	}

	public void initData() {
		// This always asks for page 1 with 20 items; nothing in this class requests a later page.
		String url = "http://articles.example/index.php?m=Article&a=lists&pageSize=20&page=1&arcenumid="+typeid;
		JsonObjectRequest request = new JsonObjectRequest(
				url,
				null,
				new Response.Listener<org.json.JSONObject>() {
					@Override
					public void onResponse(final org.json.JSONObject response) {
						try {
							// If "next" is missing or is not a boolean, the exception is logged
							// and next keeps its earlier value.
							next = response.getBoolean("next");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {
								tongyongList.addAll(NetAddress.getTujianData(response));
								// A new adapter is built over the shared list on each reply, and
								// it is attached only when it has items.
								tongyongAdapter = new NewsRaidersTwoAdapter(getActivity(),
										tongyongList,gridView, 1);

								if (next) {
									loadMoreView.setVisibility(View.VISIBLE);
								}
								
								if (!tongyongAdapter.isEmpty()) {
									gridView.setAdapter(tongyongAdapter);
									gridView.setVisibility(View.VISIBLE);
									loadingTishi.setVisibility(View.GONE);
									noResult.setVisibility(View.GONE);
								} else {
									noResult.setVisibility(View.VISIBLE);
									loadingTishi.setVisibility(View.GONE);
								}
							}
						};
						messageHandler.sendMessage(message);
					}
				},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						errorLogView();

					}
				}) {
			// Volley starts with a 2000 ms timeout and retries up to 10 times. With a backoff
			// multiplier of 1.0 each retry adds the current timeout to itself, so the waits go
			// 2000, 4000, 8000 ms and so on.
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10,
					1.0f);

			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		// Caching lets Volley answer a repeat of this URL from its cache.
		request.setShouldCache(true);
		mQueue.add(request);
	}

	/**
	 * This is posted through the handler like the success path, so the visibility changes run on
	 * the main looper.
	 */
	public void errorLogView() {
		Message message = Message.obtain();
		message.obj = new MessageHandler.HandlerMission() {
			@Override
			public void exec() {
				loadingTishi.setVisibility(View.GONE);
				noResult.setVisibility(View.VISIBLE);
			}
		};
		messageHandler.sendMessage(message);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The page-end and pause calls pair with the start and resume calls in onResume under the
		// same page name.
		MobclickAgent.onPageEnd("KZFragment");
		StatService.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("KZFragment");
		StatService.onResume(getActivity());
	}
}
