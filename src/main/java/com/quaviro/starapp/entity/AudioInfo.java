/*
 * Describes one playable audio clip by the id of the item it belongs to, its URL, its length and a
 * display-size flag. It is built either from a ChatModel or through setters, as
 * CommentItem.getAudioInfo does. Equality rests on the related id plus the URL, so the same clip
 * built twice compares equal.
 */
package com.quaviro.starapp.entity;

import com.quaviro.starapp.database.ChatModel;
import com.quaviro.tools.utils.Utils;

import java.io.Serializable;

/**  
 * 音频数据类
 */
public class AudioInfo implements Serializable {

    public AudioInfo() {

    }

    public AudioInfo(ChatModel chatItem) {
        relatedId = chatItem.getId();
        // A URL that Utils.isEmpty accepts, or one containing mp3 anywhere (for example
        // x.mp3?t=1), is kept as is; any other URL becomes the empty string.
        if (Utils.isEmpty(chatItem.getAudioUrl()) || chatItem.getAudioUrl().contains("mp3")) {
            this.audioUrl = chatItem.getAudioUrl();
        }
        else {
            this.audioUrl = "";
        }
        audioLength = chatItem.getAudioDuration();

    }

    public long getRelatedId() {
        return relatedId;
    }

    public void setRelatedId(long relatedId) {
        this.relatedId = relatedId;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public int getAudioLength() {
        // Reports at least 1 for a clip that has a URL but a stored length of 0: a URL with
        // audioLength 0 gives 1, while no URL with length 0 gives 0.
        if (audioLength == 0 && !Utils.isEmpty(audioUrl)) {
            return 1;
        }
        return audioLength;
    }

    public void setAudioLength(int audioLength) {
        this.audioLength = audioLength;
    }

    public boolean isShowLarge() {
        return isShowLarge;
    }

    public void setShowLarge(boolean isShowLarge) {
        this.isShowLarge = isShowLarge;
    }

    private long relatedId;
    private String audioUrl;
    private int audioLength;
    private boolean isShowLarge;

    @Override
    public String toString() {
        return "audioLength:" + audioLength + ",audioUrl:" + audioUrl + "," + "relatedId:" + relatedId;
    }

    /**
     * Equal when the related id and URL match; a null URL matches only a null URL, and
     * hashCode is not overridden.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof AudioInfo) {
            AudioInfo temp = (AudioInfo)o;
            if (temp.getRelatedId() == relatedId && (temp.getAudioUrl() == null ? audioUrl == null : temp.getAudioUrl().equals(audioUrl))) {
                return true;
            }
        }
        return false;
    }
}
