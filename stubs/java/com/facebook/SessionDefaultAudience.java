/*
 * Stand-in for the Facebook SDK 3.x SessionDefaultAudience (nothing is posted anywhere, so it changes
 * nothing).
 */
package com.facebook;

/**
 * Only FRIENDS exists in this stub; the SDK also has NONE, ONLY_ME and EVERYONE.
 */
public enum SessionDefaultAudience {
	FRIENDS
}
