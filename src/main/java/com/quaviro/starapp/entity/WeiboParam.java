/*
 * Holds the app key, app secret, callback address and scope that an authorization flow needs. They
 * are set only by the constructor and read through getters; there are no setters.
 */
package com.quaviro.starapp.entity;

/**
 * 
 * @Description: 微博参数信息类
 * @File: WeiboParam.java
 */
public class WeiboParam {

	/**微博注册申请的appKey*/
	private String app_key = "";
	
	/**微博注册申请的app_secret*/
	private String app_secret = "";
	
	/**用户授权的回调地址*/
	private String app_url = "";
	
	/**用户授权的权限*/
	private String app_scope = "";
	
	/*构造函数*/
	public WeiboParam(String app_key, String app_secret, String app_url, String app_scope) {
		// Arguments are stored as given, so a null argument replaces the empty-string default and
		// its getter then returns null.
		this.app_key = app_key;
		this.app_secret = app_secret;
		this.app_url = app_url;
		this.app_scope = app_scope;
	}

	/**获取appKey*/
	public String getApp_key() {
		return app_key;
	}

	/**获取 app_secret*/
	public String getApp_secret() {
		return app_secret;
	}

	/**获取app_url*/
	public String getApp_url() {
		return app_url;
	}

	/**获取app_scope*/
	public String getApp_scope() {
		return app_scope;
	}
}
