/* Stand-in for the Changyan (Sohu Cyan) SDK's Passport: the author of a comment. */
package com.sohu.cyan.android.sdk.entity;

public class Passport {

	public String img_url;
	public String nickname;
}
