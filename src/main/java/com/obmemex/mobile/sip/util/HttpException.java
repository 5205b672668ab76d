/*
 * Unchecked exception that carries an HTTP status code with an optional message and cause. Each
 * constructor hands the message and cause to RuntimeException and stores the code in a public
 * field. toString appends the code after the usual class-and-message text.
 */
package com.obmemex.mobile.sip.util;

public class HttpException extends RuntimeException {

    public int httpStatusCode;

    public HttpException(int httpStatusCode) {
        super();
        this.httpStatusCode = httpStatusCode;
    }

    public HttpException(int httpStatusCode, String detailMessage, Throwable throwable) {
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

    /**
     * With code 404 and no message this gives "com.obmemex.mobile.sip.util.HttpException: 404".
     */
    @Override
    public String toString() {
        return super.toString() + ": " + httpStatusCode;
    }

}
