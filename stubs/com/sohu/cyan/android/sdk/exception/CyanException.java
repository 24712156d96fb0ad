/* Stand-in for the Changyan (Sohu Cyan) SDK's CyanException: why a comment request failed. */
package com.sohu.cyan.android.sdk.exception;

public class CyanException extends Exception {

	public CyanException(String message) {
		super(message);
	}
}
