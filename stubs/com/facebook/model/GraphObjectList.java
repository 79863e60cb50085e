/* Stand-in for the Facebook SDK's GraphObjectList, which cannot be had here: a list of Graph objects. */
package com.facebook.model;

import org.json.JSONObject;

import java.util.ArrayList;

public class GraphObjectList<T> extends ArrayList<T> {

	public <U extends GraphObject> GraphObjectList<U> castToListOf(Class<U> graphObjectClass) {
		GraphObjectList<U> list = new GraphObjectList<U>();
		try {
			for (T item : this) {
				list.add(graphObjectClass.getConstructor(JSONObject.class).newInstance(((GraphObject) item).json));
			}
		} catch (ReflectiveOperationException e) {
			throw new ClassCastException(e.toString());
		}
		return list;
	}
}
