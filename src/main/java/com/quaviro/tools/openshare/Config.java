/*
 * Static holder for share platform credentials and two picture urls that the share code reads. The
 * picture fields start empty and hold nothing until they are assigned from the server
 * configuration. AD_PIC_URL has a setter, while WX_SHARE_URL has none here and is a public field.
 */
package com.quaviro.tools.openshare;

import com.quaviro.starapp.entity.WeiboParam;
import com.quaviro.tools.utils.Utils;

/**
 * App keys of the share platforms (placeholders) and the share pictures the server hands out.
 */
public class Config {

	/**
	 * Not final, so it can be replaced at run time, unlike the Renren and WeChat constants.
	 */
	public static WeiboParam mWeiboParam = new WeiboParam("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET",
			"http://www.musicsite.example", "all");

	public static final String RENREN_APP_ID = "YOUR_RENREN_APP_ID";
	public static final String RENREN_APP_KEY = "YOUR_RENREN_APP_KEY";
	public static final String RENREN_APP_SECRET = "YOUR_RENREN_APP_SECRET";

	public static final String WEIXIN_APP_ID = "YOUR_WECHAT_APP_ID";

	/** 分享时没有图片用的默认图, 由服务器配置(TYPE 170 的 weibo_share) */
	public static String AD_PIC_URL = "";

	/** 微信分享的默认缩略图(TYPE 170 的 default) */
	public static String WX_SHARE_URL = "";

	public static void setAD_PIC_URL(String url) {
		AD_PIC_URL = url;
	}

	/** 微博字数: 汉字算 1, 英文字符算 0.5; null 为 0 */
	public static float getStringLength(String text) {
		// Delegates to Utils.getTextNum, which holds the counting rule.
		return Utils.getTextNum(text);
	}
}
