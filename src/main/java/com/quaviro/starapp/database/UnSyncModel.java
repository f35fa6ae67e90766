/*
 * Carries one record of text, creation time, picture, audio and location fields between callers,
 * with nothing but constructors, getters and setters.
 */
package com.quaviro.starapp.database;

/**
 * 未同步消息表
 * 
 */
public class UnSyncModel {

    /**
     * id is a boxed Long, so it can be null, as it is after the no-argument constructor.
     */
    private Long id;
    private String content;
    private java.util.Date createTime;
    private String picUrl;
    private String picSize;
    private String audioUrl;
    /**
     * Coordinates and place are kept as strings; nothing here parses or range-checks them.
     */
    private String geo_lng;
    private String geo_lat;
    private String geo_location;

    public UnSyncModel() {
    }

    public UnSyncModel(Long id) {
        this.id = id;
    }

    /**
     * Arguments are assigned in declared field order, so callers must pass them in that order.
     * Nothing is validated or copied: createTime keeps the caller's Date instance, so later
     * changes to that Date show here.
     */
    public UnSyncModel(Long id, String content, java.util.Date createTime, String picUrl,
            String picSize, String audioUrl, String geo_lng, String geo_lat, String geo_location) {
        this.id = id;
        this.content = content;
        this.createTime = createTime;
        this.picUrl = picUrl;
        this.picSize = picSize;
        this.audioUrl = audioUrl;
        this.geo_lng = geo_lng;
        this.geo_lat = geo_lat;
        this.geo_location = geo_location;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public java.util.Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(java.util.Date createTime) {
        this.createTime = createTime;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPicSize() {
        return picSize;
    }

    public void setPicSize(String picSize) {
        this.picSize = picSize;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getGeo_lng() {
        return geo_lng;
    }

    public void setGeo_lng(String geo_lng) {
        this.geo_lng = geo_lng;
    }

    public String getGeo_lat() {
        return geo_lat;
    }

    public void setGeo_lat(String geo_lat) {
        this.geo_lat = geo_lat;
    }

    public String getGeo_location() {
        return geo_location;
    }

    public void setGeo_location(String geo_location) {
        this.geo_location = geo_location;
    }

}
