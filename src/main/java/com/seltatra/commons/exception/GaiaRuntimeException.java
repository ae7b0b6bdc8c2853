/*
 * Unchecked exception whose four constructors mirror those of RuntimeException, forwarding message
 * and cause unchanged, so throwing methods need not declare it.
 */
package com.seltatra.commons.exception;

public class GaiaRuntimeException extends RuntimeException {

    public static final long serialVersionUID = 1L;

    public GaiaRuntimeException () {
    }

    public GaiaRuntimeException (String detailMessage) {
        super(detailMessage);
    }

    public GaiaRuntimeException (String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public GaiaRuntimeException (Throwable throwable) {
        super(throwable);
    }

}
