/*
 * Stand-in for the Facebook SDK 3.x HttpMethod of a Graph request.
 */
package com.facebook;

/**
 * The SDK's HttpMethod also has DELETE, but this stub has only GET and POST.
 */
public enum HttpMethod {
	GET,
	POST
}
