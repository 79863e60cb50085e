/* Stand-in for the Facebook SDK's GraphObject, which cannot be had here: a JSON object of the Graph. */
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {

	final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public Object getProperty(String propertyName) {
		return json.opt(propertyName);
	}
}
