/* Stand-in for AndPermission's Action: called with the permissions (or the file) a request ended with. */
package com.yanzhenjie.permission;

public interface Action<T> {
	void onAction(T data);
}
