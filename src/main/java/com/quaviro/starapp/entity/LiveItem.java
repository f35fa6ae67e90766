/*
 * Holds one live room's id, title, cover image, start time, online count and stage, parsed from
 * JSON by fromJson into this instance. The start time is kept as the raw string and, when it
 * parses, also as epoch milliseconds. The three LIVE_ constants are string stage codes of the same
 * type as the stage field.
 */
package com.quaviro.starapp.entity;

import com.quaviro.tools.utils.LogUtil;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**  
 * 直播房信息
 */
public class LiveItem implements Serializable {

    /**
     * *预告
     */
    public final static String LIVE_PRE = "1";
    /**
     *正在直播
     */
    public final static String LIVE_ING = "2";
    /**
     * 直播结束
     */
    public final static String LIVE_FIN = "0";
    private static final long serialVersionUID = -7425570880651177714L;

    private long liveId;
    private String title;
    private String picUrl;
    private String liveTime;
    private long joinNum;
    private String statues;
    private long startTime;

    public LiveItem fromJson(JSONObject obj) {
        if (obj != null) {
            liveId = obj.optLong("liveId");
            title = obj.optString("title");
            picUrl = obj.optString("headImg");
            liveTime = obj.optString("startTime");
            // Parses with the JDK's US medium date-time format. A string in any other shape,
            // including the empty string that optString gives for a missing key, is logged and
            // leaves startTime at its previous value, which is 0 on a new instance.
            DateFormat df = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM,
                    SimpleDateFormat.MEDIUM, Locale.US);
            Date date;
            try {
                date = df.parse(liveTime);
                startTime = date.getTime();
                LogUtil.i("startTime:" + startTime);
            }
            catch (ParseException e) {
                LogUtil.e("date:" + e.getMessage());
            }
            joinNum = obj.optLong("onlineCount");
            statues = obj.optString("stage");
        }
        return this;
    }

    public long getLiveId() {
        return liveId;
    }

    public String getTitle() {
        return title;
    }

    public String getLiveTime() {
        return liveTime;
    }

    public long getJoinNum() {
        return joinNum;
    }

    public String getStatues() {
        return statues;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public long getStartTime() {
        return startTime;
    }

}
