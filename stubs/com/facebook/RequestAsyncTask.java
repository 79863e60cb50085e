/*
 * Stand-in for the Facebook SDK's RequestAsyncTask, which cannot be had here: it sends each call
 * of a batch in the background and tells each call's callback its response.
 */
package com.facebook;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class RequestAsyncTask extends AsyncTask<Void, Void, List<Response>> {

	private final List<Request> requests;

	RequestAsyncTask(List<Request> requests) {
		this.requests = new ArrayList<Request>(requests);
	}

	@Override
	protected List<Response> doInBackground(Void... params) {
		List<Response> responses = new ArrayList<Response>();
		for (Request request : requests) {
			responses.add(Request.executeAndWait(request));
		}
		return responses;
	}

	@Override
	protected void onPostExecute(List<Response> responses) {
		for (int i = 0; i < responses.size(); i++) {
			if (requests.get(i).callback != null) {
				requests.get(i).callback.onCompleted(responses.get(i));
			}
		}
	}
}
