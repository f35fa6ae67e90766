/*
 * Describes one outgoing HTTP request: each instance pairs an integer request code with an
 * authorization string, a full URL, a POST flag and the caller's RequestParams. The constructor
 * does all the work: it copies the OAuth header picked by the auth type, sends codes below 1000 to
 * generateUrl and codes from 1000 up to generateLiveUrl, and sets isPost from a fixed list of
 * codes. generateUrl chooses a host from static fields and the IS_ORDER and StarAppMain.IS_TEST
 * flags, then appends a path fragment and usually URL_SUFFIX. These statics are read only at
 * construction, so they must be set before an instance is built.
 */
package com.quaviro.starapp.httputils;

import com.loopj.android.http.RequestParams;
import com.quaviro.starapp.StarAppMain;

/**
 * Instances are plain holders with public fields, and nothing is recomputed after construction:
 * changing a field such as mUrlType later leaves mUrl, mAuthValue and isPost as they were. Request
 * codes are int constants used together as switch labels below, so every code must stay distinct
 * or the class will not compile.
 */
public class HttpUtils {

	/**
	 * Only these two values select a header in generateAuth; any other auth type gives an empty
	 * authorization string.
	 */
	public static final int BASIC_AUTH_TYPE = 1;
	public static final int BEARRR_AUTH_TYPE = 2;
	/**
	 * Upload host used by generateUrl for the picture, cropped picture and audio upload codes
	 * while IS_ORDER is false; when IS_ORDER is true, URL_HOST_UPLOAD_ORDER is used instead.
	 */
	private static final String URL_HOST_UPLOAD = "http://upload.sapi.musicsite.example/";
	/**
	 * Host for REQUEST_PAY_TRADE_ALIPAY, used whatever IS_ORDER and StarAppMain.IS_TEST say, and
	 * also the base of CABINET_PAY_WAP_URL.
	 */
	private static final String URL_HOST_ALIPAY = "http://pay.mobile.musicsite.example/";
	/**
	 * Default host for every ordinary code, chosen when IS_ORDER and StarAppMain.IS_TEST are both
	 * false. Every host here ends with a slash because the path fragments are appended directly
	 * without one.
	 */
	public static final String URL_HOST = "http://sapi.musicsite.example/";
	/**
	 * Chosen only when IS_ORDER is false and StarAppMain.IS_TEST is true; the upload, payment
	 * trade and recharge codes never use it.
	 */
	public static String URL_HOST_TEST = "http://203.0.113.10:8089/";
	/**
	 * Replaces URL_HOST for ordinary codes whenever IS_ORDER is true, even if StarAppMain.IS_TEST
	 * is also true, because IS_ORDER is checked first.
	 */
	public static String URL_ORDER_HOST = "http://sapi.musicsite.example/";
	/**
	 * Host for the five meal-ticket and payment-record codes while IS_ORDER is false; the paths
	 * built on it get no URL_SUFFIX.
	 */
	public static String URL_HOST_RECHARGE = "http://pay.musicsite.example/mobile/";
	/**
	 * Replaces URL_HOST_RECHARGE for the same five codes when IS_ORDER is true.
	 */
	public static String URL_RECHARGE_ORDER = "http://203.0.113.20/proxy/pay.musicsite.example/mobile/";
	public static String URL_HOST_UPLOAD_ORDER = "http://upload.sapi.musicsite.example/";
	public static String CUBE_HOST = "cube/index";
	/**
	 * Read on every generateUrl call. The result is stored in mUrl at construction, so flipping
	 * this flag affects only instances built afterwards.
	 */
	public static boolean IS_ORDER = false;

	/**
	 * Evaluated once when the class is initialized, by concatenating the final URL_HOST_ALIPAY
	 * with the servlet path.
	 */
	public static String CABINET_PAY_WAP_URL = URL_HOST_ALIPAY + "servlet/WapTrade";
	/**
	 * Returned unchanged by generateUrl for REQUEST_MV_STATISTICS, so the host flags and
	 * URL_SUFFIX have no effect on it.
	 */
	public static String URL_MV_STATISTICS = "http://client.stats.musicsite.example/newvv";

	public static final String BETA_HOST = "http://beta.musicsite.example:8089/";
	/**
	 * Copied into mAuthValue by generateAuth when an instance is constructed. Both headers start
	 * empty, so requests built before they are assigned carry an empty authorization value, and
	 * reassigning them later does not update existing instances.
	 */
	public static String OAUTH_BASIC_HEADER = "";
	public static String OAUTH_BEARER_HEADER = "";
	/**
	 * Appended by generateUrl to every path except the six codes excluded in its second switch and
	 * REQUEST_MV_STATISTICS, which returns before reaching it. The field is non-final, so a change
	 * here alters only URLs built afterwards.
	 */
	public static String URL_SUFFIX = ".json";
	/**
	 * Path fragments from here on have no leading slash and are appended right after a host by
	 * generateUrl. One fragment can serve several request codes.
	 */
	public static final String URL_APNS_BIND = "apns/bind";
	public static final String URL_APNS_SERVER = "apns/apn_server";
	public static final String URL_UINKEY = "product/getUnikey";
	public static final String URL_YYT_LOGIN = "account/login";
	public static final String URL_YYT_BIND = "account/bind_email";
	public static final String URL_YYT_LOGIN_OUT = "account/logout";
	public static final String URL_YYT_REGISTER = "account/register";
	public static final String URL_CHECK_EMAIL = "account/verify_email";
	public static final String URL_LOGIN_OPEN = "account/login_by_open";
	public static final String URL_ACCESS_TOKEN = "account/get_token_info";
	public static final String URL_ACOUNT_BIND = "open/bind";
	public static final String URL_ACOUNT_UNBIND = "open/unbind";
	public static final String URL_RAYPAY_CALLBK = "mobile-pay-callbk";
	public static final String URL_NOTIFY_URL = "notify-callbk";
	/**
	 * Common fragments resolve on the ordinary host; REQUEST_FEED_BACK is flagged POST by the
	 * constructor while REQUEST_CHECK_UPDATE is not.
	 */
	public static final String URL_CHECK_UPDATE = "common/app_version";
	public static final String URL_FEED_BACK = "common/feedback";
	public static final String URL_UPLOAD_PIC = "upload/image";
	public static final String URL_UPLOAD_PIC_CROP = "upload/imageWithCut";
	public static final String URL_UPLOAD_AUDIO = "upload/audio";
	public static final String URL_COMMON_RESOURCES = "common/resources";
	/**
	 * Path for REQUEST_WEIBO_SHARE_PIC, whose code is 170 even though that code is declared near
	 * the start of the request codes.
	 */
	public static final String URL_WEIBO_SHARE_PIC = "star/common/resource";

	/**
	 * Timeline fragments: each backs a base, _MORE and _UPDATE request code that all resolve to
	 * the same URL.
	 */
	public static final String URL_VERIFY_LIST = "star/user/verified";
	public static final String URL_STREAM_ARTIST = "star/statuses/timeline/artist";
	public static final String URL_STREAM_VERIFY = "star/statuses/timeline/verified";
	public static final String URL_STREAM_FIRENDS = "star/statuses/timeline/friends";
	public static final String URL_STREAM_MINE = "star/statuses/timeline/user";
	public static final String URL_TOPIC_STATUS = "star/statuses/timeline/topic";
	public static final String URL_USER_SHOW = "star/user/show";
	public static final String URL_USER_UPDATE = "star/user/update";

	public static final String URL_DAILY = "announce/show";
	public static final String URL_DAILY_LIST = "announce/list";

	/**
	 * Follow and unfollow map to their own fragments, and both of their request codes are in the
	 * constructor's POST list.
	 */
	public static final String URL_ADD_FOLLOW = "star/friendships/create";
	public static final String URL_UNDO_FOLLOW = "star/friendships/delete";
	public static final String URL_SEE_FANS = "star/friendships/followers";
	public static final String URL_SEE_STARS = "star/friendships/friends";
	public static final String URL_CONTACT = "star/friendships/contacts";

