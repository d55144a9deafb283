/*
 * Part of the Facebook SDK 3.x stand-in (no counterpart in the SDK's API): the one implementation of
 * the stand-in graph types, reading each property from the JSONObject it wraps.
 */
package com.facebook.model;

import org.json.JSONArray;
import org.json.JSONObject;

class JsonGraphObject implements GraphUser, GraphMultiResult {

	private final JSONObject mJson;

	JsonGraphObject(JSONObject json) {
		mJson = json;
	}

	@Override
	public JSONObject getInnerJSONObject() {
		return mJson;
	}

	@Override
	public String getId() {
		return mJson.optString("id", null);
	}

	@Override
	public String getFirstName() {
		return mJson.optString("first_name", null);
	}

	@Override
	public String getLastName() {
		return mJson.optString("last_name", null);
	}

	@Override
	public GraphObjectList<GraphObject> getData() {
		JSONArray array = mJson.optJSONArray("data");
		if (array == null) {
			return null;
		}
		// This list is a copy, so changes to it do not reach the JSON, unlike the SDK's list,
		// which is backed by the array.
		JsonGraphObjectList<GraphObject> list = new JsonGraphObjectList<GraphObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(new JsonGraphObject(array.optJSONObject(i)));
		}
		return list;
	}

	@Override
	public String toString() {
		return mJson.toString();
	}
}
