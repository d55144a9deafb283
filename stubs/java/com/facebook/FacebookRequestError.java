/*
 * Stand-in for the Facebook SDK 3.x FacebookRequestError (never made here: stand-in requests do not
 * fail, so Response.getError() is always null).
 */
package com.facebook;

public final class FacebookRequestError {

	private final String mErrorMessage;
	private final RuntimeException mException;

	FacebookRequestError(String errorMessage) {
		mErrorMessage = errorMessage;
		mException = new RuntimeException(errorMessage);
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public RuntimeException getException() {
		return mException;
	}
}
