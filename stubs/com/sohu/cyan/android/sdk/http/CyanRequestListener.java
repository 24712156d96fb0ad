/* Stand-in for the Changyan (Sohu Cyan) SDK's CyanRequestListener: the answer of a comment request, on the main looper. */
package com.sohu.cyan.android.sdk.http;

import com.sohu.cyan.android.sdk.exception.CyanException;

public interface CyanRequestListener<T> {

	void onRequestSucceeded(T result);

	void onRequestFailed(CyanException exception);
}
