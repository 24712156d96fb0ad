/*
 * Shows one forum thread page by page: each post with its images and replies, plus a reply box at
 * the bottom. getPostData fetches a page of posts through the shared Volley queue, and its result
 * handler calls getReplyData once for each new post, which fills replyMap keyed by post id.
 * PostAdapter renders postList and looks up replies in replyMap, so rows fill in as reply
 * responses arrive. replyPid is the post a new reply goes to. It is reset to the first post on
 * each full reload and changed by tapping a row's reply label. Every UI change from a network
 * result runs as a HandlerMission posted to the main looper.
 */
package cn.lorvaria.survivalwartwobox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.survivalwartwobox.adapter.BbsImageAdapter;
import cn.lorvaria.survivalwartwobox.adapter.BbsReplyAdapter;
import cn.lorvaria.survivalwartwobox.adapter.ViewHolder;
import cn.lorvaria.survivalwartwobox.data.BbsData;
import cn.lorvaria.survivalwartwobox.data.Comment;
import cn.lorvaria.survivalwartwobox.usemanager.LoginActivity;
import cn.lorvaria.survivalwartwobox.util.AppManager;
import cn.lorvaria.survivalwartwobox.util.MessageHandler;
import cn.lorvaria.survivalwartwobox.util.NetAddress;
import cn.lorvaria.survivalwartwobox.util.StringUtils;
import cn.lorvaria.survivalwartwobox.util.ToastUtils;
import cn.lorvaria.survivalwartwobox.view.DropDownListView;
import cn.lorvaria.survivalwartwobox.view.MyListview;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 帖子详情：各楼内容、图片、回复，底部回复框
 */
public class BbsDetailPage extends Activity {

