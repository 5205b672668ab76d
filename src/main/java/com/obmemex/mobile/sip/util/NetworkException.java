/*
 * Unchecked exception with no state of its own. Its four constructors pass the message and cause
 * straight to RuntimeException, so callers need not declare it.
 */
package com.obmemex.mobile.sip.util;

public class NetworkException extends RuntimeException {

    public NetworkException() {
        super();
    }

    public NetworkException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NetworkException(String detailMessage) {
        super(detailMessage);
    }

    public NetworkException(Throwable throwable) {
        super(throwable);
    }

}
