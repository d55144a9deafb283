/*
 * Stand-in for the Facebook SDK 3.x GraphMultiResult: a Graph API list result ("data" array).
 */
package com.facebook.model;

public interface GraphMultiResult extends GraphObject {

	GraphObjectList<GraphObject> getData();
}
