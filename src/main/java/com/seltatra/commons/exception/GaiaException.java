/*
 * Checked exception, so callers must catch or declare it; each constructor hands its message and
 * cause straight to Exception.
 */
package com.seltatra.commons.exception;

public class GaiaException extends Exception {

	public static final long serialVersionUID = 1L;

	public GaiaException () {
	}

	public GaiaException (String detailMessage) {
		super(detailMessage);
	}

	public GaiaException (String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public GaiaException (Throwable throwable) {
		super(throwable);
	}

}
