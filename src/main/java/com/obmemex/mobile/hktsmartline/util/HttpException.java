/*
 * Unchecked exception that keeps an HTTP status code next to the usual message and cause; every
 * constructor stores the code in the public field, and toString appends it after the standard
 * description, as in ": 404".
 */
package com.obmemex.mobile.hktsmartline.util;

public class HttpException extends RuntimeException {

	public int httpStatusCode;

	public HttpException(int httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
	}

	public HttpException(int httpStatusCode, String detailMessage,
			Throwable throwable) {
		super(detailMessage, throwable);
		this.httpStatusCode = httpStatusCode;
	}

	public HttpException(int httpStatusCode, String detailMessage) {
		super(detailMessage);
		this.httpStatusCode = httpStatusCode;
	}

	public HttpException(int httpStatusCode, Throwable throwable) {
		super(throwable);
		this.httpStatusCode = httpStatusCode;
	}

	public String toString() {
		return super.toString() + ": " + this.httpStatusCode;
	}

}