	/**
	 * REQUEST_MESSAGE_READ maps to URL_MESSAGE_SHOW and REQUEST_MESSAGE_COMMENT_SEND to
	 * URL_MESSAGE_COMMENT_POST, so request code names do not always match fragment names.
	 */
	public static final String URL_MESSAGE_PUBLIC = "star/statuses/timeline/public";
	public static final String URL_MESSAGE_LIKE = "star/statuses/like";
	public static final String URL_MESSAGE_UNLIKE = "star/statuses/unlike";
	public static final String URL_MESSAGE_POST = "star/statuses/post";
	public static final String URL_MESSAGE_REPOST = "star/statuses/repost";
	public static final String URL_MESSAGE_SHOW = "star/statuses/show";
	public static final String URL_STATUSES_REPORT = "star/statuses/complain";
	public static final String URL_MESSAGE_DELETE = "star/statuses/delete";
	public static final String URL_MESSAGE_TOP = "star/statuses/top";
	public static final String URL_MESSAGE_UNTOP = "star/statuses/untop";
	public static final String URL_MESSAGE_COMMENT_POST = "star/comments/post";
	public static final String URL_MESSAGE_COMMENT = "star/comments/show";
	public static final String URL_MESSAGE_COMMENT_DELETE = "star/comments/delete";

	public static final String URL_UNREAD_COUNT = "star/remind/unread_count";
	public static final String URL_ALARMCLOCK_RECORD = "audio/record/list";

	/**
	 * The three chat list codes all use URL_CHAT_CONVERSATIONS, while URL_CHAT_CONTACTS serves the
	 * separate contact codes 127 to 129.
	 */
	public static final String URL_CHAT_CONVERSATIONS = "star/message/conversations";
	public static final String URL_CHAT_CONTACTS = "star/message/contacts";
	public static final String URL_CHAT_POST = "star/message/post";
	public static final String URL_CHAT_DEL = "star/message/delete";
	public static final String URL_CHAT_CLEAR = "star/message/clear";

	/**
	 * Product and order fragments resolve against the ordinary host chosen by IS_ORDER and
	 * StarAppMain.IS_TEST, and they end with URL_SUFFIX.
	 */
	public static final String URL_PAY_SALE_LIST = "product/list";
	public static final String URL_PAY_ORDER_CREATE = "product/order/create";
	public static final String URL_PAY_ORDER_VIEW = "product/order/view";
	/**
	 * Appended to URL_HOST_ALIPAY rather than the ordinary host; this is one of the six paths that
	 * generateUrl leaves without URL_SUFFIX.
	 */
	public static final String URL_PAY_TRADE_ALIPAY = "servlet/RSATrade";
	public static final String URL_GET_MEMBER_INFO = "star/user/address/get";
	public static final String URL_SET_MEMBER_INFO = "star/user/address/set";

	public static final String URL_VIP_INFO = "vip/exclusive";
	public static final String URL_GET_AUTHCODE = "product/send_code";

	/**
	 * The trace comment list and its _MORE variant share URL_TRACE_COMMENT, and the list, update
	 * and more codes share URL_TRACE_LIST.
	 */
	public static final String URL_TRACE_COMMENT_POST = "star/trace/comment/post";
	public static final String URL_TRACE_COMMENT = "star/trace/comment/show";
	public static final String URL_TRACE_COMMENT_DELETE = "star/trace/comment/delete";
	public static final String URL_TRACE_SHOW = "star/trace/show";
	public static final String URL_TRACE_LIST = "star/trace/list";
	public static final String URL_TRACE_LIKE = "star/trace/like";
	public static final String URL_TRACE_JOIN = "star/trace/join";
	public static final String URL_TRACE_UNLIKE = "star/trace/unlike";
	public static final String URL_TRACE_UNJOIN = "star/trace/unjoin";

	/**
	 * The star list and show codes (95, 96) use the two members fragments, and
	 * REQUEST_FANCLUB_LIST (135) uses URL_FANCLUB_LIST.
	 */
	public static final String URL_STAR_LIST = "star/members/list";
	public static final String URL_STAR_SHOW = "star/members/show";
	public static final String URL_FANCLUB_LIST = "star/fanclub/list";

	public static final String URL_STAR_IMAGE_PACKAGE_SHOW = "star/image/package";
	public static final String URL_STAR_IMAGE_PACKAGE = "star/image/packages";
	public static final String URL_STAR_IMAGE_LIST = "star/image/images";
	public static final String URL_STAR_IMAGE_SHOW = "star/image/show";
	public static final String URL_STAR_IMAGE_CM_LIST = "star/image/comment/show";
	public static final String URL_STAR_IMAGE_CM_POST = "star/image/comment/post";
	public static final String URL_STAR_IMAGE_CM_DELETE = "star/image/comment/delete";

	/**
	 * News fragments follow the same list, show and comment pattern as the image fragments above.
	 */
	public static final String URL_STAR_NEWS_LIST = "star/news/list";
	public static final String URL_STAR_NEWS_SHOW = "star/news/show";
	public static final String URL_STAR_NEWS_CM_LIST = "star/news/comment/show";
	public static final String URL_STAR_NEWS_CM_POST = "star/news/comment/post";
	public static final String URL_STAR_NEWS_CM_DELETE = "star/news/comment/delete";

	/**
	 * The four rank codes, including REQUEST_RANK_LIST_FIRST, all resolve to this one fragment.
	 */
	public static final String URL_RANK_LIST = "star/user/top";

	/**
	 * The three box list codes share URL_BOX_LIST, while delete and group send have their own
	 * fragments.
	 */
	public static final String URL_BOX_LIST = "star/box/me";
	public static final String URL_BOX_DELETE = "star/box/delete";
	public static final String URL_BOX_GROUP_SEND = "star/box/group_send";

	public static final String URL_RADIO = "radio/playlist";

	/**
	 * Both the share statistics code and the credit add code are in the constructor's POST list.
	 */
	public static final String URL_SHARE_STATISTICS = "share/statistics";

	public static final String URL_USER_CREDIT_ADD = "star/user/credit/add";
	public static final String URL_USER_SIGNIN = "star/user/sign_in";
	public static final String URL_GET_TIME = "common/time";

	/**
	 * URL_SEARCH backs REQUEST_SEARCH_LIST and its _MORE code, and URL_SEARCH_WEIBO backs the two
	 * WEIBO search codes.
	 */
	public static final String URL_SEARCH = "star/user/search";
	public static final String URL_SEARCH_WEIBO = "star/user/open";

	/**
	 * Of the shake fragments, the picture list and user list codes each have a _MORE variant that
	 * shares the same fragment.
	 */
	public static final String URL_YIY_SHAKE_CP = "star/shake/cp";
	public static final String URL_YIY_SHAKE_PIC = "star/shake/sticker";
	public static final String URL_YIY_SHAKE_USER = "star/shake/user";
	public static final String URL_YIY_SHAKE_PIC_LIST = "star/shake/my_sticker";
	public static final String URL_YIY_SHAKE_USER_LIST = "star/shake/my_user";

	public static final String URL_PRODUCT_STATUS = "product/status";
	public static final String URL_MOBILE = "product/getMobile";

	/**
	 * These two back the hot list codes and REQUEST_TOPIC_INFO; URL_TOPIC_STATUS, declared with
	 * the timelines, backs the topic status list codes.
	 */
	public static final String URL_TOPIC_HOT = "star/topic/hot";
	public static final String URL_TOPIC_INFO = "star/topic/get";

