/*
 * Stand-in for the Facebook SDK 3.x FacebookOperationCanceledException (never raised here: the
 * stand-in sign-in always succeeds).
 */
package com.facebook;

public class FacebookOperationCanceledException extends RuntimeException {
}
