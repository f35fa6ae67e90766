/*
 * Parses one push payload into a type, the alert text, a sender uid and an unread count. A
 * notification also gets a BoxInfoModel and a version push an UpdateInfo. fromJson decides whether
 * the push is usable. isGroupMsg and isAppMsg read dataMsg, so they belong to pushes that fromJson
 * accepted.
 */
package com.quaviro.starapp.entity;

import com.quaviro.starapp.database.BoxInfoModel;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 一条推送。格式同 APNs，data 中的字段与 NotificationIQ 相同：
 * <pre>
 * {"aps":{"alert":"...","badge":1,"sound":"default"},
 *  "data":{"type":"chat|notify|update", "source":"comment", "fromUid":12,
 *          "sid|newsId|imageId|traceId|dataId":34, "cid":5, "msg":"...", "unreadCount":2,
 *          "version":"2.1", "url":"http://...", "description":"...", "updateStrategy":"..."}}
 * </pre>
 * chat 为私信，notify 为消息盒子里的通知（source 同 star/box/me），update 为新版本。
 */
public class PushItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TYPE_CHAT = "chat";
	public static final String TYPE_NOTIFY = "notify";
	public static final String TYPE_UPDATE = "update";

	private String type;
	private String aps_alert;
	private long chatUid;
	private int chat_unread;
	private BoxInfoModel dataMsg;
	private UpdateInfo dataUpdate;

	/**
	 * 返回 false 表示不是可识别的推送，应忽略。
	 */
	public boolean fromJson(JSONObject root) {
		if (root == null) {
			return false;
		}
		JSONObject aps = root.optJSONObject("aps");
		JSONObject data = root.optJSONObject("data");
		if (aps == null || data == null) {
			return false;
		}
		// These four are read for every type; missing keys give "" or 0.
		type = data.optString("type");
		aps_alert = aps.optString("alert");
		chatUid = data.optLong("fromUid");
		chat_unread = data.optInt("unreadCount");
		// An update is accepted even when its version fields are absent; they then read as "".
		if (isUpdate()) {
			dataUpdate = new UpdateInfo();
			dataUpdate.newVersion = data.optString("version");
			dataUpdate.newAppUrl = data.optString("url");
			dataUpdate.message = data.optString("description");
			return true;
		} else if (isMsg()) {
			// A notification without source is rejected, and dataMsg stays null.
			if (!data.has("source")) {
				return false;
			}
			dataMsg = new BoxInfoModel();
			dataMsg.setSource(data.optString("source"));
			dataMsg.setContent(aps_alert);
			// 同 ResultParser.parseBox：多个 id 同时出现时后面的生效
			String[] idKeys = { "sid", "newsId", "imageId", "traceId", "dataId" };
			// The order of the array sets precedence: with sid 3 and dataId 9 both present, the
			// stored id is 9.
			for (String key : idKeys) {
				if (data.has(key)) {
					dataMsg.setData_sid(data.optLong(key));
				}
			}
			if (data.has("cid")) {
				dataMsg.setData_cid(data.optLong("cid"));
			}
			dataMsg.setMsg(data.optString("msg"));
			dataMsg.setUserId(chatUid);
			return true;
		}
		// Chat needs nothing beyond the common fields. Any other type, including "", is rejected.
		return isChat();
	}

	public boolean isUpdate() {
		return TYPE_UPDATE.equals(type);
	}

	public boolean isChat() {
		return TYPE_CHAT.equals(type);
	}

	public boolean isMsg() {
		return TYPE_NOTIFY.equals(type);
	}

	/** 群发消息 */
	public boolean isGroupMsg() {
		// && stops first for non-notify pushes, so dataMsg is read only when it was created.
		return isMsg() && "groupSend".equals(dataMsg.getSource());
	}

	/** 官方发布的资讯、图片、行程和自定义消息 */
	public boolean isAppMsg() {
		if (!isMsg()) {
			return false;
		}
		String source = dataMsg.getSource();
		return "newsMessage".equals(source) || "imageMessage".equals(source) || "traceMessage".equals(source)
				|| "customMessage".equals(source);
	}

	/** 私信和通知可在消息墙上提示 */
	public boolean canShowInWall() {
		return isChat() || isMsg();
	}

	public String getAps_alert() {
		return aps_alert;
	}

	public long getChatUid() {
		return chatUid;
	}

	public int getChat_unread() {
		return chat_unread;
	}

	public BoxInfoModel getDataMsg() {
		return dataMsg;
	}

	public UpdateInfo getDataUpdate() {
		return dataUpdate;
	}
}
