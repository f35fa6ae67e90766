/*
 * Holds one message as a greenDAO entity: author fields, text, picture and audio links, counters,
 * location strings and the liked, favourite and top flags. Most columns use wrapper types so a
 * missing value stays null, while userId is a primitive long and always holds a number. Once
 * __setDaoSession attaches a session, getRtMsgs can load related MsgNode rows on demand, and the
 * entity can delete, update or refresh itself through its own DAO. Until then, or after Java
 * deserialization drops the transient session fields, those calls throw DaoException.
 */
package com.quaviro.starapp.database;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable copies leave out the two transient DAO fields, so a deserialized instance starts
 * detached.
 */
public class MsgModel implements Serializable {

    /**
     * Primary key; getRtMsgs queries related MsgNode rows by it, and MsgNode loads this entity
     * through it.
     */
    private Long msgId;
    /**
     * Text identifier kept next to the numeric msgId.
     */
    private String strId;
    private String userName;
    /** Not-null value. */
    private long userId;
    private String userAvatar;
    private Boolean isArtist;
    /**
     * Stored as a Long; nothing here fixes its unit.
     */
    private Long createTime;
    private String content;
    private String thumbPic;
    private String middlePic;
    private String originalPic;
    private String audioUrl;
    private Integer audioLength;
    /**
     * Counters are nullable Integers, so unboxing an unset one throws NullPointerException.
     */
    private Integer rtNum;
    private Integer likeNum;
    private Integer commentNum;
    private Integer collectNum;
    /**
     * Unlike the other counters, the share count is kept as a String.
     */
    private String shareNum;
    private String mentions;
    private String source;
    private String extData;
    private String extSource;
    /**
     * Longitude, latitude and place name are all kept as Strings, not parsed numbers.
     */
    private String geo_lng;
    private String geo_lat;
    private String geo_location;
    private Boolean favorated;
    private Boolean liked;
    private Boolean isTop;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MsgModelDao myDao;

    /**
     * Cached result of getRtMsgs; null means not loaded yet or reset.
     */
    private List<MsgNode> rtMsgs;

    /**
     * Leaves every field null except userId, which is 0.
     */
    public MsgModel() {
    }

    /**
     * Sets only the key; userId is 0 and every other column is null.
     */
    public MsgModel(Long msgId) {
        this.msgId = msgId;
    }

    /**
     * Sets every column in declaration order; the relation cache and DAO session stay unset.
     */
    public MsgModel(Long msgId, String strId, String userName, long userId, String userAvatar, Boolean isArtist, Long createTime, String content, String thumbPic, String middlePic, String originalPic, String audioUrl, Integer audioLength, Integer rtNum, Integer likeNum, Integer commentNum, Integer collectNum, String shareNum, String mentions, String source, String extData, String extSource, String geo_lng, String geo_lat, String geo_location, Boolean favorated, Boolean liked, Boolean isTop) {
        this.msgId = msgId;
        this.strId = strId;
        this.userName = userName;
        this.userId = userId;
        this.userAvatar = userAvatar;
        this.isArtist = isArtist;
        this.createTime = createTime;
        this.content = content;
        this.thumbPic = thumbPic;
        this.middlePic = middlePic;
        this.originalPic = originalPic;
        this.audioUrl = audioUrl;
        this.audioLength = audioLength;
        this.rtNum = rtNum;
        this.likeNum = likeNum;
        this.commentNum = commentNum;
        this.collectNum = collectNum;
        this.shareNum = shareNum;
        this.mentions = mentions;
        this.source = source;
        this.extData = extData;
        this.extSource = extSource;
        this.geo_lng = geo_lng;
        this.geo_lat = geo_lat;
        this.geo_location = geo_location;
        this.favorated = favorated;
        this.liked = liked;
        this.isTop = isTop;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete, update and refresh throw afterwards.
        myDao = daoSession != null ? daoSession.getMsgModelDao() : null;
    }

    public Long getMsgId() {
        return msgId;
    }

    /**
     * Changing the key does not clear a list getRtMsgs already loaded; call resetRtMsgs so the
     * next getRtMsgs queries with the new key.
     */
    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public String getStrId() {
        return strId;
    }

    public void setStrId(String strId) {
        this.strId = strId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** Not-null value. */
    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public Boolean getIsArtist() {
        return isArtist;
    }

    public void setIsArtist(Boolean isArtist) {
        this.isArtist = isArtist;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getThumbPic() {
        return thumbPic;
    }

    public void setThumbPic(String thumbPic) {
        this.thumbPic = thumbPic;
    }

    public String getMiddlePic() {
        return middlePic;
    }

    public void setMiddlePic(String middlePic) {
        this.middlePic = middlePic;
    }

    public String getOriginalPic() {
        return originalPic;
    }

    public void setOriginalPic(String originalPic) {
        this.originalPic = originalPic;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public Integer getAudioLength() {
        return audioLength;
    }

    public void setAudioLength(Integer audioLength) {
        this.audioLength = audioLength;
    }

    public Integer getRtNum() {
        return rtNum;
    }

    public void setRtNum(Integer rtNum) {
        this.rtNum = rtNum;
    }

    /**
     * Returns null when no count was set.
     */
    public Integer getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(Integer likeNum) {
        this.likeNum = likeNum;
    }

    public Integer getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(Integer commentNum) {
        this.commentNum = commentNum;
    }

    public Integer getCollectNum() {
        return collectNum;
    }

    public void setCollectNum(Integer collectNum) {
        this.collectNum = collectNum;
    }

    public String getShareNum() {
        return shareNum;
    }

    public void setShareNum(String shareNum) {
        this.shareNum = shareNum;
    }

    public String getMentions() {
        return mentions;
    }

    public void setMentions(String mentions) {
        this.mentions = mentions;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public String getExtSource() {
        return extSource;
    }

    public void setExtSource(String extSource) {
        this.extSource = extSource;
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

    public Boolean getFavorated() {
        return favorated;
    }

    public void setFavorated(Boolean favorated) {
        this.favorated = favorated;
    }

    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    /**
     * Null when the flag was never set, so callers that unbox it must check first.
     */
    public Boolean getIsTop() {
        return isTop;
    }

    public void setIsTop(Boolean isTop) {
        this.isTop = isTop;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public synchronized List<MsgNode> getRtMsgs() {
        // The first access queries the MsgNode DAO for rows keyed to msgId and keeps that list.
        // Later calls return the same list until resetRtMsgs, even if the database changes.
        if (rtMsgs == null) {
            // A detached entity fails here only when no list has been loaded yet.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MsgNodeDao targetDao = daoSession.getMsgNodeDao();
            rtMsgs = targetDao._queryMsgModel_RtMsgs(msgId);
        }
        return rtMsgs;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetRtMsgs() {
        rtMsgs = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only when __setDaoSession receives a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Overwrites this object's columns with the values stored in its row.
        myDao.refresh(this);
    }

}