	public static final String URL_SUGGESTIONS_LIST = "star/suggestions/wall";
	public static final String URL_DELETE_COMMENT = "star/comments/get";
	/**
	 * Phone binding fragments; all four of their request codes are in the constructor's POST list.
	 */
	public static final String URL_MOBILE_BIND = "account/check_phone";
	public static final String URL_MOBILE_BINDOK = "account/bind_phone";
	public static final String URL_MOBILE_UNBIND = "account/un_bind_phone";
	public static final String URL_MOBILE_CHANGE_BINDOK = "account/change_bind_phone";
	/**
	 * These four fragments are appended to URL_HOST_RECHARGE or URL_RECHARGE_ORDER and never get
	 * URL_SUFFIX. For example, REQUEST_MEALTICKET_PRICE with IS_ORDER false gives
	 * URL_HOST_RECHARGE followed by fanpiao-price.
	 */
	public static final String URL_MEALTICKET_INFO = "fanpiao-info";
	public static final String URL_BUY_TICKET = "buy";
	public static final String URL_PAYMENT_RECORDS = "wallet-details";
	public static final String URL_MEALTICKET_PRICE = "fanpiao-price";
	public static final String URL_ORDER_WEBVIEW = "product/subscribe_view";

	// beta增加前缀
	public static final String BEAT_READ_HOST = "reader";

	// ===========================================直播===========================================
	/** 正式地址 */
	public static final String URL_LIVE_HOST = "http://live.musicsite.example/";
	/** 测试地址 */
	public static final String URL_LIVE_HOST_BETA = "http://beta.musicsite.example:8086/";

	/**
	 * Live fragments are appended to URL_LIVE_HOST by generateLiveUrl, with no suffix and no host
	 * switching.
	 */
	public static final String URL_LIVE_LIST = "mobile/live-list";
	public static final String URL_LIVE_ROOM_LIST = "mobile/room-list";
	public static final String URL_LIVE_ITEM_INFO = "mobile/live-info";
	public static final String URL_LIVE_CHAT_POST = "mobile/chat";
	public static final String URL_LIVE_CHAT_LOG = "mobile/login-log";

	// 直播
	/** 获取直播节目列表 */
	public static final int REQUEST_LIVE_LIST = 1000;
	/** 获取房间列表 */
	public static final int REQUEST_LIVE_ROOM_LIST = 1001;
	/** 获取直播节目信息 */
	public static final int REQUEST_LIVE_ITEM_INFO = 1002;
	/** 获取某个直播节目的消息列表 */
	public static final int REQUEST_LIVE_CHAT_LIST = 1003;
	/** 直播聊天发送 */
	public static final int REQUEST_LIVE_CHAT_POST = 1004;
	/** 登录记录 */
	public static final int REQUEST_LIVE_CHAT_LOG_S = 1005;
	/** 登录记录，退出时的e */
	public static final int REQUEST_LIVE_CHAT_LOG_E = 1006;

	/** 请求推送状态开关 */
	public static final int REQUEST_APNS_BIND = 1;
	/** 请求推送状态开关(删除) */
	public static final int REQUEST_APNS_BIND_XMPP = 2;
	/** 请求推送服务器地址 */
	public static final int REQUEST_APNS_SERVER = 3;
	/** 检查更新 */
	public static final int REQUEST_CHECK_UPDATE = 4;
	/** 提交反馈信息 */
	public static final int REQUEST_FEED_BACK = 5;
	/** 通用资源URL */
	public static final int REQUEST_COMMON_RESOURCES = 6;
	/** 通用资源URL */
	public static final int REQUEST_WEIBO_SHARE_PIC = 170;
	/** 微博token */
	public static final int REQUEST_WEIBO_TOKEN = 7;
	/** 微博绑定验证通过 */
	public static final int REQUEST_CHECK_WEIBO_TOKEN = 8;
	/** 邮箱验证 */
	public static final int REQUEST_CHECK_EMAIL = 9;

	/** 注册 邮箱直接登录*/
	public static final int REQUEST_YYT_LOGIN = 10;
	/** 绑定的邮箱申请新密码发送 */
	public static final int REQUEST_YYT_BIND = 11;
	/** 安全退出 */
	public static final int REQUEST_YYT_LOGIN_OUT = 12;
	/** 邮箱直接注册 */
	public static final int REQUEST_YYT_REGISTER = 13;
	/** 获取access_token by 微博/人人 */
	public static final int REQUEST_LOGIN_OPEN = 14;
	/** 判断登录是否失效 */
	public static final int REQUEST_CHECK_LOGIN = 15;
	/** 第三方账号绑定 */
	public static final int REQUEST_ACOUNT_BIND = 16;
	/** 第三方账号解除绑定 */
	public static final int REQUEST_ACOUNT_UNBIND = 17;
	/** 电台相关 */
	public static final int REQUEST_RADIO_FINISH = 18;
	public static final int REQUEST_RADIO_LIKE = 19;
	public static final int REQUEST_RADIO_HATE = 20;
	/** 间谍工具 */
	public static final int REQUEST_PUBLIC_STREAM = 21;
	/**
	 * Codes like these follow a base, _MORE, _UPDATE pattern. generateUrl maps all three to one
	 * fragment, so only mUrlType tells them apart.
	 */
	public static final int REQUEST_PUBLIC_STREAM_MORE = 22;
	public static final int REQUEST_PUBLIC_STREAM_UPDATE = 23;
	public static final int REQUEST_STAR_STREAM = 24;
	public static final int REQUEST_STAR_STREAM_MORE = 25;
	public static final int REQUEST_STAR_STREAM_UPDATE = 26;
	public static final int REQUEST_VERIFY_STREAM = 27;
	public static final int REQUEST_VERIFY_STREAM_MORE = 28;
	public static final int REQUEST_VERIFY_STREAM_UPDATE = 29;
	public static final int REQUEST_VERIFY_USER_LIST = 30;
	/** 用户帐号 */
	public static final int REQUEST_USER_ACCOUNT = 31;
	/**
	 * REQUEST_USER_ACCOUNT_UPDATE shares URL_USER_SHOW with REQUEST_USER_ACCOUNT, whereas
	 * REQUEST_UPDATE_ACCOUNT resolves to URL_USER_UPDATE.
	 */
	public static final int REQUEST_USER_ACCOUNT_UPDATE = 32;
	public static final int REQUEST_UPDATE_ACCOUNT = 33;
	/** 消息相关 */
	public static final int REQUEST_MESSAGE_LIKE = 34;
	public static final int REQUEST_MESSAGE_UNLIKE = 35;
	public static final int REQUEST_MESSAGE_POST = 36;
	public static final int REQUEST_MESSAGE_REPOST = 37;
	public static final int REQUEST_MESSAGE_DELETE = 38;
	public static final int REQUEST_MESSAGE_TOP = 39;
	public static final int REQUEST_MESSAGE_UNTOP = 40;
	/** 电台播放列表 */
	public static final int REQUEST_RADIO = 41;
	/** 图片上传 */
	public static final int REQUEST_UPLOAD_PIC = 42;
	/**
	 * The cropped upload goes to the upload host like REQUEST_UPLOAD_PIC, but with
	 * URL_UPLOAD_PIC_CROP as its path.
	 */
	public static final int REQUEST_UPLOAD_PIC_CROP = 43;
	/** 音频上传 */
	public static final int REQUEST_UPLOAD_AUDIO = 44;
	public static final int REQUEST_DOWNLOAD_AUDIO = 45;
	/** 消息相关 */
	public static final int REQUEST_MESSAGE_READ = 46;
	public static final int REQUEST_MESSAGE_COMMENT = 47;
	public static final int REQUEST_MESSAGE_COMMENT_MORE = 48;
	public static final int REQUEST_MESSAGE_COMMENT_SEND = 49;
	public static final int REQUEST_MESSAGE_COMMENT_DELETE = 50;
	/** 微日报相关 */
	public static final int REQUEST_DAILY = 51;
	public static final int REQUEST_DAILY_LIST = 52;
	/** 最新发布 我的发布流 */
	public static final int REQUEST_STREAM_MINE = 53;
	public static final int REQUEST_STREAM_MINE_MORE = 54;
	public static final int REQUEST_STREAM_MINE_UPDATE = 55;
	/** 发布流 关注用户发布内容 */
	public static final int REQUEST_STREAM_FIRENDS = 56;
	public static final int REQUEST_STREAM_FIRENDS_MORE = 57;
	public static final int REQUEST_STREAM_FIRENDS_UPDATE = 58;
	/** 新增关注 */
	public static final int REQUEST_ADD_FOLLOW = 59;
	/** 取消关注 */
	public static final int REQUEST_UNDO_FOLLOW = 60;
	public static final int REQUEST_SEE_FANS = 61;
	public static final int REQUEST_SEE_FANS_UPDATE = 62;
	public static final int REQUEST_SEE_FANS_MORE = 63;
	public static final int REQUEST_SEE_STARS = 64;
	public static final int REQUEST_SEE_STARS_UPDATE = 65;
	public static final int REQUEST_SEE_STARS_MORE = 66;
	/**
	 * Declared out of numeric order. Codes only need to be distinct, since they share one int
	 * space and appear together as switch labels.
	 */
	public static final int REQUEST_UNIKEY = 156;
	/** 通知信息请求 */
	public static final int REQUEST_UNREAD_COUNT = 67;
	public static final int REQUEST_ALARMCLOCK_RECORD = 68;
	/** 聊天列表请求 */
	public static final int REQUEST_CHAT_POST = 69;
	public static final int REQUEST_CHAT_DEL = 70;
	public static final int REQUEST_CHAT_CLEAR = 71;
	public static final int REQUEST_CHAT_LIST = 72;
	public static final int REQUEST_CHAT_LIST_UPDATE = 73;
	public static final int REQUEST_CHAT_LIST_MORE = 74;

