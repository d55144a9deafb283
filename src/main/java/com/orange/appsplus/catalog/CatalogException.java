/*
 * A checked exception for catalog loading failures; the no-argument form uses a generic message,
 * and toString prefixes the message with the fully qualified class name.
 */
package com.orange.appsplus.catalog;

public class CatalogException extends Exception {

	private static final String DEFAULT_MESSAGE = "Apps+ catalog unknown error";
	private static final long serialVersionUID = 1L;

	public CatalogException() {
		this(DEFAULT_MESSAGE);
	}

	public CatalogException(String pMessage) {
		super(pMessage);
	}

	@Override
	public String toString() {
		return "com.orange.appsplus.catalog.CatalogException: " + getMessage();
	}

}
