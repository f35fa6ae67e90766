/*
 * Mutable bag of fields for one post, read and written directly.
 */
package com.quaviro.starapp.entity;

/**
 * 发布一条动态时要提交的内容：文字、图片/语音的上传 id、转发的原动态 id、@ 的用户和位置。
 */
public class UploadMsgInfo {
	public String content;
	public String picId;
	public String rtId;
	public String audioId;
	public String alertId;
	public String mPosInfo;
	public float latitude;
	public float longitude;

	public void setPicId(String picId) {
		this.picId = picId;
	}

	public void setAudioId(String audioId) {
		this.audioId = audioId;
	}

	/**
	 * Setting back to null means the post carries no picture.
	 */
	public void resetPicId() {
		picId = null;
	}

	public void resetAudioId() {
		audioId = null;
	}
}