	/** 购买音猫相关 */
	public static final int REQUEST_PAY_SALE_LIST = 75;
	public static final int REQUEST_PAY_ORDER_CREATE = 76;
	public static final int REQUEST_PAY_TRADE_ALIPAY = 77;
	public static final int REQUEST_PAY_ORDER_VIEW = 78;
	public static final int REQUEST_MEMBER_GETCODE = 79;
	public static final int REQUEST_MEMBER_SETINFO = 80;
	public static final int REQUEST_MEMBER_GETINFO = 81;
	public static final int REQUEST_VIP_INFO = 82;
	/** 微日报评论相关 */
	public static final int REQUEST_TRACE_COMMENT = 83;
	public static final int REQUEST_TRACE_COMMENT_MORE = 84;
	public static final int REQUEST_TRACE_COMMENT_SEND = 85;
	public static final int REQUEST_TRACE_COMMENT_DELETE = 86;
	/** 微日报 */
	public static final int REQUEST_TRACE_SHOW = 87;
	public static final int REQUEST_TRACE_LIST = 88;
	public static final int REQUEST_TRACE_LIST_UPDATE = 89;
	public static final int REQUEST_TRACE_LIST_MORE = 90;
	public static final int REQUEST_TRACE_LIKE = 91;
	/**
	 * REQUEST_TRACE_JOIN is 93 and REQUEST_TRACE_UNLIKE is 92; file order and value order differ
	 * without effect.
	 */
	public static final int REQUEST_TRACE_JOIN = 93;
	public static final int REQUEST_TRACE_UNLIKE = 92;
	public static final int REQUEST_TRACE_UNJOIN = 94;
	/** 明星相关 */
	public static final int REQUEST_STAR_LIST = 95;
	public static final int REQUEST_STAR_SHOW = 96;
	public static final int REQUEST_STAR_IMAGE_PACKAGE_SHOW = 97;
	/** 图片贴图列表 */
	public static final int REQUEST_STAR_IMAGE_PACKAGE = 98;
	public static final int REQUEST_STAR_IMAGE_PACKAGE_UPDATE = 99;
	public static final int REQUEST_STAR_IMAGE_PACKAGE_MORE = 100;
	/** 图片贴图列表 */
	public static final int REQUEST_STAR_IMAGE_VPACKAGE = 101;
	/**
	 * The VPACKAGE codes resolve to the same fragment as the plain and IPACKAGE codes.
	 */
	public static final int REQUEST_STAR_IMAGE_VPACKAGE_UPDATE = 102;
	public static final int REQUEST_STAR_IMAGE_VPACKAGE_MORE = 103;
	/** 图片贴图列表 */
	public static final int REQUEST_STAR_IMAGE_IPACKAGE = 104;
	public static final int REQUEST_STAR_IMAGE_IPACKAGE_UPDATE = 105;
	public static final int REQUEST_STAR_IMAGE_IPACKAGE_MORE = 106;
	/** 图片列表 */
	public static final int REQUEST_STAR_IMAGE_LIST = 107;
	public static final int REQUEST_STAR_IMAGE_LIST_UPDATE = 108;
	public static final int REQUEST_STAR_IMAGE_LIST_MORE = 109;
	public static final int REQUEST_STAR_IMAGE_SHOW = 110;
	/** 图片评论 */
	public static final int REQUEST_STAR_IMAGE_CM_LIST = 111;
	public static final int REQUEST_STAR_IMAGE_CM_LIST_MORE = 112;
	public static final int REQUEST_STAR_IMAGE_CM_POST = 113;
	public static final int REQUEST_STAR_IMAGE_CM_DELETE = 114;
	/** 明星动态 */
	public static final int REQUEST_STAR_NEWS_LIST = 115;
	public static final int REQUEST_STAR_NEWS_SHOW = 116;
	public static final int REQUEST_STAR_NEWS_LIST_UPDATE = 117;
	public static final int REQUEST_STAR_NEWS_LIST_MORE = 118;
	public static final int REQUEST_STAR_NEWS_CM_LIST = 119;
	public static final int REQUEST_STAR_NEWS_CM_LIST_MORE = 120;
	public static final int REQUEST_STAR_NEWS_CM_POST = 121;
	public static final int REQUEST_STAR_NEWS_CM_DELETE = 122;

	/** 排行榜相关 */
	public static final int REQUEST_RANK_LIST = 123;
	public static final int REQUEST_RANK_LIST_FIRST = 124;
	public static final int REQUEST_RANK_LIST_UPDATE = 125;
	public static final int REQUEST_RANK_LIST_MORE = 126;

	/** 通讯录请求 */
	public static final int REQUEST_CHAT_CONTACTS = 127;
	public static final int REQUEST_CHAT_CONTACTS_UPDATE = 128;
	public static final int REQUEST_CHAT_CONTACTS_MORE = 129;

	/** 信箱请求 */
	public static final int REQUEST_BOX_LIST = 130;
	public static final int REQUEST_BOX_LIST_MORE = 131;
	public static final int REQUEST_BOX_LIST_UPDATE = 132;
	public static final int REQUEST_BOX_DELETE = 133;
	public static final int REQUEST_BOX_GROUP_SEND = 134;

	/** fan club */
	public static final int REQUEST_FANCLUB_LIST = 135;

	/** weekly_img */
	public static final int REQUEST_IMAGE_SAVE = 136;
	public static final int REQUEST_IMAGE_CP_SAVE = 137;
	public static final int REQUEST_IMAGE_CP_SHARE_SAVE = 138;
	public static final int REQUEST_IMAGE_STIKER_SAVE = 139;
	/** 分享赠送积分接口 */
	public static final int REQUEST_SHARE_STATISTICS = 140;
	/** 添加积分 */
	public static final int REQUEST_USER_CREDIT_ADD = 141;

	/** 获取服务器时间 */
	public static final int REQUEST_GET_TIME = 142;

	/** 用户签到 */
	public static final int REQUEST_USER_SIGNIN = 143;

