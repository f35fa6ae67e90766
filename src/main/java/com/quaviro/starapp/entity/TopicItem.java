/*
 * Topic read from a JSON object.
 */
package com.quaviro.starapp.entity;

import org.json.JSONObject;

/**
 * 话题：名称、动态数和参与人数。id 相同的话题相等。
 */
public class TopicItem {
	private long id;
	private String name;
	private int statusCount;
	private int userCount;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getStatusCount() {
		return statusCount;
	}

	public int getUserCount() {
		return userCount;
	}

	/**
	 * 没有 id 时返回 null。
	 */
	public TopicItem fromJson(JSONObject obj) {
		// Without an id it returns null and leaves this object untouched, so a caller must check
		// the result, not the instance.
		if (obj == null || !obj.has("id")) {
			return null;
		}
		id = obj.optLong("id");
		name = obj.optString("name");
		statusCount = obj.optInt("statusCount");
		userCount = obj.optInt("userCount");
		return this;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TopicItem && ((TopicItem) o).id == id;
	}

	@Override
	public int hashCode() {
		// Folds the high 32 bits into the low ones, as Long.hashCode does. Example: id 4294967297
		// gives 4294967296, which casts to 0.
		return (int) (id ^ (id >>> 32));
	}
}
