/*
 * Parses a live-room listing from JSON into a list of LiveRoomItem objects, keeping the "stage"
 * string and the sum of the online counts of the rooms it reads.
 */
package com.quaviro.starapp.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveRoomData {
	private ArrayList<LiveRoomItem> roomItems;
	private long joinNum;
	private String statues;

	public String getStatues() {
		return statues;
	}

	public long getJoinNum() {
		return joinNum;
	}

	public ArrayList<LiveRoomItem> getRoomItems() {
		return roomItems;
	}

	public LiveRoomData fromJson(JSONObject obj) {
		if (null != obj) {

			// Reset before summing so a second call does not add onto the previous total; rooms
			// with counts 3 and 5 give 8.
			joinNum = 0;
			statues = obj.optString("stage");
			if (obj.has("rooms")) {
				roomItems = new ArrayList<LiveRoomItem>();
				JSONArray rooms = obj.optJSONArray("rooms");
				if (null != rooms) {
					for (int i = 0; i < rooms.length(); i++) {
						LiveRoomItem item = new LiveRoomItem().fromJson(rooms
								.optJSONObject(i));
						roomItems.add(item);
						joinNum += item.getJoinNum();
					}
				}
			}
		}
		return this;

	}
}