	/** 举报微博 */
	public static final int REQUEST_STATUSES_REPORT = 144;
	/** 搜索 */
	public static final int REQUEST_SEARCH_LIST = 145;
	public static final int REQUEST_SEARCH_LIST_MORE = 146;
	public static final int REQUEST_SEARCH_WEIBO_LIST = 147;
	public static final int REQUEST_SEARCH_WEIBO_LIST_MORE = 148;

	/** 疯狂摇 */
	public static final int REQUEST_YIY_SHAKE_CP = 149;
	public static final int REQUEST_YIY_SHAKE_PIC = 150;
	public static final int REQUEST_YIY_SHAKE_USER = 151;
	public static final int REQUEST_YIY_SHAKE_PIC_LIST = 152;
	public static final int REQUEST_YIY_SHAKE_PIC_LIST_MORE = 153;
	public static final int REQUEST_YIY_SHAKE_USER_LIST = 154;
	public static final int REQUEST_YIY_SHAKE_USER_LIST_MORE = 155;

	/** 绑定手机号码 */
	public static final int REQUEST_PRODUCT_STATUS = 158;
	/**
	 * REQUEST_MOBILE (157) is declared after REQUEST_PRODUCT_STATUS (158), and each maps to its
	 * own fragment.
	 */
	public static final int REQUEST_MOBILE = 157;
	/** 为你推荐的明星 */
	public static final int REQUEST_SEARCH_CONTACT_LIST = 159;
	public static final int REQUEST_SEARCH_CONTACT_LIST_MORE = 160;

	/** 添加 话题的微博列表 */
	public static final int REQUEST_TOPIC_STATUS_LIST = 161;
	public static final int REQUEST_TOPIC_STATUS_LIST_MORE = 162;

	/** 话题分类 */
	public static final int REQUEST_TOPIC_HOT_LIST = 163;
	public static final int REQUEST_TOPIC_HOT_LIST_MORE = 164;
	public static final int REQUEST_TOPIC_INFO = 165;

	/** mv统计 */
	public static final int REQUEST_MV_STATISTICS = 166;
	/** 明星建议 */
	public static final int REQUEST_SUGGESTIONS_LIST = 167;
	/**
	 * Resolves to URL_DELETE_COMMENT in generateUrl.
	 */
	public static final int REQUEST_DELETE_COMMENT = 168;
	/** access token刷新 */
	public static final int REQUEST_ACCESS_TOKEN = 169;

	/** 打榜页面 */
	public static final int REQUEST_MEALTICKET_INFO = 171;

	/** 打榜页面 */
	public static final int REQUEST_MEALTICKET_PURCHASE = 172;

	/** 打榜充值页面 */
	public static final int REQUEST_PAYMENT_RECORDS = 173;
	/** 打榜充值页面更多页面 */
	public static final int REQUEST_PAYMENT_MORE_RECORDS = 174;
	/** 打榜等级 */
	public static final int REQUEST_MEALTICKET_PRICE = 175;

	/** 更换绑定手机完成---后台不同接口 */
	public static final int REQUEST_MOBILE_CHANGE_BINDOK = 176;
	/** 绑定手机获取验证码 */
	public static final int REQUEST_MOBILE_BIND = 177;
	/** 绑定手机完成 */
	public static final int REQUEST_MOBILE_BINDOK = 178;
	/** 解绑定手机号码 */
	public static final int REQUEST_MOBILE_UNBIND = 179;

	/** 获取点击监听 */
	public static final int REQUEST_LISTEN_CLICK = -1;

	/**
	 * Builds a request whose URL is supplied by the caller instead of generated. The auth value
	 * and isPost are still derived from authType and urlType.
	 */
	public HttpUtils(int authType, int urlType, String url, RequestParams params) {

		// Java requires this() first, so the generated URL is computed and then overwritten on the
		// next line. A null url is stored as null.
		this(authType, urlType, params);
		this.mUrl = url;
	}

	/**
	 * Main constructor; it fills every field except mRelatedId, which stays 0. For example,
	 * BEARRR_AUTH_TYPE with REQUEST_ADD_FOLLOW (59) gives the current OAUTH_BEARER_HEADER,
	 * URL_HOST plus star/friendships/create.json when both flags are false, and isPost true.
	 */
	public HttpUtils(int authType, int urlType, RequestParams params) {

		this.mAuthType = authType;
		// Snapshot of the static header at this moment; later changes to OAUTH_BASIC_HEADER or
		// OAUTH_BEARER_HEADER do not reach this instance.
		this.mAuthValue = generateAuth(authType);
		this.mUrlType = urlType;
		// Codes from 1000 up are live codes. Every other value, including REQUEST_LISTEN_CLICK
		// (-1), goes through generateUrl, so a code at or above 1000 never reaches generateUrl.
		if (urlType < 1000) {
			this.mUrl = generateUrl(urlType);
		} else {
			this.mUrl = generateLiveUrl(urlType);
		}

		this.mParams = params;

		// Only the codes listed here set isPost to true; every other code, including all live
		// codes, sets it false. A new write endpoint needs its code added to this condition as
		// well as to generateUrl.
		if (mUrlType == HttpUtils.REQUEST_ACOUNT_UNBIND || mUrlType == HttpUtils.REQUEST_ACOUNT_BIND
				|| mUrlType == HttpUtils.REQUEST_ADD_FOLLOW || mUrlType == HttpUtils.REQUEST_UNDO_FOLLOW
				|| mUrlType == HttpUtils.REQUEST_LOGIN_OPEN || mUrlType == HttpUtils.REQUEST_USER_ACCOUNT
				|| mUrlType == HttpUtils.REQUEST_UNREAD_COUNT
				|| mUrlType == HttpUtils.REQUEST_RADIO_FINISH || mUrlType == HttpUtils.REQUEST_RADIO_HATE
				|| mUrlType == HttpUtils.REQUEST_RADIO_LIKE || mUrlType == HttpUtils.REQUEST_FEED_BACK
				|| mUrlType == HttpUtils.REQUEST_UPDATE_ACCOUNT || mUrlType == HttpUtils.REQUEST_MESSAGE_LIKE
				|| mUrlType == HttpUtils.REQUEST_TRACE_COMMENT_SEND
				|| mUrlType == HttpUtils.REQUEST_TRACE_LIKE || mUrlType == HttpUtils.REQUEST_TRACE_JOIN
				|| mUrlType == HttpUtils.REQUEST_TRACE_UNLIKE || mUrlType == HttpUtils.REQUEST_TRACE_UNJOIN
				|| mUrlType == HttpUtils.REQUEST_YYT_BIND || mUrlType == HttpUtils.REQUEST_YYT_LOGIN
				|| mUrlType == HttpUtils.REQUEST_YYT_REGISTER
				|| mUrlType == HttpUtils.REQUEST_STAR_IMAGE_CM_POST
				|| mUrlType == HttpUtils.REQUEST_STAR_NEWS_CM_POST || mUrlType == HttpUtils.REQUEST_UPLOAD_PIC_CROP
				|| mUrlType == HttpUtils.REQUEST_MESSAGE_POST || mUrlType == HttpUtils.REQUEST_UPLOAD_PIC
				|| mUrlType == HttpUtils.REQUEST_UPLOAD_AUDIO
				|| mUrlType == HttpUtils.REQUEST_MESSAGE_COMMENT_SEND || mUrlType == HttpUtils.REQUEST_MESSAGE_REPOST
				|| mUrlType == HttpUtils.REQUEST_MESSAGE_COMMENT_DELETE
				|| mUrlType == HttpUtils.REQUEST_MESSAGE_DELETE
				|| mUrlType == HttpUtils.REQUEST_CHAT_POST
				|| mUrlType == HttpUtils.REQUEST_SHARE_STATISTICS || mUrlType == HttpUtils.REQUEST_GET_TIME
				|| mUrlType == HttpUtils.REQUEST_USER_CREDIT_ADD || mUrlType == HttpUtils.REQUEST_STATUSES_REPORT
				|| mUrlType == HttpUtils.REQUEST_MV_STATISTICS || mUrlType == HttpUtils.REQUEST_MOBILE_BIND
				|| mUrlType == HttpUtils.REQUEST_MOBILE_BINDOK || mUrlType == HttpUtils.REQUEST_MOBILE_UNBIND
				|| mUrlType == HttpUtils.REQUEST_MOBILE_CHANGE_BINDOK) {
			this.isPost = true;
		} else {
			this.isPost = false;
		}

	}

