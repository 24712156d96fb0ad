/* Stand-in for the Changyan (Sohu Cyan) SDK's Comment: one comment of a topic. */
package com.sohu.cyan.android.sdk.entity;

import java.util.ArrayList;
import java.util.List;

public class Comment {

	public long comment_id;
	public String content;
	/** Epoch milliseconds. */
	public long create_time;
	public String ip_location;
	public int reply_count;
	public float score;
	public int support_count;
	/** Replies nested under this comment; never null. */
	public List<Comment> comments = new ArrayList<Comment>();
	public Passport passport;
}
