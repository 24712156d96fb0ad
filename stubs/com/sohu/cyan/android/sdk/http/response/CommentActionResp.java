/* Stand-in for the Changyan (Sohu Cyan) SDK's CommentActionResp: the comment's count after a DING or CAI. */
package com.sohu.cyan.android.sdk.http.response;

public class CommentActionResp {

	public int count;
}
