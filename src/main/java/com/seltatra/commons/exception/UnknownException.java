/*
 * Checked exception whose four constructors mirror those of Exception and forward message and
 * cause unchanged, so callers must catch or declare it.
 */
package com.seltatra.commons.exception;

public class UnknownException extends Exception {

    public static final long serialVersionUID = 1L;

    public UnknownException () {
    }

    public UnknownException (String detailMessage) {
        super(detailMessage);
    }

    public UnknownException (String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UnknownException (Throwable throwable) {
        super(throwable);
    }

}
