/* Stand-in for the Changyan (Sohu Cyan) SDK's SubmitResp: the id of the comment just submitted. */
package com.sohu.cyan.android.sdk.http.response;

public class SubmitResp {

	public long id;
}
