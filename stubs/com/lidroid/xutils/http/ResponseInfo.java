/* Stand-in for xUtils 2 ResponseInfo: what RequestCallBack.onSuccess is handed (the app reads nothing from it). */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
}
