/*
 * Stand-in for the Facebook SDK 3.x SessionLoginBehavior (no login dialog here, so it changes nothing).
 */
package com.facebook;

/**
 * Only SSO_WITH_FALLBACK exists in this stub; the SDK also has SSO_ONLY and SUPPRESS_SSO.
 */
public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK
}
