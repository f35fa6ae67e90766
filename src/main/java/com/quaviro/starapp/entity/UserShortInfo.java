/*
 * Serializable holder for a nickname, avatar and content string, set by the constructor. The
 * fields are also public, so callers can read or change them directly.
 */
package com.quaviro.starapp.entity;

import java.io.Serializable;

public class UserShortInfo implements Serializable {

	public String nick;
	public String avatar;
	public String content;

	public UserShortInfo(String nick, String avatar, String content) {
		this.nick = nick;
		this.avatar = avatar;
		this.content = content;
	}

	public String getNick() {
		return nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getContent() {
		return content;
	}
}