	/**
	 * Shared queue taken from MainApplication, so this page's requests go through the app's single
	 * Volley queue.
	 */
	private RequestQueue mQueue;
	private Handler messageHandler;
	private SharedPreferences preferences;
	private ImageView btn_back;
	private TextView tvTitle;
	private DropDownListView listView;
	private ProgressBar proLoading;
	private RelativeLayout layoutNoresult;
	private EditText etReply;
	private Button btnReply;
	/**
	 * Thread id read from the launching intent's "tid" extra; every URL on this page is built from
	 * it.
	 */
	private int tid;
	/**
	 * Next page to fetch, starting at 1. Each successful load advances it, and a pull-down resets
	 * it to 1.
	 */
	private int pageNo = 1;
	private List<BbsData> postList;
	/**
	 * Reply lists keyed by post id; a post has no entry until its reply request succeeds.
	 */
	private Map<Integer, List<Comment>> replyMap;
	private PostAdapter postAdapter;
	// 回复的楼层，默认楼主
	private int replyPid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_detail);
		// Network callbacks wrap their work as HandlerMission objects and send them here, so list
		// and view changes run on the main thread.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		preferences = getSharedPreferences("survivalwartwobox", Context.MODE_PRIVATE);
		tid = getIntent().getExtras().getInt("tid");
		postList = new ArrayList<BbsData>();
		replyMap = new HashMap<Integer, List<Comment>>();
		intView();
		intData();
		// The first load counts as a pull-down, so the title and the default reply target get set.
		getPostData(true);
		AppManager.getAppManager().addActivity(this);
	}

	private void intView() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		listView = (DropDownListView) findViewById(R.id.bbs_detail_listview);
		proLoading = (ProgressBar) findViewById(R.id.progress_list);
		layoutNoresult = (RelativeLayout) findViewById(R.id.bbs_none_result_layout);
		etReply = (EditText) findViewById(R.id.et_bbs_reply);
		btnReply = (Button) findViewById(R.id.btn_bbs_reply);
	}

	private void intData() {
		postAdapter = new PostAdapter();
		listView.setAdapter(postAdapter);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
			@Override
			public void onDropDown() {
				// A pull-down restarts from page 1, and getPostData(true) then clears the old
				// posts and replies before adding the new page.
				pageNo = 1;
				getPostData(true);
			}
		});
		listView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A bottom load appends the page held in pageNo and clears nothing.
				getPostData(false);
			}
		});
		btnReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendReply();
			}
		});
	}

	private String getUrl() {
		// Pages hold 20 posts. pageNo is read when this is called, so it must already name the
		// page wanted.
		return "http://bbs.example/api/zhushouapi.php?action=viewthread&tid=" + tid + "&page=" + pageNo + "&pageSize=20";
	}

	private String getReplyListUrl(int pid) {
		// Only the first page of comments for a post is requested.
		return "http://bbs.example/api/zhushouapi.php?action=commentlist&tid=" + tid + "&pid=" + pid + "&page=1";
	}

	/**
	 * With isDropDown true the list is replaced; with false it is appended to. Example: after the
	 * first load pageNo is 2, so a bottom load fetches page 2 and leaves pageNo at 3, while a
	 * pull-down sets it back to 1 first.
	 */
	private void getPostData(final boolean isDropDown) {
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, getUrl(), (JSONObject) null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				// result[0] is the has-more flag and result[1] is this page's list of posts.
				final Object[] result = NetAddress.getTopicDetailData(jsonObject);
				Message message = Message.obtain();
				message.obj = new MessageHandler.HandlerMission() {
					@SuppressWarnings("unchecked")
					@Override
					public void exec() {
						List<BbsData> list = (List<BbsData>) result[1];
						if (isDropDown) {
							// Both collections are cleared together, so replies from the previous
							// load do not stay in the map after the reload.
							postList.clear();
							replyMap.clear();
							SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
							listView.onDropDownComplete("更新于" + dateFormat.format(new Date()));
						}
						postList.addAll(list);
						// Advanced after every successful response, even one that returned an
						// empty list.
						pageNo++;
						listView.setHasMore((Boolean) result[0]);
						listView.onBottomComplete();
						if (postList.size() > 0) {
							if (isDropDown) {
								tvTitle.setText(postList.get(0).getSubject());
								// After a full reload the reply target goes back to the first
								// post, overriding any row picked earlier.
								replyPid = postList.get(0).getPid();
							}
							layoutNoresult.setVisibility(View.GONE);
						} else {
							layoutNoresult.setVisibility(View.VISIBLE);
						}
						postAdapter.notifyDataSetChanged();
						proLoading.setVisibility(View.GONE);
						// Replies are fetched only for the posts just added, one request each, so
						// a full 20-post page starts 20 reply requests.
						for (BbsData post : list) {
							getReplyData(post.getPid());
						}
					}
				};
				messageHandler.sendMessage(message);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure pageNo is not advanced, so the next bottom load asks for the same
				// page again.
				proLoading.setVisibility(View.GONE);
				listView.onBottomComplete();
				ToastUtils.show(BbsDetailPage.this, "请检查网络是否连接正常");
			}
		}) {
			// Volley retry policy: 2000 ms per attempt and up to 10 retries. The multiplier of 1.0
			// keeps the timeout at 2000 ms, so a request can make 11 attempts before the error
			// listener runs.
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		mQueue.add(request);
	}

	/**
	 * Loads the comments of one post and stores them under its pid, replacing any list already
	 * there. It is also called after a successful reply to refresh that post.
	 */
	private void getReplyData(final int pid) {
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, getReplyListUrl(pid), (JSONObject) null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				final Object[] result = NetAddress.getBbsCommentList(jsonObject);
				Message message = Message.obtain();
				message.obj = new MessageHandler.HandlerMission() {
					@SuppressWarnings("unchecked")
					@Override
					public void exec() {
						// result[2] holds the comment list. The whole adapter is refreshed because
						// the row for this post may be on screen.
						replyMap.put(pid, (List<Comment>) result[2]);
						postAdapter.notifyDataSetChanged();
					}
				};
				messageHandler.sendMessage(message);
			}
		}, new Response.ErrorListener() {
			// Errors are ignored here, so the post keeps whatever replies it already had, or none.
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
		mQueue.add(request);
	}

	/**
	 * Sends the reply box text as a reply to replyPid. Empty text is rejected, and with no stored
	 * uid the login page opens instead. In both of those cases the box text stays in place.
	 */
	private void sendReply() {
		String content = etReply.getText().toString().trim();
		if (content.length() == 0) {
			ToastUtils.show(this, "回复内容不能为空");
			return;
		}
		// A uid of -1 means preferences hold none, which is handled as not logged in.
		int uid = preferences.getInt("uid", -1);
		if (uid == -1) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		// The target is copied now, so tapping another row during the request does not change
		// which post gets refreshed.
		final int pid = replyPid;
		String url;
		try {
			// Only the message needs URL-encoding as UTF-8; the ids are plain numbers.
			url = NetAddress.getReplyUrl(new String[][] { { "tid", tid + "" }, { "pid", pid + "" }, { "uid", uid + "" },
					{ "message", URLEncoder.encode(content, "UTF-8") } });
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run. If it
			// did, nothing would be sent and no message would be shown.
			return;
		}
		// The button stays disabled until the request ends and is re-enabled on both the success
		// and error paths, which blocks repeat sends.
		btnReply.setEnabled(false);
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				final Object[] result = NetAddress.getReply(response);
				Message message = Message.obtain();
				message.obj = new MessageHandler.HandlerMission() {
					@Override
					public void exec() {
						btnReply.setEnabled(true);
						// result[0] equal to 1 marks success. Otherwise result[1] carries the
						// server's message, and a generic text is used when it is empty.
						if ((Integer) result[0] == 1) {
							ToastUtils.show(BbsDetailPage.this, "回复成功");
							etReply.setText("");
							// Refreshes only the replied-to post's comment list rather than the
							// whole thread.
							getReplyData(pid);
						} else {
							String msg = (String) result[1];
							ToastUtils.show(BbsDetailPage.this, msg.length() > 0 ? msg : "回复失败");
						}
					}
				};
				messageHandler.sendMessage(message);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				btnReply.setEnabled(true);
				ToastUtils.show(BbsDetailPage.this, "请检查网络是否连接正常");
			}
		}) {
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2000, 10, 1.0f);

			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		mQueue.add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BbsDetailPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BbsDetailPage");
		MobclickAgent.onPause(this);
	}

	/**
	 * Binds one post row. convertView is reused, so every field, adapter and listener is set again
	 * on each call.
	 */
	private class PostAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return postList.size();
		}

		@Override
		public Object getItem(int position) {
			return postList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final BbsData post = postList.get(position);
			if (convertView == null) {
				convertView = View.inflate(BbsDetailPage.this, R.layout.bbs_detail_item, null);
			}
			TextView tvName = ViewHolder.get(convertView, R.id.tv_bbs_detail_name);
			TextView tvDate = ViewHolder.get(convertView, R.id.tv_bbs_detail_date);
			TextView tvMessage = ViewHolder.get(convertView, R.id.tv_bbs_detail_message);
			TextView tvReply = ViewHolder.get(convertView, R.id.tv_bbs_detail_reply);
			GridView gvImages = ViewHolder.get(convertView, R.id.gv_bbs_detail_images);
			MyListview lvReply = ViewHolder.get(convertView, R.id.lv_bbs_detail_reply);

			tvName.setText(post.getAuthor());
			tvDate.setText(StringUtils.friendly_time(post.getDateline() + ":00"));
			tvMessage.setText(post.getMessage());
			gvImages.setAdapter(new BbsImageAdapter(BbsDetailPage.this, post.getImages()));
			// A fresh reply adapter is built on each bind; replyMap.get returns null for posts
			// whose replies have not arrived yet.
			lvReply.setAdapter(new BbsReplyAdapter(BbsDetailPage.this, replyMap.get(post.getPid()), tid, post.getPid()));
			tvReply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener holds this row's post, so tapping the reply label retargets the
					// box to that post and shows its author in the hint.
					replyPid = post.getPid();
					etReply.setHint("回复 " + post.getAuthor());
					etReply.requestFocus();
				}
			});
			return convertView;
		}
	}

	/**
	 * 放在列表项里的图片九宫格，按内容撑开高度
	 */
	public static class ImageGridView extends GridView {

		public ImageGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// An AT_MOST spec with the largest size a MeasureSpec can hold (the top two bits carry
			// the mode, hence the shift by 2) lets the grid measure all its rows at full height
			// instead of scrolling inside a list row.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		}
	}
}
