/*
 * Wraps a feed message and the status it reposts, built either from server JSON or from a stored
 * MsgNode. The JSON path parses both into MsgModel objects and then builds a node holding their
 * ids. Display, location and audio read the repost first when one is present. The audio info and
 * mention list are cached once built.
 */
package com.quaviro.starapp.entity;

import com.quaviro.starapp.database.MsgModel;
import com.quaviro.starapp.database.MsgNode;
import com.quaviro.tools.utils.Utils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 
 * 功能简述： 最终的anything实体包装
 */
public class MsgItem implements Serializable {

	private static final long serialVersionUID = 132802752072548447L;
	public static final String SOURCE_POST = "post";
	public static final String SOURCE_REPOST = "repost";
	public static final String SOURCE_LIKE = "like";
	public static final String SOURCE_TRACE = "TRACE";
	public static final String SOURCE_NEWS = "NEWS";
	public static final String SOURCE_IMAGE = "IMAGE";
	public static final String SOURCE_VIDEO = "VIDEO";
	private MsgModel msg;
	private MsgModel rtMsg;
	private AudioInfo mAudioInfo;
	private MsgNode node;
	private MentionsList mentionsList;

	public LocationInfo getLocation() {
		MsgModel model = getDisplayModel();
		if (model != null && !Utils.isEmpty(model.getGeo_location())) {
			// Uses the display model, so the reposted status's location wins over the outer
			// message's.
			return new LocationInfo(model.getGeo_location(), model.getGeo_lat(), model.getGeo_lng());
		}
		return null;
	}

	public MsgItem(JSONObject object) {
		msg = parseMsgModel(object);
		JSONObject tmp = object.optJSONObject("retweetedStatus");
		// A retweetedStatus without an id is ignored, leaving rtMsg null.
		if (tmp != null && tmp.has("id")) {
			rtMsg = parseMsgModel(tmp);
		}
		generNode();
	}

	public MsgModel getMsg() {
		return msg;
	}

	public MsgModel getRtMsg() {
		return rtMsg;
	}

	public MsgItem(MsgNode node) {
		this.node = node;
		msg = node.getMsg();
		// The original message is read only when the node records an original id.
		if (node.getOrg_msgId() != null) {
			rtMsg = node.getOrg_msg();
		}
	}

	public MsgNode getNode() {
		return node;
	}

