/*
 * Stand-in for the Facebook SDK 3.x GraphObject: a Graph API object backed by its JSON. Factory
 * gives any of the stand-in's graph types over a JSONObject.
 */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {

	JSONObject getInnerJSONObject();

	final class Factory {

		private Factory() {
		}

		public static <T extends GraphObject> T create(JSONObject json, Class<T> graphObjectClass) {
			// Only the types that JsonGraphObject implements can be made, and any other interface
			// throws ClassCastException, where the SDK builds a proxy for any GraphObject
			// interface.
			return graphObjectClass.cast(new JsonGraphObject(json));
		}
	}
}
