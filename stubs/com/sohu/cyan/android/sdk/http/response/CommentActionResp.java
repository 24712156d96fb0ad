/* Stand-in for the Changyan (Sohu Cyan) SDK's CommentActionResp: the comment's count after a DING. */
package com.sohu.cyan.android.sdk.http.response;

public class CommentActionResp {

	public int count;
}
