/*
 * Enumerates the Facebook permissions the publisher requests. Each constant carries the exact
 * string sent to the Facebook API, which getValue returns.
 */
package com.orange.d4m.socialnetwork.facebook;

/**
 * Facebook permissions asked by FaceBookPlublisher_3_5.
 */
public enum Permissions {
	/** read permission: public profile */
	PUBLIC_PROFILE("public_profile"),
	/** publish permission: posting to the user's timeline */
	PUBLISH_ACTION("publish_actions");

	private final String mValue;

	private Permissions(String value) {
		mValue = value;
	}

	/**
	 * @return the permission name as Facebook knows it
	 */
	public String getValue() {
		return mValue;
	}
}