	/**
	 * These fields are public and mutable. They hold the values computed in the constructor and
	 * are not refreshed if another field changes.
	 */
	public String mAuthValue;
	public String mUrl;
	public RequestParams mParams;
	public int mAuthType;
	public int mUrlType;
	public boolean isPost;
	/**
	 * Neither constructor assigns this field, so it stays 0 unless a caller sets it.
	 */
	public long mRelatedId;

	/**
	 * Formats as authorizition:<auth>,url:<url>,params:<params>,isPost:<flag>, keeping the labels
	 * as spelled. The params part is left out when mParams is null, and the auth value is included
	 * verbatim.
	 */
	@Override
	public String toString() {

		StringBuilder builder = new StringBuilder();
		builder.append("authorizition:" + mAuthValue);
		builder.append(",url:" + mUrl);
		if (mParams != null)
			builder.append(",params:" + mParams.toString());
		builder.append(",isPost:" + isPost);
		return builder.toString();
	}

	/**
	 * Builds host + path + suffix for a non-live code in three steps: pick a host, append the
	 * code's fragment, then append URL_SUFFIX unless the code is excluded. For example,
	 * REQUEST_STAR_NEWS_LIST with IS_ORDER and StarAppMain.IS_TEST both false gives URL_HOST, then
	 * star/news/list, then .json. A code with no case in the path switch yields just the host plus
	 * URL_SUFFIX.
	 */
	public String generateUrl(int type) {

		StringBuilder builder = new StringBuilder();

		// The host is chosen first, by code group: uploads, the single payment trade code, the
		// five recharge codes, and everything else.
		if (type == HttpUtils.REQUEST_UPLOAD_PIC || type == HttpUtils.REQUEST_UPLOAD_PIC_CROP
				|| type == HttpUtils.REQUEST_UPLOAD_AUDIO) {
			if (IS_ORDER) {
				builder.append(URL_HOST_UPLOAD_ORDER);
			} else {
				builder.append(URL_HOST_UPLOAD);
			}
		} else if (type == HttpUtils.REQUEST_PAY_TRADE_ALIPAY) {
			// This host ignores both IS_ORDER and StarAppMain.IS_TEST.
			builder.append(URL_HOST_ALIPAY);
		} else if (type == HttpUtils.REQUEST_MEALTICKET_INFO || type == HttpUtils.REQUEST_MEALTICKET_PURCHASE
				|| type == HttpUtils.REQUEST_PAYMENT_RECORDS || type == HttpUtils.REQUEST_PAYMENT_MORE_RECORDS
				|| type == HttpUtils.REQUEST_MEALTICKET_PRICE) {
			// IS_ORDER switches the recharge codes to URL_RECHARGE_ORDER; StarAppMain.IS_TEST is
			// not consulted for them.
			if (IS_ORDER) {
				builder.append(URL_RECHARGE_ORDER);
			} else {
				builder.append(URL_HOST_RECHARGE);
			}
		} else {
			// IS_ORDER wins over StarAppMain.IS_TEST: with both true, the result starts with
			// URL_ORDER_HOST.
			if (IS_ORDER) {
				builder.append(URL_ORDER_HOST);
			} else {
				if (StarAppMain.IS_TEST) {
					builder.append(URL_HOST_TEST);
				} else {
					builder.append(URL_HOST);
				}
			}

		}

		// Each case appends one fragment. Codes in a fallthrough group share a URL and differ only
		// in mUrlType.
		switch (type) {
		case REQUEST_CHECK_UPDATE:
			builder.append(URL_CHECK_UPDATE);
			break;
		case REQUEST_FEED_BACK:
			builder.append(URL_FEED_BACK);
			break;
		case REQUEST_COMMON_RESOURCES:
			builder.append(URL_COMMON_RESOURCES);
			break;
		case REQUEST_APNS_SERVER:
			builder.append(URL_APNS_SERVER);
			break;
		// The XMPP variant reuses the plain bind fragment, so both codes produce the same URL.
		case REQUEST_APNS_BIND_XMPP:
		case REQUEST_APNS_BIND:
			builder.append(URL_APNS_BIND);
			break;

		case REQUEST_CHECK_EMAIL:
			builder.append(URL_CHECK_EMAIL);
			break;
		case REQUEST_YYT_REGISTER:
			builder.append(URL_YYT_REGISTER);
			break;
		case REQUEST_YYT_LOGIN:
			builder.append(URL_YYT_LOGIN);
			break;
		case REQUEST_YYT_BIND:
			builder.append(URL_YYT_BIND);
			break;
		case REQUEST_YYT_LOGIN_OUT:
			builder.append(URL_YYT_LOGIN_OUT);
			break;
		case REQUEST_LOGIN_OPEN:
			builder.append(URL_LOGIN_OPEN);
			break;
		case REQUEST_USER_ACCOUNT:
		case REQUEST_USER_ACCOUNT_UPDATE:
			builder.append(URL_USER_SHOW);
			break;
		case REQUEST_UPDATE_ACCOUNT:
			builder.append(URL_USER_UPDATE);
			break;
		case REQUEST_RADIO:
			builder.append(URL_RADIO);
			break;
		case REQUEST_UPLOAD_PIC:
			builder.append(URL_UPLOAD_PIC);
			break;
		case REQUEST_UPLOAD_PIC_CROP:
			builder.append(URL_UPLOAD_PIC_CROP);
			break;
		case REQUEST_UPLOAD_AUDIO:
			builder.append(URL_UPLOAD_AUDIO);
			break;
		case REQUEST_DAILY:
			builder.append(URL_DAILY);
			break;
		case REQUEST_DAILY_LIST:
			builder.append(URL_DAILY_LIST);
			break;
		case REQUEST_PUBLIC_STREAM:
		case REQUEST_PUBLIC_STREAM_MORE:
		case REQUEST_PUBLIC_STREAM_UPDATE:
			builder.append(URL_MESSAGE_PUBLIC);
			break;
		case REQUEST_STAR_STREAM:
		case REQUEST_STAR_STREAM_MORE:
		case REQUEST_STAR_STREAM_UPDATE:
			builder.append(URL_STREAM_ARTIST);
			break;
		case REQUEST_VERIFY_STREAM:
		case REQUEST_VERIFY_STREAM_MORE:
		case REQUEST_VERIFY_STREAM_UPDATE:
			builder.append(URL_STREAM_VERIFY);
			break;
		case REQUEST_MESSAGE_COMMENT_SEND:
			builder.append(URL_MESSAGE_COMMENT_POST);
			break;
		case REQUEST_MESSAGE_COMMENT:
		case REQUEST_MESSAGE_COMMENT_MORE:
			builder.append(URL_MESSAGE_COMMENT);
			break;

		case REQUEST_MESSAGE_READ:
			builder.append(URL_MESSAGE_SHOW);
			break;
		case REQUEST_MESSAGE_COMMENT_DELETE:
			builder.append(URL_MESSAGE_COMMENT_DELETE);
			break;

		case REQUEST_VERIFY_USER_LIST:
			builder.append(URL_VERIFY_LIST);
			break;
		case REQUEST_ADD_FOLLOW:
			builder.append(URL_ADD_FOLLOW);
			break;
		case REQUEST_UNDO_FOLLOW:
			builder.append(URL_UNDO_FOLLOW);
			break;
		case REQUEST_SEE_FANS:
		case REQUEST_SEE_FANS_MORE:
		case REQUEST_SEE_FANS_UPDATE:
			builder.append(URL_SEE_FANS);
			break;
		case REQUEST_STREAM_MINE:
		case REQUEST_STREAM_MINE_MORE:
		case REQUEST_STREAM_MINE_UPDATE:
			builder.append(URL_STREAM_MINE);
			break;
		case REQUEST_STREAM_FIRENDS:
		case REQUEST_STREAM_FIRENDS_MORE:
		case REQUEST_STREAM_FIRENDS_UPDATE:
			builder.append(URL_STREAM_FIRENDS);
			break;
		case REQUEST_SEE_STARS:
		case REQUEST_SEE_STARS_MORE:
		case REQUEST_SEE_STARS_UPDATE:
			builder.append(URL_SEE_STARS);
			break;

		case REQUEST_UNREAD_COUNT:
			builder.append(URL_UNREAD_COUNT);
			break;
		case REQUEST_ALARMCLOCK_RECORD:
			builder.append(URL_ALARMCLOCK_RECORD);
			break;
		case REQUEST_CHAT_LIST:
		case REQUEST_CHAT_LIST_UPDATE:
		case REQUEST_CHAT_LIST_MORE:
			builder.append(URL_CHAT_CONVERSATIONS);
			break;
		case REQUEST_CHAT_DEL:
			builder.append(URL_CHAT_DEL);
			break;
		case REQUEST_CHAT_CLEAR:
			builder.append(URL_CHAT_CLEAR);
			break;
		case REQUEST_CHAT_POST:
			builder.append(URL_CHAT_POST);
			break;
		case REQUEST_PAY_SALE_LIST:
			builder.append(URL_PAY_SALE_LIST);
			break;
		case REQUEST_PAY_ORDER_CREATE:
			builder.append(URL_PAY_ORDER_CREATE);
			break;
		case REQUEST_PAY_ORDER_VIEW:
			builder.append(URL_PAY_ORDER_VIEW);
			break;

		case REQUEST_PAY_TRADE_ALIPAY:
			builder.append(URL_PAY_TRADE_ALIPAY);
			break;

		case REQUEST_MEMBER_GETCODE:
			builder.append(URL_GET_AUTHCODE);
			break;

		case REQUEST_MEMBER_SETINFO:
			builder.append(URL_SET_MEMBER_INFO);
			break;
		case REQUEST_MEMBER_GETINFO:
			builder.append(URL_GET_MEMBER_INFO);
			break;

		case REQUEST_VIP_INFO:
			builder.append(URL_VIP_INFO);
			break;

		case REQUEST_TRACE_COMMENT:
		case REQUEST_TRACE_COMMENT_MORE:
			builder.append(URL_TRACE_COMMENT);
			break;
		case REQUEST_TRACE_COMMENT_SEND:
			builder.append(URL_TRACE_COMMENT_POST);
			break;
		case REQUEST_TRACE_COMMENT_DELETE:
			builder.append(URL_TRACE_COMMENT_DELETE);
			break;
		case REQUEST_TRACE_SHOW:
			builder.append(URL_TRACE_SHOW);
			break;
		case REQUEST_TRACE_LIST:
		case REQUEST_TRACE_LIST_UPDATE:
		case REQUEST_TRACE_LIST_MORE:
			builder.append(URL_TRACE_LIST);
			break;
		case REQUEST_TRACE_LIKE:
			builder.append(URL_TRACE_LIKE);
			break;
		case REQUEST_TRACE_JOIN:
			builder.append(URL_TRACE_JOIN);
			break;
		case REQUEST_TRACE_UNLIKE:
			builder.append(URL_TRACE_UNLIKE);
			break;
		case REQUEST_TRACE_UNJOIN:
			builder.append(URL_TRACE_UNJOIN);
			break;
		case REQUEST_STAR_LIST:
			builder.append(URL_STAR_LIST);
			break;
		case REQUEST_STAR_SHOW:
			builder.append(URL_STAR_SHOW);
			break;
		case REQUEST_STAR_IMAGE_PACKAGE_SHOW:
			builder.append(URL_STAR_IMAGE_PACKAGE_SHOW);
			break;
		case REQUEST_STAR_IMAGE_PACKAGE:
		case REQUEST_STAR_IMAGE_PACKAGE_UPDATE:
		case REQUEST_STAR_IMAGE_PACKAGE_MORE:
		case REQUEST_STAR_IMAGE_VPACKAGE:
		case REQUEST_STAR_IMAGE_VPACKAGE_UPDATE:
		case REQUEST_STAR_IMAGE_VPACKAGE_MORE:
		case REQUEST_STAR_IMAGE_IPACKAGE:
		case REQUEST_STAR_IMAGE_IPACKAGE_UPDATE:
		case REQUEST_STAR_IMAGE_IPACKAGE_MORE:
			builder.append(URL_STAR_IMAGE_PACKAGE);
			break;
		case REQUEST_STAR_IMAGE_LIST:
		case REQUEST_STAR_IMAGE_LIST_UPDATE:
		case REQUEST_STAR_IMAGE_LIST_MORE:
			builder.append(URL_STAR_IMAGE_LIST);
			break;
		case REQUEST_STAR_IMAGE_SHOW:
			builder.append(URL_STAR_IMAGE_SHOW);
			break;
		case REQUEST_STAR_IMAGE_CM_LIST:
		case REQUEST_STAR_IMAGE_CM_LIST_MORE:
			builder.append(URL_STAR_IMAGE_CM_LIST);
			break;
		case REQUEST_STAR_IMAGE_CM_POST:
			builder.append(URL_STAR_IMAGE_CM_POST);
			break;
		case REQUEST_STAR_IMAGE_CM_DELETE:
			builder.append(URL_STAR_IMAGE_CM_DELETE);
			break;
		case REQUEST_STAR_NEWS_LIST:
		case REQUEST_STAR_NEWS_LIST_UPDATE:
		case REQUEST_STAR_NEWS_LIST_MORE:
			builder.append(URL_STAR_NEWS_LIST);
			break;
		case REQUEST_STAR_NEWS_SHOW:
			builder.append(URL_STAR_NEWS_SHOW);
			break;
		case REQUEST_STAR_NEWS_CM_LIST:
		case REQUEST_STAR_NEWS_CM_LIST_MORE:
			builder.append(URL_STAR_NEWS_CM_LIST);
			break;
		case REQUEST_STAR_NEWS_CM_POST:
			builder.append(URL_STAR_NEWS_CM_POST);
			break;
		case REQUEST_STAR_NEWS_CM_DELETE:
			builder.append(URL_STAR_NEWS_CM_DELETE);
			break;

		case REQUEST_RANK_LIST:
		case REQUEST_RANK_LIST_FIRST:
		case REQUEST_RANK_LIST_UPDATE:
		case REQUEST_RANK_LIST_MORE:
			builder.append(URL_RANK_LIST);
			break;

		case REQUEST_CHAT_CONTACTS:
		case REQUEST_CHAT_CONTACTS_UPDATE:
		case REQUEST_CHAT_CONTACTS_MORE:
			builder.append(URL_CHAT_CONTACTS);
			break;

		case REQUEST_BOX_LIST:
		case REQUEST_BOX_LIST_MORE:
		case REQUEST_BOX_LIST_UPDATE:
			builder.append(URL_BOX_LIST);
			break;
		case REQUEST_BOX_DELETE:
			builder.append(URL_BOX_DELETE);
			break;
		case REQUEST_BOX_GROUP_SEND:
			builder.append(URL_BOX_GROUP_SEND);
			break;

		case REQUEST_FANCLUB_LIST:
			builder.append(URL_FANCLUB_LIST);
			break;

		case REQUEST_SHARE_STATISTICS:
			builder.append(URL_SHARE_STATISTICS);
			break;

		case REQUEST_USER_CREDIT_ADD:
			builder.append(URL_USER_CREDIT_ADD);
			break;

		case REQUEST_USER_SIGNIN:
			builder.append(URL_USER_SIGNIN);
			break;

		case REQUEST_GET_TIME:
			builder.append(URL_GET_TIME);
			break;
		case REQUEST_STATUSES_REPORT:
			builder.append(URL_STATUSES_REPORT);
			break;
		case REQUEST_MESSAGE_POST:
			builder.append(URL_MESSAGE_POST);
			break;
		case REQUEST_MESSAGE_REPOST:
			builder.append(URL_MESSAGE_REPOST);
			break;
		case REQUEST_MESSAGE_DELETE:
			builder.append(URL_MESSAGE_DELETE);
			break;
		case REQUEST_MESSAGE_UNLIKE:
			builder.append(URL_MESSAGE_UNLIKE);
			break;
		case REQUEST_MESSAGE_LIKE:
			builder.append(URL_MESSAGE_LIKE);
			break;
		case REQUEST_MESSAGE_UNTOP:
			builder.append(URL_MESSAGE_UNTOP);
			break;
		case REQUEST_MESSAGE_TOP:
			builder.append(URL_MESSAGE_TOP);
			break;
		case REQUEST_SEARCH_LIST:
		case REQUEST_SEARCH_LIST_MORE:
			builder.append(URL_SEARCH);
			break;
		case REQUEST_SEARCH_WEIBO_LIST:
		case REQUEST_SEARCH_WEIBO_LIST_MORE:
			builder.append(URL_SEARCH_WEIBO);
			break;

		case REQUEST_YIY_SHAKE_CP:
			builder.append(URL_YIY_SHAKE_CP);
			break;
		case REQUEST_YIY_SHAKE_PIC:
			builder.append(URL_YIY_SHAKE_PIC);
			break;
		case REQUEST_YIY_SHAKE_USER:
			builder.append(URL_YIY_SHAKE_USER);
			break;
		case REQUEST_YIY_SHAKE_PIC_LIST:
		case REQUEST_YIY_SHAKE_PIC_LIST_MORE:
			builder.append(URL_YIY_SHAKE_PIC_LIST);
			break;
		case REQUEST_YIY_SHAKE_USER_LIST:
		case REQUEST_YIY_SHAKE_USER_LIST_MORE:
			builder.append(URL_YIY_SHAKE_USER_LIST);
			break;
		case REQUEST_UNIKEY:
			builder.append(URL_UINKEY);
			break;
		case REQUEST_PRODUCT_STATUS:
			builder.append(URL_PRODUCT_STATUS);
			break;
		case REQUEST_MOBILE:
			builder.append(URL_MOBILE);
			break;
		case REQUEST_MOBILE_BIND:
			builder.append(URL_MOBILE_BIND);
			break;
		case REQUEST_MOBILE_BINDOK:
			builder.append(URL_MOBILE_BINDOK);
			break;
		case REQUEST_MOBILE_UNBIND:
			builder.append(URL_MOBILE_UNBIND);
			break;
		case REQUEST_MOBILE_CHANGE_BINDOK:
			builder.append(URL_MOBILE_CHANGE_BINDOK);
			break;
		case REQUEST_SEARCH_CONTACT_LIST:
		case REQUEST_SEARCH_CONTACT_LIST_MORE:
			builder.append(URL_CONTACT);
			break;
		case REQUEST_TOPIC_STATUS_LIST:
		case REQUEST_TOPIC_STATUS_LIST_MORE:
			builder.append(URL_TOPIC_STATUS);
			break;
		case REQUEST_TOPIC_HOT_LIST:
		case REQUEST_TOPIC_HOT_LIST_MORE:
			builder.append(URL_TOPIC_HOT);
			break;
		case REQUEST_TOPIC_INFO:
			builder.append(URL_TOPIC_INFO);
			break;
		// Returns before the suffix switch and discards the host already placed in builder.
		case REQUEST_MV_STATISTICS:
			// full address on its own host, no suffix
			return URL_MV_STATISTICS;
		case REQUEST_SUGGESTIONS_LIST:
			builder.append(URL_SUGGESTIONS_LIST);
			break;
		case REQUEST_DELETE_COMMENT:
			builder.append(URL_DELETE_COMMENT);
			break;
		case REQUEST_ACCESS_TOKEN:
			builder.append(URL_ACCESS_TOKEN);
			break;
		case REQUEST_WEIBO_SHARE_PIC:
			builder.append(URL_WEIBO_SHARE_PIC);
			break;
		case REQUEST_MEALTICKET_INFO:
			builder.append(URL_MEALTICKET_INFO);
			break;
		case REQUEST_MEALTICKET_PURCHASE:
			builder.append(URL_BUY_TICKET);
			break;
		case REQUEST_PAYMENT_RECORDS:
		case REQUEST_PAYMENT_MORE_RECORDS:
			builder.append(URL_PAYMENT_RECORDS);
			break;
		case REQUEST_MEALTICKET_PRICE:
			builder.append(URL_MEALTICKET_PRICE);
			break;

		}

		// 舍掉后缀名
		switch (type) {
		case REQUEST_PAY_TRADE_ALIPAY:
		case REQUEST_MEALTICKET_INFO:
		case REQUEST_MEALTICKET_PURCHASE:
		case REQUEST_PAYMENT_RECORDS:
		case REQUEST_PAYMENT_MORE_RECORDS:
		case REQUEST_MEALTICKET_PRICE:
			break;
		// Every code not listed above, including codes that matched no path case, ends with
		// URL_SUFFIX. So REQUEST_MEALTICKET_INFO gives URL_HOST_RECHARGE plus fanpiao-info with
		// nothing after it, while REQUEST_GET_TIME ends in common/time.json.
		default:
			builder.append(URL_SUFFIX);
		}

		return builder.toString();
	}

