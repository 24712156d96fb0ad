/*
 * Stand-in for xUtils 2 HttpHandler: the handle of one running request. Its state changes on the main
 * looper right before the matching RequestCallBack method is called, so a callback reading getState()
 * sees the state it reports. HttpUtils runs the transfer in a subclass.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class HttpHandler<T> {

	public enum State {
		WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile RequestCallBack<T> callBack;
	private volatile State state = State.WAITING;
	private volatile boolean cancelled;

	protected HttpHandler(RequestCallBack<T> callBack) {
		this.callBack = callBack;
	}

	public RequestCallBack<T> getRequestCallBack() {
		return callBack;
	}

	public State getState() {
		return state;
	}

	/** Stops the transfer; onCancelled follows on the main looper unless the request had already ended. */
	public void cancel() {
		cancelled = true;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (state == State.SUCCESS || state == State.FAILURE || state == State.CANCELLED) {
					return;
				}
				state = State.CANCELLED;
				if (callBack != null) {
					callBack.onCancelled();
				}
			}
		});
	}

	public boolean isCancelled() {
		return cancelled;
	}

	protected void publishStart() {
		deliver(State.STARTED, new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
	}

	protected void publishLoading(final long total, final long current) {
		deliver(State.LOADING, new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}

	protected void publishSuccess() {
		deliver(State.SUCCESS, new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(new ResponseInfo<T>());
			}
		});
	}

	protected void publishFailure(final HttpException error, final String msg) {
		deliver(State.FAILURE, new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	private void deliver(final State newState, final Runnable call) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (cancelled) {
					return;
				}
				state = newState;
				if (callBack != null) {
					call.run();
				}
			}
		});
	}
}
