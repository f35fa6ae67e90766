/*
 * A serializable share payload holding title, text, link, thumbnail, original-image and audio URLs
 * plus the target platform id. It can also carry an in-memory Bitmap, which is recycled whenever
 * it is replaced or cleared. checkContent measures the text plus the link against the limit for
 * the given platform.
 */
package com.quaviro.tools.openshare;

import android.graphics.Bitmap;

import com.quaviro.tools.utils.Utils;

import java.io.Serializable;

public class ShareEntity implements Serializable{
	
	/**
	 * A fixed id keeps earlier serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -241312351244402655L;

	private long				msgId = 0;
	private String				title = "";
	private String				userName = "";
	private String				content = "";
	private String				wallContent = "";
	private String				url = "";
	private String				thumbnailPic = "";
	private String				orgPic = "";//原始图片
	private String				audioUrl = "";
		
	private int shareType;
	
	/**
	 * Transient, so it is null after deserialization and must be set again.
	 */
	private transient Bitmap  mBitmapPic;
	
	/**
	 * userName, wallContent and orgPic keep their empty defaults, and shareType stays 0, which
	 * equals ShareConfig.NULL.
	 */
	public ShareEntity(long msgId, String title, String content, String url, String thumbUrl, String audioUrl) {
		this.msgId = msgId;
		this.title = title;
		this.content = content;
		this.url = url;
		this.thumbnailPic = thumbUrl;
		this.audioUrl = audioUrl;
	}
	
	/**
	 * msgId stays 0 and audioUrl stays empty with this constructor.
	 */
	public ShareEntity(String title, String content, String thumbUrl, String url) {
		this.title = title;
		this.content = content;
		this.thumbnailPic = thumbUrl;
		this.url = url;
	}
	
	public String getUser() {
		return userName;
	}

	public void setUser(String user) {
		this.userName = user;
	}

	public String getOrgPic() {
		return orgPic;
	}

	public void setOrgPic(String orgPic) {
		this.orgPic = orgPic;
	}
	
	
	public long getMsgId() {
		return msgId;
	}

	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getContent() {
		return content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public String getWallContent() {
		return wallContent;
	}

	public void setWallContent(String wallContent) {
		this.wallContent = wallContent;
	}

	public String getUrl() {
		return url;
	}

	public String getThumbnailPic() {
		return thumbnailPic;
	}
	
	public String getAudioUrl() {
		return audioUrl;
	}

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public void setThumbnailPic(String thumbnailPic) {
		this.thumbnailPic = thumbnailPic;
	}

	public Bitmap getBitmapPic() {
		return mBitmapPic;
	}
	
	public void clear() {
		// The reference is dropped only when a recycle actually happens; a bitmap that was already
		// recycled is still held.
		if(mBitmapPic!=null && !mBitmapPic.isRecycled()) {
			mBitmapPic.recycle();
			mBitmapPic = null;
		}
	}

	public void setBitmapPic(Bitmap bitmapPic) {
		// The previous bitmap is recycled before the new one is stored, so callers must not keep
		// drawing the old one.
		if(this.mBitmapPic!=null && !this.mBitmapPic.isRecycled()) {
			this.mBitmapPic.recycle();
			this.mBitmapPic = null;
		}
		this.mBitmapPic = bitmapPic;
	}
	
	/***
	 * 内容加链接的长度最多140个字符(人人为240个)
	 * @param shareType    分享类型
	 * @return  内容为空时返回0; 否则为0时内容正好等于上限, 为负数就少了, 为正数就多了.
	 */
	public int	checkContent(int shareType) {
		int	returnLen = 0;
		if(Utils.isEmpty(content)) return returnLen;
		
		// Lengths come from Config.getStringLength as floats, and the sum is rounded up; for
		// example 120.5 and 20 give 141, which is 1 over the limit of 140.
		float org_l = Config.getStringLength(content);
		float org_e = Config.getStringLength(url);
		// Only RENREN gets the 240 limit; every other type, including the WeChat ones and
		// MSG_WALL, is checked against 140.
		if(shareType == ShareConfig.RENREN) {
			returnLen = (int)Math.ceil(org_l + org_e) - 240;
		}else {
			returnLen = (int)Math.ceil(org_l + org_e) - 140;
		}
		return returnLen;
	}
}
