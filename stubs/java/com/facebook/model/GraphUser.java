/*
 * Stand-in for the Facebook SDK 3.x GraphUser: a user as the Graph API gives it.
 */
package com.facebook.model;

public interface GraphUser extends GraphObject {

	String getId();

	String getFirstName();

	String getLastName();
}
