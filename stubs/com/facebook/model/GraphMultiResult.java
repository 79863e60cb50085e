/* Stand-in for the Facebook SDK's GraphMultiResult, which cannot be had here: a Graph answer with a data list. */
package com.facebook.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphMultiResult extends GraphObject {

	public GraphMultiResult(JSONObject json) {
		super(json);
	}

	public GraphObjectList<GraphObject> getData() {
		GraphObjectList<GraphObject> data = new GraphObjectList<GraphObject>();
		JSONArray array = json.optJSONArray("data");
		for (int i = 0; array != null && i < array.length(); i++) {
			data.add(new GraphObject(array.optJSONObject(i)));
		}
		return data;
	}
}
