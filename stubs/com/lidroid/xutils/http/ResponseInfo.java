/* Stand-in for xUtils 2 ResponseInfo: the result handed to RequestCallBack.onSuccess (for a download, the written File). */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
