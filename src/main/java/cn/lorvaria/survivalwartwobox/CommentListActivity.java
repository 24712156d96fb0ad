/*
 * Shows and posts comments for one item through the Cyan comment SDK, with the item's key and
 * title read from the "aid" and "title" intent extras. Each onResume calls loadSDk, which fetches
 * the topic and stores its topic id. It turns each top-level comment into a map through
 * getListItemData and hands the maps to AppCommentAdapter, or shows the empty view when none
 * qualify. The send button runs CommitCommentSdk, which posts into the stored topicId when a uid
 * is saved and reloads the list after a successful post.
 */
package cn.lorvaria.survivalwartwobox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.survivalwartwobox.adapter.AppCommentAdapter;
import cn.lorvaria.survivalwartwobox.usemanager.LoginActivity;
import cn.lorvaria.survivalwartwobox.util.NetTool;
import com.android.volley.RequestQueue;

import com.baidu.mobstat.StatService;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CommentListActivity extends Activity {

	private ListView listComment;

	private ProgressBar barComment;
	private ImageView btn_back;

	/**
	 * Row maps shared with AppCommentAdapter; loadSDk clears and refills this same list on every
	 * successful load rather than replacing it.
	 */
	private final List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

	private EditText edtCommentContent;
	private Button btnCommit;

	private TextView show;

	/**
	 * The topic of this page's item; a post goes to this topic, and before the first successful
	 * load it is 0.
	 */
	public long topicId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_detail_comment_page);
		// The queue is only used in onStop, to cancel requests tagged with this activity.
		queue = MainApplication.queue;
		sdk = CyanSdk.getInstance(this);
		// appId and title identify the topic passed to loadTopic and are also given to the
		// adapter.
		appId = getIntent().getStringExtra("aid");
		title = getIntent().getStringExtra("title");
		// findView must run before intView, because intView attaches listeners to the views
		// findView looks up.
		findView();
		intView();

	}

	/**
	 * Turns each comment's create_time, read by Date as epoch milliseconds, into minute-precision
	 * text in the device locale.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	private View emptyView;

	private void loadSDk() {
		// When offline no request is made; the spinner is hidden and the list is shown with
		// whatever it already holds.
		if (NetTool.isConnecting(getApplicationContext())) {
			sdk.loadTopic(appId, "", title, null, 50, 1, null, "", 1, 5, new CyanRequestListener<TopicLoadResp>() {
						@Override
						public void onRequestFailed(CyanException exception) {

							// On failure topicId and the current rows stay as they were, so a
							// later post still uses the last loaded topic.
							listComment.setVisibility(View.VISIBLE);
							barComment.setVisibility(View.GONE);

						}

						@Override
						public void onRequestSucceeded(TopicLoadResp result) {

							// Stored so CommitCommentSdk posts into the topic this load returned.
							topicId = result.topic_id;
							barComment.setVisibility(View.GONE);
							List<Comment> datas = result.comments;
							// Cleared before refilling, because loads repeat on every resume and
							// after every post and would otherwise duplicate rows.
							listData.clear();
							if (datas != null) {
								for (Comment item : datas) {
									if (getListItemData(item) != null) {
										listData.add(getListItemData(item));
									}

								}
							}
							// If every returned comment has replies, or none came back, no new
							// adapter is set and the empty view is shown.
							if (listData == null || listData.size() == 0) {
								listComment.setEmptyView(emptyView);
							} else {
								AppCommentAdapter adapter = new AppCommentAdapter(
										CommentListActivity.this, listData, listComment, appId, topicId);
								listComment.setAdapter(adapter);
								listComment.setVisibility(View.VISIBLE);
								barComment.setVisibility(View.GONE);
							}
						}
					});

		} else {
			listComment.setVisibility(View.VISIBLE);
			barComment.setVisibility(View.GONE);
		}
	}

	// Only top-level comments without replies are shown; others yield null
	private HashMap<String, Object> getListItemData(Comment item) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		if (item.comments.size() == 0) {
			hashMap.put("usericon", item.passport.img_url);
			// "id" and "commendid" both carry comment_id.
			hashMap.put("id", item.comment_id);
			hashMap.put("nickname", item.passport.nickname);
			hashMap.put("score", item.score);
			hashMap.put("commendid", item.comment_id);
			hashMap.put("count", item.support_count);
			hashMap.put("time", sdf.format(new Date(item.create_time)));
			hashMap.put("content", item.content);
			hashMap.put("from", item.ip_location);
			hashMap.put("reply_count", item.reply_count);

			return hashMap;
		} else {
			return null;
		}
	}

	private void findView() {
		listComment = (ListView) findViewById(R.id.app_comment_list);

		barComment = (ProgressBar) findViewById(R.id.loading_tishi);

		btn_back = (ImageView) findViewById(R.id.btn_back);
		edtCommentContent = (EditText) findViewById(R.id.et_comment_content);
		btnCommit = (Button) findViewById(R.id.btn_send);
	}

	private void intView() {
		emptyView = findViewById(R.id.emety);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Length counts raw characters, spaces included: 4 characters give the toast, 5
				// characters start the post.
				int length = edtCommentContent.getText().toString().length();

				if (length < 5) {
					Toast.makeText(getApplicationContext(), "评论最少5个字哦", Toast.LENGTH_SHORT).show();

				} else {
					CommitCommentSdk();
				}
				// The empty view is set on every click, whether or not a post was sent.
				listComment.setEmptyView(emptyView);
			}
		});
	}

	private RequestQueue queue;
	private int intScote;
	private CyanSdk sdk;
	private String appId;
	private String title;
	private ProgressDialog mProDialog;

	private void CommitCommentSdk() {
		// The dialog is indeterminate and cancelable, and each outcome branch below dismisses it.
		mProDialog = ProgressDialog.show(this, null, "正在发送,请稍等...", true, true);
		mProDialog.setCancelable(true);
		mProDialog.setCanceledOnTouchOutside(true);
		String content = edtCommentContent.getText().toString();
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				edtCommentContent.getWindowToken(), 0);
		// A uid of -1 means none is saved in the "survivalwartwobox" preferences; the login screen
		// is then opened instead of posting.
		final int uid = getSharedPreferences("survivalwartwobox", MODE_PRIVATE).getInt("uid", -1);
		if (uid != -1) {
			try {
				if (NetTool.isConnecting(getApplicationContext())) {
					// The caught CyanException covers a failure thrown while building the request;
					// network failures arrive through onRequestFailed instead.
					sdk.submitComment(topicId, content, 0L, "", 42, 5.0F, "metadata", new CyanRequestListener<SubmitResp>() {
						@Override
						public void onRequestSucceeded(SubmitResp result) {
							mProDialog.dismiss();
							Toast.makeText(CommentListActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
							// Reloading shows the new comment; the input is cleared only after a
							// successful post, so failed text stays for another try.
							loadSDk();
							edtCommentContent.setText("");
						}

						@Override
						public void onRequestFailed(CyanException exception) {
							mProDialog.dismiss();
							Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					mProDialog.dismiss();
					Toast.makeText(getApplicationContext(), "网络断开啦", Toast.LENGTH_SHORT).show();
				}
			} catch (CyanException e) {
				mProDialog.dismiss();
				Toast.makeText(this, "请检查手机时间和时区是否正确", Toast.LENGTH_SHORT).show();
			}
		} else {
			mProDialog.dismiss();
			Intent in = new Intent(getApplicationContext(), LoginActivity.class);
			startActivity(in);

		}

	}

	@Override
	public void onStop() {
		super.onStop();
		queue.cancelAll(this);
	}

	private void showData() {
		loadSDk();
	}

	@Override
	public void onResume() {
		super.onResume();

		showData();
		// Page tracking starts here and ends in onPause with the same page name.
		MobclickAgent.onPageStart("CommentListActivity");

		StatService.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CommentListActivity");

		StatService.onPause(this);
	}
}
