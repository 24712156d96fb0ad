/* Stand-in for the Changyan (Sohu Cyan) SDK's TopicLoadResp: a topic's id, its comments (newest first) and its hot comments. */
package com.sohu.cyan.android.sdk.http.response;

import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.List;

public class TopicLoadResp {

	public long topic_id;
	public List<Comment> comments;
	public List<Comment> hots;
}
