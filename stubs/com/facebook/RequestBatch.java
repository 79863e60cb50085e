/* Stand-in for the Facebook SDK's RequestBatch, which cannot be had here: Graph calls sent together. */
package com.facebook;

import java.util.ArrayList;

public class RequestBatch extends ArrayList<Request> {

	public RequestAsyncTask executeAsync() {
		RequestAsyncTask task = new RequestAsyncTask(this);
		task.execute();
		return task;
	}
}
