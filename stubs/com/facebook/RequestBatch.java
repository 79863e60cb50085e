/* Stand-in for the Facebook SDK's RequestBatch, which cannot be had here: Graph calls sent together. */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class RequestBatch extends ArrayList<Request> {

	/** Sends each call in turn on the calling thread, tells its callback, and returns the responses. */
	public List<Response> executeAndWait() {
		List<Response> responses = new ArrayList<Response>();
		for (Request request : this) {
			Response response = Request.executeAndWait(request);
			if (request.callback != null) {
				request.callback.onCompleted(response);
			}
			responses.add(response);
		}
		return responses;
	}
}
