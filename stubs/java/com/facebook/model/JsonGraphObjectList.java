/*
 * Part of the Facebook SDK 3.x stand-in (no counterpart in the SDK's API): the implementation of
 * GraphObjectList, an ArrayList of graph objects.
 */
package com.facebook.model;

import java.util.ArrayList;

class JsonGraphObjectList<T> extends ArrayList<T> implements GraphObjectList<T> {

	@Override
	public <U extends GraphObject> GraphObjectList<U> castToListOf(Class<U> graphObjectClass) {
		JsonGraphObjectList<U> list = new JsonGraphObjectList<U>();
		for (T item : this) {
			list.add(GraphObject.Factory.create(((GraphObject) item).getInnerJSONObject(), graphObjectClass));
		}
		return list;
	}
}
