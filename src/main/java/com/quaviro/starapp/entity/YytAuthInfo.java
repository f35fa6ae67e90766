/*
 * Mutable record of login state whose public fields start empty, zero or false until callers set
 * them. The USER_*_LOGIN constants name the login methods that logType can record.
 */
package com.quaviro.starapp.entity;

public class YytAuthInfo {

	/**用户的userid和token*/
	public String yytToken = "";
	public long yytUid = 0;
	
	/**是否登录*/
	public boolean isLogin = false;
	
	/**是否绑定了音悦台账号*/
	public boolean isBindYyt = false;
	
	/**登录方式*/
	public String logType = "";
	
	/**个人中心用户登录方式*/
	public static final String USER_YYT_LOGIN = "YYT";              //音悦台自己注册
	public static final String USER_TENCENT_LOGIN = "";         //腾讯
	public static final String USER_SINA_LOGIN = "SINA";                               //新浪
	public static final String USER_RENREN_LOGIN = "RENREN";                              //人人
	public static final String USER_QQ_LOGIN = "QQ";                               //QQ
}
