/*
 * Turns an incoming notification element into a NotificationIQ by pulling parser events one at a
 * time and copying the text of each known child element into the matching setter. Parsing stops at
 * the closing notification tag, and the filled object is returned to Smack. Several element names
 * and JSON keys all write to the same data ID, so the value met last in the stream is the one
 * kept.
 */
package com.quaviro.tools.elderen.client;

import android.util.Log;

import com.quaviro.tools.utils.Utils;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class NotificationIQProvider implements IQProvider {

	private static final String LOGTAG = XmppUtil
			.makeLogTag(NotificationIQ.class);

	public NotificationIQProvider() {
	}

	public IQ parseIQ(XmlPullParser parser) throws Exception {
		Log.d(LOGTAG, "NotificationIQProvider parseIQ" + parser);
		NotificationIQ notification = new NotificationIQ();

		boolean done = false;
		while (!done) {
			// Each pass takes one event. Child elements not named below are stepped over tag by
			// tag, and their text is ignored.
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				Log.d(LOGTAG, "NotificationIQProvider:" + parser.getName());

				// The checks are separate ifs, not else-if. After nextText the parser sits on the
				// matching end tag, which has the same name, so no later check matches the same
				// element.
				if ("alert".equals(parser.getName())) {
					notification.setAlert(parser.nextText());
				} 
				if ("badge".equals(parser.getName())) {
					notification.setBadge(parser.nextText());
				} 
				if ("sound".equals(parser.getName())) {
					notification.setSound(parser.nextText());
				} 
				if ("data".equals(parser.getName())) {
					Log.d(
							LOGTAG,
							"NotificationIQProvider data getAttributeCount:"
									+ parser.getAttributeCount());
					// A data element with any attribute gives its first attribute value as the
					// data type, and its body is not read here. A data element with no attributes
					// has its text read as JSON.
					if(parser.getAttributeCount() > 0){
						Log.d(
								LOGTAG,
								"NotificationIQProvider Attribute 0:"
										+ parser.getAttributeValue(0));
						notification.setDataType(parser.getAttributeValue(0));
					}else{
						String text = "";
						try {
							text = parser.nextText();
							if(!Utils.isEmpty(text)){
								JSONObject jsonNotify = new JSONObject(text);
								// Keys are checked in a fixed order and each one overwrites
								// dataId, so {"sid":"5","dataId":"9"} ends with "9".
								if(jsonNotify.has("sid")){
									notification.setDataId(jsonNotify.optString("sid"));
								}
								if(jsonNotify.has("newsId")){
									notification.setDataId(jsonNotify.optString("newsId"));
								}
								if(jsonNotify.has("imageId")){
									notification.setDataId(jsonNotify.optString("imageId"));
								}
								if(jsonNotify.has("traceId")){
									notification.setDataId(jsonNotify.optString("traceId"));
								}
								if(jsonNotify.has("dataId")){
									notification.setDataId(jsonNotify.optString("dataId"));
								}
							}
						} catch (Exception e) {
							// Bad JSON, or a data element holding child elements, lands here. The
							// notification keeps what it already had, and the loop goes on.
							Log.d(
									LOGTAG,
									"NotificationIQProvider data text:" + text);
						}
					}
				} 
				if ("source".equals(parser.getName())) {
					notification.setDataSource(parser.nextText());
				} 
				if ("fromUid".equals(parser.getName())) {
					notification.setDataFromUid(parser.nextText());
				} 
				// Plain sid, imageId, traceId, newsId and dataId elements all feed dataId too, and
				// whichever comes last in the document wins.
				if ("sid".equals(parser.getName())) {
					notification.setDataId(parser.nextText());
				} 
				if ("imageId".equals(parser.getName())) {
					notification.setDataId(parser.nextText());
				} 
				if ("traceId".equals(parser.getName())) {
					notification.setDataId(parser.nextText());
				} 
				if ("newsId".equals(parser.getName())) {
					notification.setDataId(parser.nextText());
				} 
				if ("dataId".equals(parser.getName())) {
					notification.setDataId(parser.nextText());
				} 
				if ("cid".equals(parser.getName())) {
					notification.setDataCid(parser.nextText());
				} 
				if ("unreadCount".equals(parser.getName())) {
					notification.setUnreadCount(parser.nextText());
				} 
				if ("version".equals(parser.getName())) {
					notification.setVersion(parser.nextText());
				} 
				if ("url".equals(parser.getName())) {
					notification.setUrl(parser.nextText());
				} 
				if ("description".equals(parser.getName())) {
					notification.setDescription(parser.nextText());
				} 
				if ("updateStrategy".equals(parser.getName())) {
					notification.setUpdateStrategy(parser.nextText());
				} 

			} else if (eventType == XmlPullParser.END_TAG) {
				// Only the closing notification tag ends the loop; other end tags just move on.
				if ("notification".equals(parser.getName())) {
					done = true;
				}
			}
		}
		return notification;
	}
}
