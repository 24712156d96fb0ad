/* Stand-in for AndPermission's Rationale: shown when a request is not yet allowed; the executor goes on or gives up. */
package com.yanzhenjie.permission;

import android.content.Context;

public interface Rationale<T> {
	void showRationale(Context context, T data, RequestExecutor executor);
}
