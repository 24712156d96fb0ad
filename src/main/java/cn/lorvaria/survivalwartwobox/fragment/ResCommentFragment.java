/*
 * Shows the comment list for one resource whose id arrives as the "aid" fragment argument.
 * onCreateView inflates the layout, finds the list, progress bar and empty view, then calls
 * loadSDk, and onResume calls loadSDk again. loadSDk requests the topic from the Cyan comment SDK
 * only when the device is online. Its success callback keeps only comments whose own nested
 * comment list is empty, turns each into a row map with getListItemData and gives the rows to a
 * new AppCommentAdapter. The topic id from the latest successful load sits in a static field
 * shared by every instance.
 */
package cn.lorvaria.survivalwartwobox.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.lorvaria.survivalwartwobox.MainApplication;
import cn.lorvaria.survivalwartwobox.R;
import cn.lorvaria.survivalwartwobox.adapter.AppCommentAdapter;
import cn.lorvaria.survivalwartwobox.util.MessageHandler;
import cn.lorvaria.survivalwartwobox.util.NetAddress;
import cn.lorvaria.survivalwartwobox.util.NetTool;
import com.android.volley.RequestQueue;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 资源评论页面
 */
public class ResCommentFragment extends Fragment {
	private ListView listComment;
	private CyanSdk sdk;
	private String aid;
	private ProgressBar barComment;
	private boolean next = false;
	/**
	 * Renders create_time, which is passed to Date as epoch milliseconds, as e.g. "2020-01-05
	 * 14:30" in the device's default locale.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	/**
	 * Row maps for the adapter; the same list instance is cleared and refilled on every successful
	 * load and handed to each new adapter.
	 */
	private final List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	private View raidersView;
	private RequestQueue mQueue;
	private Handler messageHandler;
	private View empeyView;

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ResManageFragmentPng");
		StatService.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also follows onCreateView the first time the fragment is shown, so the topic is
		// requested twice on first display and once more on every later resume.
		loadSDk();
		MobclickAgent.onPageStart("ResManageFragmentPng");
		StatService.onResume(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		raidersView = inflater.inflate(R.layout.comment_fragment_list, container, false);
		ViewUtils.inject(getActivity());
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.queue;
		sdk = CyanSdk.getInstance(getActivity());
		Bundle bundle = getArguments();
		// The fragment must be created with an arguments bundle; without one getArguments returns
		// null and this line throws.
		aid = bundle.getString("aid");
		initView();
		loadSDk();
		return raidersView;
	}

	private void initView() {
		listComment = (ListView) raidersView.findViewById(R.id.app_comment_list);
		barComment = (ProgressBar) raidersView.findViewById(R.id.loading_tishi);
		empeyView = raidersView.findViewById(R.id.emety);
	}

	/**
	 * Static, so every instance shares it; each successful load overwrites it before it is passed
	 * to the adapter.
	 */
	public static long topicId;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 加载搜狐畅言的SDK
	 */
	public void loadSDk() {
		// Offline path skips the request and just swaps the spinner for the list, leaving whatever
		// adapter it already had.
		if (NetTool.isConnecting(getActivity().getApplicationContext())) {
			// The aid is both the topic key and the only pair given to NetAddress.getComment to
			// build the page address.
			sdk.loadTopic(aid, NetAddress.getComment(new String[][] { { "aid", aid } }),
					"", null, 50, 1, null, "", 1, 5,
					new CyanRequestListener<TopicLoadResp>() {

						@Override
						public void onRequestFailed(CyanException e) {
							// Failure only hides the spinner; no message is shown and the list
							// keeps its current contents.
							listComment.setVisibility(View.VISIBLE);
							barComment.setVisibility(View.GONE);
						}

						@Override
						public void onRequestSucceeded(TopicLoadResp resp) {
							topicId = resp.topic_id;
							barComment.setVisibility(View.GONE);
							List<Comment> listcm = resp.comments;
							// Cleared before refilling so repeated loads from onResume do not
							// duplicate rows.
							listData.clear();
							if (listcm != null) {
								for (Comment comment : listcm) {
									// getListItemData runs twice per kept comment, and the second
									// map built is the one added.
									if (getListItemData(comment) != null)
										listData.add(getListItemData(comment));
								}
							}
							// listData is a final field, so only the size test matters; with no
							// kept rows the empty view is attached instead of a new adapter.
							if (listData == null || listData.size() == 0)
								listComment.setEmptyView(empeyView);
							else {
								AppCommentAdapter commentAdapter = new AppCommentAdapter(getActivity(), listData, listComment, aid, topicId);
								listComment.setAdapter(commentAdapter);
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

	/**
	 * Returns null for any comment whose nested comments list is non-empty, which drops it from
	 * the list; otherwise both "id" and "commendid" hold comment_id. A null comments list or
	 * passport would throw here.
	 */
	private HashMap<String, Object> getListItemData(Comment comment) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (comment.comments.size() == 0) {
			map.put("usericon", comment.passport.img_url);
			map.put("id", comment.comment_id);
			map.put("nickname", comment.passport.nickname);
			map.put("score", comment.score);
			map.put("commendid", comment.comment_id);
			map.put("count", comment.support_count);
			map.put("time", sdf.format(new Date(comment.create_time)));
			map.put("content", comment.content);
			map.put("from", comment.ip_location);
			map.put("reply_count", comment.reply_count);
			return map;
		} else
			return null;
	}
}