	public boolean showBtn() {
		// True only for messages that repost nothing and whose sourceNew is empty or outside NEWS,
		// IMAGE, VIDEO and TRACE.
		if (rtMsg == null) {
			if (Utils.isEmpty(msg.getExtSource())) {
				return true;
			}
			if (msg.getExtSource().equals(SOURCE_NEWS) || msg.getExtSource().equals(SOURCE_IMAGE)
					|| msg.getExtSource().equals(SOURCE_VIDEO) || msg.getExtSource().equals(SOURCE_TRACE)) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void generNode() {
		if (msg != null) {
			// In the JSON constructor node is still null here, so a new one is always made.
			if (node == null) {
				node = new MsgNode();
			}
			node.setMsgId(msg.getMsgId());
			node.setStrId(msg.getStrId());
			if (rtMsg != null) {
				node.setOrg_msgId(rtMsg.getMsgId());
			}
		}
	}

	/**
	 * 将获取到的Json数据解析成MsgModel
	 */
	private MsgModel parseMsgModel(JSONObject object) {

		MsgModel m = null;
		// Without an id the result is null; for the main message this leaves msg and node null.
		if (object != null && object.has("id")) {
			m = new MsgModel();
			m.setMsgId(object.optLong("id"));
			m.setStrId(object.optString("strId"));
			m.setCreateTime(object.optLong("createdAt"));
			m.setContent(Utils.parseHtml(object.optString("text")));
			m.setSource(object.optString("source"));
			m.setExtData(object.optString("extData"));
			m.setExtSource(object.optString("sourceNew"));
			m.setCommentNum(object.optInt("commentsCount", 0));
			m.setLikeNum(object.optInt("likeCount", 0));
			m.setLiked(object.optBoolean("liked", false));
			if (object.optJSONObject("user") != null) {
				m.setUserId(object.optJSONObject("user").optLong("uid"));
				m.setUserName(object.optJSONObject("user").optString("nickName"));
				m.setUserAvatar(object.optJSONObject("user").optString("smallAvatar"));
				m.setIsArtist(object.optJSONObject("user").optBoolean("artist", false));
			} else {
				m.setUserId(0L);
				m.setUserName("unknown");
				m.setUserAvatar("");
				m.setIsArtist(false);
			}
			if (object.has("geo")) {
				// Coordinates pass through float before becoming strings, so 39.9 is stored as
				// "39.9", and a missing lat gives "NaN".
				float lat = (float) object.optJSONObject("geo").optDouble("lat");
				float lng = (float) object.optJSONObject("geo").optDouble("lng");
				m.setGeo_lat(new StringBuilder(String.valueOf(lat)).toString());
				m.setGeo_lng(new StringBuilder(String.valueOf(lng)).toString());
				m.setGeo_location(object.optJSONObject("geo").optString("location"));
			}
			m.setAudioUrl(object.optString("audioUrl"));
			m.setAudioLength(object.optInt("audioDuration", 0));
			m.setThumbPic(object.optString("thumbnailPic"));
			m.setMiddlePic(object.optString("middlePic"));
			m.setOriginalPic(object.optString("originalPic"));
			m.setIsTop(object.optBoolean("top"));

			if (object.has("mentions")) {
				// The field is overwritten on each parse, and the repost is parsed after the main
				// message, so a repost that carries mentions leaves its own list here.
				mentionsList = new MentionsList(object.optJSONArray("mentions"));
				m.setMentions(mentionsList.getMentionsInfo());

			}
		}

		return m;
	}

	/**
	 * 有转发内容返回转发内容，无转发内容返回本身最为显示内容
	 */
	public MsgModel getDisplayModel() {
		return rtMsg != null ? rtMsg : msg;
	}

	/**
	 * 自定义的 list中的item的比较方式
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof MsgItem) {
			MsgItem tmp = (MsgItem) o;
			// Items match by the node's message id alone.
			return tmp.getNode().getMsgId().equals(node.getMsgId());
		}
		return super.equals(o);
	}

	/**
	 * 返回播放的信息
	 */
	public AudioInfo getAudioInfo() {
		// Built once and cached, so later model changes are not reflected; relatedId is always the
		// outer message's id, and showLarge is true only when there is no repost.
		if (null != mAudioInfo) {
			return mAudioInfo;
		}
		mAudioInfo = new AudioInfo();
		if (null == getDisplayModel()) {
			mAudioInfo.setAudioUrl("");
			mAudioInfo.setRelatedId(getMsg().getMsgId());
		} else {
			mAudioInfo.setAudioUrl(getDisplayModel().getAudioUrl());
			// A null audio length is stored as 0.
			if (getDisplayModel().getAudioLength() == null) {
				mAudioInfo.setAudioLength(0);
			} else {
				mAudioInfo.setAudioLength(getDisplayModel().getAudioLength());
			}

			mAudioInfo.setRelatedId(getMsg().getMsgId());
			if (null == rtMsg) {
				mAudioInfo.setShowLarge(true);
			} else {
				mAudioInfo.setShowLarge(false);
			}
		}
		return mAudioInfo;
	}

	public MentionsList getMentionsList() {
		// Prefers the outer message's encoded mentions, falls back to the repost's, and returns
		// null when neither has any.
		if (null == mentionsList) {

			String mentions = msg.getMentions();
			if (!Utils.isEmpty(mentions)) {
				mentionsList = new MentionsList(mentions);
			} else {
				if (null != rtMsg) {
					String rtMentions = rtMsg.getMentions();
					if (!Utils.isEmpty(rtMentions)) {
						mentionsList = new MentionsList(rtMentions);
					}
				}
			}
		}
		return mentionsList;
	}
}
