/*
 * Plain holder for an access token and an integer bind result status, set and read through
 * accessors.
 */
package com.quaviro.starapp.entity;

public class MobileBindOkItem {
	String access_token;

	int bindResultStatus;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public int getBindResultStatus() {
		return bindResultStatus;
	}

	public void setBindResultStatus(int bindResultStatus) {
		this.bindResultStatus = bindResultStatus;
	}

}
