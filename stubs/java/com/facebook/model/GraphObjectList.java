/*
 * Stand-in for the Facebook SDK 3.x GraphObjectList: a list of graph objects that can be read as
 * another graph type.
 */
package com.facebook.model;

import java.util.List;

public interface GraphObjectList<T> extends List<T> {

	<U extends GraphObject> GraphObjectList<U> castToListOf(Class<U> graphObjectClass);
}
