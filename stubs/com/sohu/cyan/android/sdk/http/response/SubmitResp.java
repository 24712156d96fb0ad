/* Stand-in for the Changyan (Sohu Cyan) SDK's SubmitResp: the answer to a submitted comment (the app reads nothing from it). */
package com.sohu.cyan.android.sdk.http.response;

public class SubmitResp {
}
