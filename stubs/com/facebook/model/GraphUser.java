/* Stand-in for the Facebook SDK's GraphUser, which cannot be had here: a user of the Graph. */
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return json.optString("id", null);
	}

	public String getName() {
		return json.optString("name", null);
	}

	public String getFirstName() {
		return json.optString("first_name", null);
	}

	public String getLastName() {
		return json.optString("last_name", null);
	}
}