	/**
	 * Returns a new String holding the header for the given auth type, or an empty string for any
	 * other value. The result is never null; a null header would be appended as the text null.
	 */
	public String generateAuth(int auth_type) {

		StringBuilder builder = new StringBuilder();

		// BASIC_AUTH_TYPE and BEARRR_AUTH_TYPE pick a header, and unmatched types leave the switch
		// with builder still empty.
		switch (auth_type) {
		case BASIC_AUTH_TYPE:
			builder.append(OAUTH_BASIC_HEADER);
			break;
		case BEARRR_AUTH_TYPE:
			builder.append(OAUTH_BEARER_HEADER);
			break;
		}

		return builder.toString();
	}

	/**
	 * Builds URL_LIVE_HOST plus a live fragment for codes 1000 to 1006. Unlike generateUrl, it
	 * appends no suffix and ignores IS_ORDER and StarAppMain.IS_TEST.
	 */
	public String generateLiveUrl(int type) {
		String result = null;

		// Guard for non-live codes; the constructor never reaches it because it routes codes below
		// 1000 to generateUrl.
		if (type < 1000) {
			return null;
		}

		StringBuilder builder = new StringBuilder();

		builder.append(URL_LIVE_HOST);

		switch (type) {
		case REQUEST_LIVE_LIST:
			builder.append(URL_LIVE_LIST);
			break;
		case REQUEST_LIVE_ROOM_LIST:
			builder.append(URL_LIVE_ROOM_LIST);
			break;
		case REQUEST_LIVE_ITEM_INFO:
			builder.append(URL_LIVE_ITEM_INFO);
			break;
		case REQUEST_LIVE_CHAT_LIST:

			break;
		case REQUEST_LIVE_CHAT_POST:
			builder.append(URL_LIVE_CHAT_POST);
			break;
		// The start and end log codes share one fragment, so they produce identical URLs and
		// differ only in mUrlType and the caller's params.
		case REQUEST_LIVE_CHAT_LOG_S:
		case REQUEST_LIVE_CHAT_LOG_E:
			builder.append(URL_LIVE_CHAT_LOG);
			break;
		}
		// A live code with no matching case, such as 1007, yields the bare URL_LIVE_HOST.
		result = builder.toString();

		return result;
	}

}
