package com.telrolia.sdk.server;

import org.json.JSONObject;

/**
 * One area type (a tab of the area list): id (sent as listType) and name (the tab label).
 */
public class TypeModel {
	public String id;
	public String name;

	/** Returns null only for a null entity. */
	public static TypeModel setTypeModel(JSONObject entity) {
		if (entity == null) {
			return null;
		}
		TypeModel m = new TypeModel();
		m.id = entity.optString("id", null);
		m.name = entity.optString("name", null);
		return m;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
