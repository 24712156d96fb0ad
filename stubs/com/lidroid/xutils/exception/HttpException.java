/* Stand-in for xUtils 2 HttpException: why a download failed (the HTTP status message, or the I/O error). */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
