/*
 * Stand-in for the Facebook SDK 3.x Response: what a stand-in Request answers (see Request).
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

	private final GraphObject mGraphObject;
	private final FacebookRequestError mError;

	Response(GraphObject graphObject, FacebookRequestError error) {
		mGraphObject = graphObject;
		mError = error;
	}

	public GraphObject getGraphObject() {
		return mGraphObject;
	}

	public <T extends GraphObject> T getGraphObjectAs(Class<T> graphObjectClass) {
		if (mGraphObject == null) {
			return null;
		}
		return GraphObject.Factory.create(mGraphObject.getInnerJSONObject(), graphObjectClass);
	}

	public FacebookRequestError getError() {
		return mError;
	}

	@Override
	public String toString() {
		return "{Response: graphObject=" + (mGraphObject == null ? null : mGraphObject.getInnerJSONObject()) + ", error=" + mError + "}";
	}
}
