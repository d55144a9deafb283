/*
 * Stand-in for the Facebook SDK 3.x Request: a Graph request answered locally, no network. A POST
 * answers a GraphObject with a new "id"; a GET answers an empty list ({"data": []}).
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Request {

	private static final AtomicInteger sLastId = new AtomicInteger();

	private final HttpMethod mHttpMethod;
	private final Callback mCallback;

	public interface Callback {
		void onCompleted(Response response);
	}

	/**
	 * La session, le chemin et les paramètres ne changent pas la réponse de ce stand-in.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		mHttpMethod = httpMethod;
		mCallback = callback;
	}

	static List<Response> respond(Request... requests) {
		List<Response> responses = new ArrayList<Response>(requests.length);
		for (Request request : requests) {
			responses.add(request.respond());
		}
		return responses;
	}

	static void complete(Request[] requests, List<Response> responses) {
		for (int i = 0; i < requests.length; i++) {
			if (requests[i].mCallback != null) {
				requests[i].mCallback.onCompleted(responses.get(i));
			}
		}
	}

	private Response respond() {
		JSONObject json = new JSONObject();
		try {
			if (mHttpMethod == HttpMethod.POST) {
				// Ids come from one counter shared by all requests in the process, so they run 1,
				// 2, 3 and so on, where the SDK returns the id the Graph API assigned.
				json.put("id", String.valueOf(sLastId.incrementAndGet()));
			} else {
				json.put("data", new JSONArray());
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return new Response(GraphObject.Factory.create(json, GraphObject.class), null);
	}
}
