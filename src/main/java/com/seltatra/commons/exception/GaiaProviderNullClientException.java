/*
 * Unchecked exception, since it extends RuntimeException, so methods may throw it without
 * declaring it; each constructor passes its message and cause unchanged to the superclass.
 */
package com.seltatra.commons.exception;

public class GaiaProviderNullClientException extends RuntimeException {

	public static final long serialVersionUID = 1L;

	public GaiaProviderNullClientException () {
	}

	public GaiaProviderNullClientException (String detailMessage) {
		super(detailMessage);
	}

	public GaiaProviderNullClientException (String detailMessage,
	        Throwable throwable) {
		super(detailMessage, throwable);
	}

	public GaiaProviderNullClientException (Throwable throwable) {
		super(throwable);
	}

}
