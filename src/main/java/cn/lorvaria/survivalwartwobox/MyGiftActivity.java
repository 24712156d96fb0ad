/*
 * Lists the current user's gift card numbers in a list that reloads on pull-down and loads more at
 * the bottom, and lets each row be copied or deleted. onCreate reads the uid from shared
 * preferences, binds MyGiftAdapter to giftDataList and starts a first GetDataTask. A pull-down
 * reloads from page 1, and reaching the bottom asks for pageNo. Requests go through the shared
 * Volley queue, and their results are wrapped in HandlerMission tasks sent to messageHandler on
 * the main looper, where the list and its loading state are updated. The activity registers itself
 * with AppManager in onCreate and is removed in onDestroy.
 */
package cn.lorvaria.survivalwartwobox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.lorvaria.survivalwartwobox.adapter.MyGiftAdapter;
import cn.lorvaria.survivalwartwobox.data.GiftData;
import cn.lorvaria.survivalwartwobox.util.AppManager;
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

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包卡号Activity
 * 
 */
@SuppressWarnings("deprecation")
public class MyGiftActivity extends Activity {
	/**
	 * Dialog entries: index 0 copies and index 1 asks to delete, matching the which check in
	 * initView.
	 */
	private final String copyOrdelItem[] = { "复制", "删除" };// 弹窗监听item
	/**
	 * Read from preferences in onCreate; it is -1 when no uid is stored and is sent as-is in both
	 * requests.
	 */
	private int uid = -1;
	private SharedPreferences preferences;
	private ProgressBar progressBar;
	private ImageView backBtn;
	private DropDownListView listView;
	private List<GiftData> giftDataList;
	private RequestQueue queue;
	private Handler messageHandler; // 消息处理
	/**
	 * Next page to request. A pull-down resets it to 1, and it advances only when a page arrives
	 * with next true and at least one row.
	 */
	private int pageNo = 1;
	/**
	 * Copied from the next flag of the latest response; if that flag cannot be read, the previous
	 * value stays.
	 */
	private boolean next = false;
	private MyGiftAdapter myGiftAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_gift_activity);
		preferences = getSharedPreferences("survivalwartwobox", MODE_PRIVATE);
		uid = preferences.getInt("uid", -1);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		queue = MainApplication.queue;
		giftDataList = new ArrayList<GiftData>();
		findView();
		initView();
		myGiftAdapter = new MyGiftAdapter(this, giftDataList, listView);
		listView.setAdapter(myGiftAdapter);
		GetDataTask getDataTask = new GetDataTask(true);
		getDataTask.execute();

		 AppManager.getAppManager().addActivity(this);

	}

	/**
	 * 初始化组件
	 */
	private void findView() {
		backBtn = (ImageView) this.findViewById(R.id.btn_back);
		listView = (DropDownListView) this
				.findViewById(R.id.mycard_gift_list_view);
		progressBar = (ProgressBar) this.findViewById(R.id.loading_tishi);

	}

	/**
	 * 初始化组件值
	 */
	private void initView() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
			final	GiftData giftData;
				// When the list has header views, the clicked position is shifted down by one to
				// index giftDataList, and the same shift is reused for the delete. Example: with a
				// header, tapping position 3 selects item 2.
				if (listView.getHeaderViewsCount() == 0) {
					giftData = giftDataList.get(position);
				} else {
					giftData = giftDataList.get(position - 1);
				}
				new AlertDialog.Builder(MyGiftActivity.this)
						.setItems(copyOrdelItem,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Choice 0 copies the card number; any other choice opens
										// a confirmation dialog before the delete request is sent.
										if (which == 0) {
											copyCardNo(giftData);
										} else {
											new AlertDialog.Builder(
													MyGiftActivity.this)
													.setIcon(
															R.drawable.float_icon)
													.setTitle("温馨提示")
													.setMessage("您确定要删除此礼包卡号?")
													.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	if (listView
																			.getHeaderViewsCount() == 0) {
																		getcardDelete(
																				giftData.getId(),
																				position);
																	} else {
																		getcardDelete(
																				giftData.getId(),
																				position - 1);
																	}
																}
															})
													.setNegativeButton(
															"取消",
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																}
															}).show();
										}
									}
								}).setInverseBackgroundForced(true).create()
						.show();
			}
		});
		// Load-more leaves pageNo as it is, so it asks for the page after the last one that
		// arrived with rows.
		listView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GetDataTask getDataTask = new GetDataTask(false);
				getDataTask.execute();
			}
		});
		listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
			@Override
			public void onDropDown() {
				pageNo = 1;
				GetDataTask getDataTask = new GetDataTask(true);
				getDataTask.execute();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyGiftActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyGiftActivity");
		MobclickAgent.onResume(this); // 统计时长
	}

	@SuppressLint("NewApi")
	public void copyCardNo(GiftData giftData) {
		// From Honeycomb on, the content clipboard takes a ClipData labelled cardNo; older
		// releases use the text clipboard's setText.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData mClipDatalabel = ClipData.newPlainText("cardNo",
					giftData.getCardNo());
			mClipboardManager.setPrimaryClip(mClipDatalabel);
			Toast.makeText(this, "已复制到剪贴板", Toast.LENGTH_LONG).show();
		} else {
			android.text.ClipboardManager clip = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(giftData.getCardNo());
			Toast.makeText(this, "已复制到剪贴板", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * 删除用户的礼包卡号
	 */
	private void getcardDelete(int infoId, final int position) {
		// Builds the delete URL from uid and the card id. On a success reply, the row at position
		// is removed from giftDataList and the adapter is refreshed before the toast is sent, so
		// position must still point at that row when the reply arrives.
		String url = NetAddress.cardDelete(new String[][] { { "uid",
				String.valueOf(uid) }, { "id", String.valueOf(infoId) } });
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						final String result;
						if (NetAddress.cardDelete(response)) {
							result = "礼包卡号删除成功";
							giftDataList.remove(position);
							myGiftAdapter.notifyDataSetChanged();
						} else {
							result = "礼包卡号删除失败";
						}
						Message msg = Message.obtain();
						msg.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {
								Toast.makeText(MyGiftActivity.this, result,
										Toast.LENGTH_LONG).show();
							}
						};
						messageHandler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError volleyError) {
						Message msg = Message.obtain();
						msg.obj = new MessageHandler.HandlerMission() {

							@Override
							public void exec() {
								ToastUtils.show(MyGiftActivity.this, "没有攻略");
							}
						};
						messageHandler.sendMessage(msg);
					}
				}) {
			private final RetryPolicy policy = new DefaultRetryPolicy(2000, 10, 1);

			@Override
			public RetryPolicy getRetryPolicy() {
				return policy;
			}
		};
		jsonObjectRequest.setShouldCache(true);
		queue.add(jsonObjectRequest);
	}

	/**
	 * doInBackground only builds and queues the request and then returns null; the list changes
	 * happen later, in tasks sent from the Volley listeners. isDropDown decides whether the rows
	 * are replaced and which completion call ends the list's loading state.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<GiftData>> {
		private boolean isDropDown;

		public GetDataTask(boolean isDropDown) {
			this.isDropDown = isDropDown;
		}

		@Override
		protected List<GiftData> doInBackground(Void... params) {
			String url = NetAddress.getMyCard(new String[][] { { "uid",
					String.valueOf(uid) }, { "page", "" + pageNo } });
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(final JSONObject response) {
							try {
								next = response.getBoolean("next");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Message msg = Message.obtain();
							msg.obj = new MessageHandler.HandlerMission() {
								@SuppressLint("SimpleDateFormat")
								@Override
								public void exec() {
									// The loading indicator is hidden on every reply, whether it
									// succeeds or fails.
									progressBar.setVisibility(View.GONE);
									List<GiftData> moreGiftData = NetAddress
											.getMyCardData(response);
									// A drop-down starts again at page 1 and replaces the rows.
									// next with an empty page is treated as the end of the list;
									// next false still appends the page, then disables further
									// loading.
									if (isDropDown) {
										giftDataList.clear();
									}
									if (next) {
										if (moreGiftData != null
												&& moreGiftData.size() > 0) {
											pageNo++;
											giftDataList.addAll(moreGiftData);
											if (isDropDown) {
												myGiftAdapter
														.notifyDataSetChanged();
												// Pull-down completion shows the refresh time,
												// formatted as month-day and hour:minute:second.
												SimpleDateFormat format = new SimpleDateFormat(
														"MM-dd HH:mm:ss");
												listView.onDropDownComplete("更新于"
														+ format.format(new Date()));
											} else {
												myGiftAdapter
														.notifyDataSetChanged();
												listView.onBottomComplete();
											}
										} else {
											listView.setHasMore(false);
											listView.onBottomComplete();
										}
									} else {
										giftDataList.addAll(moreGiftData);
										if (isDropDown) {
											myGiftAdapter
													.notifyDataSetChanged();
											SimpleDateFormat format = new SimpleDateFormat(
													"MM-dd HH:mm:ss");
											listView.onDropDownComplete("更新于"
													+ format.format(new Date()));
										} else {
											myGiftAdapter
													.notifyDataSetChanged();
											listView.onBottomComplete();
										}
										// After the last page, load-more is turned off whether
										// this reply came from a pull-down or from the bottom.
										listView.setHasMore(false);
										listView.onBottomComplete();
									}

								}
							};
							messageHandler.sendMessage(msg);

						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError volleyError) {
							Message msg = Message.obtain();
							msg.obj = new MessageHandler.HandlerMission() {

								@Override
								public void exec() {
									progressBar.setVisibility(View.GONE);
									// On failure, only the loading state that matches the trigger
									// is ended; the rows and pageNo are left unchanged.
									if (isDropDown) {
										listView.onDropDownComplete();
									} else {
										listView.onBottomComplete();
									}
									ToastUtils.show(MyGiftActivity.this, "没有攻略");
								}
							};
							messageHandler.sendMessage(msg);
						}
					}) {
				private final RetryPolicy policy = new DefaultRetryPolicy(2000, 10, 1);

				@Override
				public RetryPolicy getRetryPolicy() {
					return policy;
				}
			};
			jsonObjectRequest.setShouldCache(true);
			queue.add(jsonObjectRequest);

			return null;

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		 // Unregisters the activity from AppManager, undoing the registration made in onCreate.
		 AppManager.getAppManager().finishActivity(this);
	}
}
