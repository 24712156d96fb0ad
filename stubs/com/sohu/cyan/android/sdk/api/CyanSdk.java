/*
 * Stand-in for the Changyan (Sohu Cyan) comment SDK's CyanSdk. Comments are kept in memory for the
 * whole process: a topic (with its id) is made the first time its source id is loaded, a submitted
 * comment is listed first by the next loadTopic, and DING counts are kept per comment. The author
 * of a submitted comment is the logged-in user ("userName" in the SharedPreferences file
 * "survivalwartwobox"), or 游客. Replies (replyId) are not kept: every comment is top-level.
 * Answers are posted to the main looper.
 */
package com.sohu.cyan.android.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.entity.Passport;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.CommentActionResp;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CyanSdk {

	public enum CommentActionType {
		DING
	}

	private static final Map<String, Long> topicIds = new HashMap<String, Long>();
	/** Comments of each topic id, newest first. */
	private static final Map<Long, List<Comment>> topics = new HashMap<Long, List<Comment>>();
	private static long nextTopicId = 1;
	private static long nextCommentId = 1;

	private static CyanSdk instance;

	private final Context context;

	private CyanSdk(Context context) {
		this.context = context;
	}

	public static synchronized CyanSdk getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new CyanSdk(app);
		}
		return instance;
	}

	/** Answers the topic of sourceId (made on first load): its first pageSize comments and up to hotSize comments with the most DINGs. */
	public void loadTopic(String sourceId, String url, String title, String categoryId, int pageSize, int hotSize,
			String orderBy, String style, int depth, int subSize, CyanRequestListener<TopicLoadResp> listener) {
		TopicLoadResp resp = new TopicLoadResp();
		synchronized (CyanSdk.class) {
			Long topicId = topicIds.get(sourceId);
			if (topicId == null) {
				topicId = nextTopicId++;
				topicIds.put(sourceId, topicId);
				topics.put(topicId, new ArrayList<Comment>());
			}
			List<Comment> all = topics.get(topicId);
			resp.topic_id = topicId;
			resp.comments = new ArrayList<Comment>(all.subList(0, Math.min(pageSize, all.size())));
			List<Comment> hots = new ArrayList<Comment>();
			for (Comment c : all) {
				if (c.support_count > 0) {
					hots.add(c);
				}
			}
			Collections.sort(hots, new Comparator<Comment>() {
				@Override
				public int compare(Comment a, Comment b) {
					return b.support_count - a.support_count;
				}
			});
			resp.hots = new ArrayList<Comment>(hots.subList(0, Math.min(hotSize, hots.size())));
		}
		succeed(listener, resp);
	}

	/** Adds a comment by the logged-in user at the head of the topic; an empty content or an unknown topic fails through the listener. */
	public void submitComment(long topicId, String content, long replyId, String attachment, int from, float score,
			String metadata, CyanRequestListener<SubmitResp> listener) throws CyanException {
		if (content == null || content.trim().length() == 0) {
			fail(listener, "评论内容不能为空");
			return;
		}
		String userName = context.getSharedPreferences("survivalwartwobox", Context.MODE_PRIVATE).getString("userName", null);
		Comment comment = new Comment();
		comment.content = content;
		comment.create_time = System.currentTimeMillis();
		comment.ip_location = "";
		comment.score = score;
		comment.passport = new Passport();
		comment.passport.nickname = userName == null || userName.length() == 0 ? "游客" : userName;
		SubmitResp resp = new SubmitResp();
		synchronized (CyanSdk.class) {
			List<Comment> comments = topics.get(topicId);
			if (comments == null) {
				fail(listener, "话题不存在");
				return;
			}
			comment.comment_id = nextCommentId++;
			comments.add(0, comment);
		}
		succeed(listener, resp);
	}

	/** DING raises the comment's support_count and answers it. */
	public void commentAction(long topicId, long commentId, CommentActionType type,
			CyanRequestListener<CommentActionResp> listener) {
		CommentActionResp resp = new CommentActionResp();
		synchronized (CyanSdk.class) {
			Comment comment = null;
			List<Comment> comments = topics.get(topicId);
			if (comments != null) {
				for (Comment c : comments) {
					if (c.comment_id == commentId) {
						comment = c;
					}
				}
			}
			if (comment == null) {
				fail(listener, "评论不存在");
				return;
			}
			resp.count = ++comment.support_count;
		}
		succeed(listener, resp);
	}

	private static <T> void succeed(final CyanRequestListener<T> listener, final T result) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onRequestSucceeded(result);
			}
		});
	}

	private static void fail(final CyanRequestListener<?> listener, final String message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onRequestFailed(new CyanException(message));
			}
		});
	}
}
