/*
 * Keeps a message's mentions both as MentionInfo objects and as one encoded string of id@name
 * pairs, each followed by &, and can build either form from the other. A copy of the list can then
 * be used up by name lookups.
 */
package com.quaviro.starapp.entity;

import com.quaviro.tools.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 功能简述： @我 list生成
 */
public class MentionsList implements Serializable {

	private static final long serialVersionUID = 1L;
	private String mentionsInfo;
	private ArrayList<MentionInfo> mentionList = new ArrayList<MentionInfo>();
	private ArrayList<MentionInfo> copyList;

	public MentionsList(String mentionsInfo) {
		this.mentionsInfo = mentionsInfo;
		if (!Utils.isEmpty(mentionsInfo)) {
			// "12@Ann&34@Bo&" yields two entries; segments without @ are skipped, and a
			// non-numeric id makes parseLong throw out of the constructor.
			String[] sec = mentionsInfo.split("&");
			for (int i = 0; i < sec.length; i++) {
				if (!Utils.isEmpty(sec[i])) {
					String[] tmp = sec[i].split("@");
					if (tmp.length > 1) {
						long id = Long.parseLong(tmp[0]);
						String name = tmp[1];
						mentionList.add(new MentionInfo(id, name));
					}

				}
			}
		}
	}

	public MentionsList(JSONArray array) {
		if (null != array) {

			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				if (null != obj && obj.has("uid")) {
					MentionInfo inof = new MentionInfo(obj);
					mentionList.add(inof);
					sb.append(inof.getAtId());
					sb.append("@");
					sb.append(inof.getAtName());
					sb.append("&");
				}
			}
			// A null array leaves mentionsInfo null, so isValid returns false.
			mentionsInfo = sb.toString();
		}
	}

	public String getMentionsInfo() {
		return mentionsInfo;
	}

	public ArrayList<MentionInfo> getMentionList() {
		return mentionList;
	}

	public boolean isValid() {
		if (Utils.isEmpty(mentionsInfo) || mentionList.size() == 0) {
			return false;
		}

		return true;
	}

	/**
	 * 复制原list
	 */
	public void copyList() {
		if (mentionList != null && mentionList.size() > 0) {
			copyList = new ArrayList<MentionInfo>(mentionList);
		}
	}

	/**
	 * 通过名字获得uid，并从复制的list中移除该项
	 */
	public long getUidFromName(String name) {
		// Returns 0 when the name is absent or copyList was never made. Breaking right after
		// remove avoids a ConcurrentModificationException, and the removal makes repeated names
		// yield successive ids.
		long uid = 0;
		if (copyList != null) {
			for (MentionInfo node : copyList) {
				if (node.getAtName().equals(name)) {
					copyList.remove(node);
					uid = node.getAtId();
					break;
				}
			}
		}
		return uid;
	}

	@Override
	public String toString() {
		return "mentionsInfo:" + mentionsInfo;
	}
}
