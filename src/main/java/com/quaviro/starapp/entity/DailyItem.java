/*
 * Holds one announcement entry read from JSON. The show value comes from the outer object; the
 * text, date code, audio and video URLs with their durations, and three picture sizes come from a
 * nested announce object. fromJson fills this instance in place and returns it, and the getters
 * and setters only read and write these fields.
 */
package com.quaviro.starapp.entity;

import org.json.JSONObject;

/**  
 * 公告信息
 */
public class DailyItem {

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDatacode() {
        return datacode;
    }

    public void setDatacode(String dateCode) {
        this.datacode = dateCode;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public int getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(int audioDuration) {
        this.audioDuration = audioDuration;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getPicThumb() {
        return picThumb;
    }

    public void setPicThumb(String pictureThumb) {
        this.picThumb = pictureThumb;
    }

    public String getPicMid() {
        return picMid;
    }

    public void setPicMid(String pictureMid) {
        this.picMid = pictureMid;
    }

    public String getPicOrg() {
        return picOrg;
    }

    public void setPicOrg(String pictureOrg) {
        this.picOrg = pictureOrg;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    private String text;
    private String datacode;
    private String audio;
    private String picThumb;
    private String picMid;
    private String picOrg;
    private String video;
    private int audioDuration;
    private int videoDuration;
    private int show;

    public DailyItem fromJson(JSONObject obj) {
        if (obj != null) {
            // show falls back to 0 when missing, and it is read even when announce is absent.
            show = obj.optInt("show", 0);
            // Without an announce object, every other field keeps its previous value, which is
            // null or 0 on a new instance.
            if (obj.optJSONObject("announce") != null) {
                JSONObject objNotice = obj.optJSONObject("announce");
                this.text = objNotice.optString("text");
                // The date code is accepted under either datecode or dateCode, lowercase first.
                // With neither key the field keeps its previous value, whereas the other strings
                // become empty through optString.
                if (objNotice.has("datecode"))
                    this.datacode = objNotice.optString("datecode");
                else if (objNotice.has("dateCode"))
                    this.datacode = objNotice.optString("dateCode");
                this.audio = objNotice.optString("audioUrl");
                this.picThumb = objNotice.optString("thumbnailPic");
                this.picMid = objNotice.optString("middlePic");
                this.picOrg = objNotice.optString("originalPic");
                this.video = objNotice.optString("videoUrl");
                this.audioDuration = objNotice.optInt("audioDuration", 0);
                this.videoDuration = objNotice.optInt("videoDuration", 0);
            }
        }
        return this;
    }
}
