/*
 * Holds one pushed notification as a Smack IQ, with one string field per notification value and a
 * getter and a logging setter for each. The setters are called while parsing, and the getters by
 * whatever handles the packet afterwards. No field is required, so any getter may return null.
 * When the packet is written out, getChildElementXML serializes only the alert, inside a
 * notification element in the elderen:iq:notification namespace.
 */
package com.quaviro.tools.elderen.client;

import android.util.Log;

import org.jivesoftware.smack.packet.IQ;

/**
 * IQ packet for the "elderen:iq:notification" namespace; fields are filled by
 * NotificationIQProvider and all values are kept as raw strings, with no parsing or validation.
 */
public class NotificationIQ extends IQ {

	/**
	 * makeLogTag ignores its argument and returns the shared "Elderen" tag, so these log lines
	 * share one tag with the rest of the client.
	 */
	private static final String LOGTAG = XmppUtil
			.makeLogTag(NotificationIQ.class);

	private String alert;
	private String badge;
	private String sound;
	/**
	 * Filled from the first attribute of a data element, whatever that attribute's name is.
	 */
	private String dataType;
	private String dataSource;
	private String dataFromUid;// 上述类型通知来源用户
	/**
	 * One slot is fed by several source keys. When more than one is present, the last one written
	 * wins, so only one ID survives.
	 */
	private String dataId;// 上述类型通知来源ID
	private String dataCid;// 上述类型通知会话Id
	/**
	 * Kept as text, so callers must parse it themselves and be ready for null.
	 */
	private String unreadCount;// 未读
	
	private String version;
    private String url;
    private String description;
    private String updateStrategy;


	public NotificationIQ() {
	}

	/**
	 * Returns the XML sub-document of the extension sub-packet.
	 * 
	 * 
	 * @return the XML sub-document of the extension sub-packet.
	 */
	public String getChildElementXML() {
		// The element is built by hand. A null alert gives an empty notification element; alert
		// "hi" gives <notification
		// xmlns="elderen:iq:notification"><alert>hi</alert></notification> followed by one space.
		StringBuilder buf = new StringBuilder();
		buf.append("<").append("notification")
				.append(" xmlns=\"").append("elderen:iq:notification")
				.append("\">");
		if (alert != null) {
			buf.append("<").append("alert")
					.append(">");
			buf.append(alert);
			buf.append("</").append("alert")
					.append(">");
		}

		buf.append("</").append("notification")
				.append("> ");
		Log.d(LOGTAG, "getChildElementXML:" + buf.toString());
		return buf.toString();
	}

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		// Each setter logs the value it receives before storing it, so parsed notification
		// contents appear in the debug log.
		Log.d(LOGTAG,"NotificationIQ setAlert:" + alert);
		this.alert = alert;
	}
	
	public String getBadge() {
		return badge;
	}

	public void setBadge(String badge) {
		Log.d(LOGTAG,"NotificationIQ setBadge:" + badge);
		this.badge = badge;
	}
	
	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		Log.d(LOGTAG,"NotificationIQ setSound:" + sound);
		this.sound = sound;
	}
	
	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		Log.d(LOGTAG,"NotificationIQ setDataType:" + dataType);
		this.dataType = dataType;
	}
	
	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		Log.d(LOGTAG,"NotificationIQ setDataSource:" + dataSource);
		this.dataSource = dataSource;
	}
	
	public String getDataFromUid() {
		return dataFromUid;
	}

	public void setDataFromUid(String dataFromUid) {
		Log.d(LOGTAG,"NotificationIQ setDataFromUid:" + dataFromUid);
		this.dataFromUid = dataFromUid;
	}
	
	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		Log.d(LOGTAG,"NotificationIQ setDataId:" + dataId);
		this.dataId = dataId;
	}
	
	public String getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(String unreadCount) {
		Log.d(LOGTAG,"NotificationIQ setUnreadCount:" + unreadCount);
		this.unreadCount = unreadCount;
	}
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		Log.d(LOGTAG,"NotificationIQ setVersion:" + version);
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		Log.d(LOGTAG,"NotificationIQ setUrl:" + url);
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		Log.d(LOGTAG,"NotificationIQ setDescription:" + description);
		this.description = description;
	}

	public String getUpdateStrategy() {
		return updateStrategy;
	}

	public void setUpdateStrategy(String updateStrategy) {
		Log.d(LOGTAG,"NotificationIQ setUpdateStrategy:" + updateStrategy);
		this.updateStrategy = updateStrategy;
	}

	public String getDataCid() {
		return dataCid;
	}

	public void setDataCid(String dataCid) {
		Log.d(LOGTAG,"NotificationIQ setDataCid:" + dataCid);
		this.dataCid = dataCid;
	}
	
}
