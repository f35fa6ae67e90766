/*
 * Parses one comment from either of two JSON shapes. fromLiveJson reads a live-room comment whose
 * content may be URL-decoded. fromJson reads a regular comment with audio, author, an optional
 * replied-to comment and mentions. Both fill this instance in place and return it, so a new object
 * can be parsed in one expression. The replied-to comment is kept as a nested CommentItem whose
 * author name and id come out through getReplyName and getReplyId; getAudioInfo wraps the audio
 * fields in a cached AudioInfo, and equality rests on id alone.
 */
package com.quaviro.starapp.entity;

import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.StringUtils;
import com.quaviro.tools.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

/**  
 * 评论数据类
 */
public class CommentItem {

    public long getId() {
        return id;
    }

    public long getCreatAt() {
        return creatAt;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public int getAudioLength() {
        return audioLength;
    }

    public String getText() {
        return text;
    }

    public String getReplyName() {
        // With no replied-to comment this gives the empty string, and getReplyId below gives 0.
        return mReplyItem == null ? "" : mReplyItem.userName;
    }

    public long getReplyId() {
        return mReplyItem == null ? 0 : mReplyItem.userId;
    }

    public String getCreatedStr() {
        return createdStr;
    }

    public MentionsList getMentionsList() {
        return mentionsList;
    }

    private long id;
    private long creatAt;
    private long userId;
    private String userName;
    private String avatarUrl;
    private String audioUrl;
    private int audioLength;
    private String createdStr;
    private String text;
    private CommentItem mReplyItem;
    private MentionsList mentionsList;

    public CommentItem() {

    }

    public CommentItem(long Id) {
        this.id = Id;
    }

    public CommentItem fromLiveJson(JSONObject obj) {
        if (obj != null) {
            String str = obj.optString("content");
            // The content is URL-decoded only when StringUtils.isUTF8 accepts it. If decoding
            // throws, the raw string is kept and passed to parseHtml.
            if (StringUtils.isUTF8(str)) {
                try {
                    str = URLDecoder.decode(str, "utf-8");
                }
                catch (UnsupportedEncodingException e) {
                    LogUtil.e("UnsupportedEncodingException:" + e.getMessage());
                }
            }
            text = Utils.parseHtml(str);
            id = obj.optLong("commentId");
            userId = obj.optLong("userId");
            userName = obj.optString("userName");
            createdStr = obj.optString("dateCreatedStr");
        }
        return this;
    }

    public CommentItem fromJson(JSONObject obj) {
        if (obj != null) {
            text = Utils.parseHtml(obj.optString("text"));
            id = obj.optLong("id");
            creatAt = obj.optLong("createdAt");
            audioUrl = obj.optString("audioUrl");
            audioLength = obj.optInt("audioDuration");
            if (obj.optJSONObject("user") != null) {
                // optJSONObject returns null when "user" is absent or not an object; the user
                // fields are then left unset.
                userId = obj.optJSONObject("user").optLong("uid");
                avatarUrl = obj.optJSONObject("user").optString("smallAvatar");
                userName = obj.optJSONObject("user").optString("nickName");
            }
            // A present but null or non-object originalComment leaves mReplyItem null. The nested
            // item reads the same keys as the outer one but skips parseHtml and never recurses, so
            // only one reply level is kept.
            if (obj.has("originalComment")) {
                JSONObject reply = obj.optJSONObject("originalComment");
                if (reply != null) {
                    mReplyItem = new CommentItem();
                    mReplyItem.text = reply.optString("text");
                    mReplyItem.id = reply.optLong("id");
                    mReplyItem.creatAt = reply.optLong("createdAt");
                    mReplyItem.audioUrl = reply.optString("audioUrl");
                    mReplyItem.audioLength = reply.optInt("audioDuration");
                    if (reply.optJSONObject("user") != null) {
                        mReplyItem.userId = reply.optJSONObject("user").optLong("uid");
                        mReplyItem.avatarUrl = reply.optJSONObject("user").optString("smallAvatar");
                        mReplyItem.userName = reply.optJSONObject("user").optString("nickName");
                    }
                }
            }
            // MentionsList receives whatever optJSONArray returns, which is null when mentions is
            // present but not an array.
            if (obj.has("mentions")) {
                mentionsList = new MentionsList(obj.optJSONArray("mentions"));
            }
        }
        return this;
    }

    private AudioInfo mAudioInfo;

    /**
     * Built on the first call and cached. Later changes to this comment, such as a second fromJson
     * call, do not reach the cached AudioInfo, which is always marked to show large.
     */
    public AudioInfo getAudioInfo() {
        if (mAudioInfo != null) {
            return mAudioInfo;
        }
        else {
            mAudioInfo = new AudioInfo();
            mAudioInfo.setAudioUrl(audioUrl);
            mAudioInfo.setAudioLength(audioLength);
            mAudioInfo.setRelatedId(id);
            mAudioInfo.setShowLarge(true);
            return mAudioInfo;
        }

    }

    @Override
    public boolean equals(Object o) {
        // Two comments are equal when their ids match, regardless of text or author.
        if (o != null && o instanceof CommentItem) {
            CommentItem item = (CommentItem)o;
            return item.getId() == this.getId();
        }
        return false;
    }
}
