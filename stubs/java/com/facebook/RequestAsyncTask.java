/*
 * Stand-in for the Facebook SDK 3.x RequestAsyncTask: answers its stand-in requests in the background
 * and calls their callbacks on the main thread.
 */
package com.facebook;

import android.os.AsyncTask;

import java.util.List;

public class RequestAsyncTask extends AsyncTask<Void, Void, List<Response>> {

	private final Request[] mRequests;

	public RequestAsyncTask(Request... requests) {
		mRequests = requests;
	}

	@Override
	protected List<Response> doInBackground(Void... params) {
		return Request.respond(mRequests);
	}

	@Override
	protected void onPostExecute(List<Response> responses) {
		Request.complete(mRequests, responses);
	}
}
