/*
 * Stand-in for the Facebook SDK's Response, which cannot be had here: the JSON a Graph call
 * answered, or the error it failed with.
 */
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {

	private final String body;
	private final String error;

	Response(String body, String error) {
		this.body = body;
		this.error = error == null ? null : "FacebookServiceErrorException: " + error;
	}

	public String getError() {
		return error;
	}

	public <T extends GraphObject> T getGraphObjectAs(Class<T> graphObjectClass) throws Exception {
		return graphObjectClass.getConstructor(JSONObject.class).newInstance(new JSONObject(body));
	}

	@Override
	public String toString() {
		return "{Response: graphObject: " + body + ", error: " + error + "}";
	}
}
