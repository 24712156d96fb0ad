/*
 * Shows one category of articles, chosen by the "type" argument, and loads more pages of 20 as the
 * user scrolls to the end. initData fetches page 1 and builds the adapter over tongyongList. The
 * scroll listener then appends later pages to that same list and notifies the adapter the first
 * reply created. Volley callbacks pass their UI work as HandlerMission objects to a main-looper
 * handler. Together, isStatus, next and pageNo decide whether a page is requested and which one.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.lorvaria.survivalwartwobox.MainApplication;
import cn.lorvaria.survivalwartwobox.NewsDetailActivity;
import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.adapter.NewsRaidersTwoAdapter;
import cn.lorvaria.survivalwartwobox.data.NewsRaiders;
import cn.lorvaria.survivalwartwobox.util.MessageHandler;
import cn.lorvaria.survivalwartwobox.util.NetAddress;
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
public class FrushFragmentSy extends Fragment {
	private View view;

	private ListView gridView;

	private RelativeLayout loadMoreView;

	private NewsRaidersTwoAdapter tongyongAdapter;

	private RelativeLayout noResult;

	private Handler messageHandler;

	private List<NewsRaiders> tongyongList;

	private View loadingTishi;

	private int typeid;

	private RequestQueue mQueue;
	
	
	/**
	 * This is true while no page request is in flight; it is cleared before a page request and set
	 * again by that request's success or error mission.
	 */
	private boolean isStatus = true;
	
	/**
	 * The server's "next" flag. It starts true, keeps its value if the field can't be read, and
	 * page requests stop once it is false.
	 */
	private boolean next = true;
	
	/**
	 * The number of the last page loaded. initData loads page 1, so the first scroll request asks
	 * for page 2.
	 */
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

		messageHandler = new MessageHandler(Looper.getMainLooper());

		mQueue = MainApplication.queue;

		tongyongList = new ArrayList<NewsRaiders>();

		initView();

		initData();
		
		initClick();

	 gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// This is checked on each scroll state change. When the last item is visible, for
				// example position 19 of 20 after page 1, the next page is requested.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					// next stops further requests once the server has reported the last page.
					if (isStatus && next) {
						isStatus = false;
						// pageNo goes up before the request and goes back if it fails, so a failed
						// page is asked for again on the next try.
						pageNo+=1;
						// Unlike the first-page URL, this one puts the page number last; each
						// request still asks for 20 items.
						String url = "http://articles.example/index.php?m=Article&a=lists&pageSize=20&arcenumid="+typeid+"&page=" + pageNo;
						JsonObjectRequest request = new JsonObjectRequest(
								url,
								null,
								new Response.Listener<org.json.JSONObject>() {
									@Override
									public void onResponse(final org.json.JSONObject response) {
										try {
											// A missing or non-boolean "next" is logged and leaves
											// the previous value, so paging carries on.
											next = response.getBoolean("next");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										Message message = Message.obtain();
										message.obj = new MessageHandler.HandlerMission() {

											@Override
											public void exec() {

												tongyongList.addAll(NetAddress.getTujianData(response));

												// Once the last page has arrived, the loading footer
												// is hidden, and no scroll shows it again.
												if (!next) {
													loadMoreView.setVisibility(View.GONE);

												}

												// The adapter from initData shares tongyongList, so
												// notifying it is enough to show the appended items.
												tongyongAdapter.notifyDataSetChanged();
												// The guard is cleared only after the list has
												// grown, so a scroll during the update cannot start
												// another request.
												isStatus = true;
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
												// This runs on the main looper like the success
												// path, so pageNo and isStatus change on one thread.
												pageNo-=1;
												isStatus = true;
											}
										};
										messageHandler.sendMessage(message);
										// errorLogView posts its own message after this one, so
										// the page rollback runs first.
										errorLogView();

									}
								}){

							// This is the same retry policy as the first page: a 2000 ms first
							// timeout and up to 10 retries, with each retry doubling the timeout
							// under multiplier 1.0.
							private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10,
									1.0f);

							@Override
							public RetryPolicy getRetryPolicy() {
								return retryPolicy;
							}
						};
						// The guard is cleared when the reply or the error has been handled, so a
						// second scroll before the response asks for no page.
						request.setShouldCache(true);
						mQueue.add(request);
					} 

				}
			}
			
			// No work is done per scroll frame; paging reacts only to scroll state changes.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, final int totalItemCount) {
			}
		});
		
		return view;
	}

	private void initView() {
		loadMoreView = (RelativeLayout) view.findViewById(R.id.layout_loading);
		gridView = (ListView) view.findViewById(R.id.grid_tongyong);
		noResult = (RelativeLayout) view
				.findViewById(R.id.tongyong_none_result_layout);
		loadingTishi = view.findViewById(R.id.loading_tishi);
	}

	private void initClick() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					                int position, long id) {
				// The tapped article's id, title and picture are handed to the detail screen as
				// extras.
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
		
		String url = "http://articles.example/index.php?m=Article&a=lists&pageSize=20&page=1&arcenumid="+typeid;
		JsonObjectRequest request = new JsonObjectRequest(
				url,
				null,
				new Response.Listener<org.json.JSONObject>() {
					@Override
					public void onResponse(final org.json.JSONObject response) {
						try {
							next = response.getBoolean("next");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {
								tongyongList.addAll(NetAddress.getTujianData(response));
								// This creates the one adapter that later page loads notify; it is
								// attached only if the first page has items.
								tongyongAdapter = new NewsRaidersTwoAdapter(getActivity(),
										tongyongList,gridView, 1);

								// The loading footer is shown only when the server reports more
								// pages.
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
	 * On failure the loading hint is swapped for the no-result view; a failed page request leaves
	 * the pages already showing in place.
	 */
	public void errorLogView() {
		Message message = Message.obtain();
		message.obj = new MessageHandler.HandlerMission() {
			@Override
			public void exec() {
				loadingTishi.setVisibility(View.GONE);
				if (tongyongList.isEmpty())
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
