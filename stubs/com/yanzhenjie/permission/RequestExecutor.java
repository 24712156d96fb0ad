/* Stand-in for AndPermission's RequestExecutor: execute() asks again, cancel() gives up (the denied action runs). */
package com.yanzhenjie.permission;

public interface RequestExecutor {
	void execute();

	void cancel();
}
