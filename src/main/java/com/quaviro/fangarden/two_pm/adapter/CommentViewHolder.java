/*
 * Holds the views of one comment row and switches the row between its audio layout and its text
 * layout, pointing the reply and delete buttons at the copies inside whichever layout is visible.
 */
package com.quaviro.fangarden.two_pm.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.starapp.entity.AudioInfo;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

/**
 * 微吧评论条目的视图持有者.
 * 
 * @ClassName: CommentViewHolder
 */
public class CommentViewHolder
{
    public View mAudioLayout;
    public View mTextLayout;

    public View      mAudioBar;

    public ImageView mAvatarView;
    /** [自己]删除按钮 **/
    public View      mBtnDelete;
    /** 回复按钮. **/
    public View      mBtnReply;
    public TextView  mHeadName;
    public TextView  mText;
    public TextView  mHeadTime;

    /**
     * Looks up the fixed views only; mBtnReply and mBtnDelete stay unset until setAudioView runs.
     */
    public void initHolder(View convertView)
    {
        mAvatarView = (ImageView) convertView.findViewById(R.id.iv_person_avatar);
        mText = (TextView) convertView.findViewById(R.id.tv_info_content);
        mAudioLayout = convertView.findViewById(R.id.ll_discuss_audio);
        mTextLayout = convertView.findViewById(R.id.ll_discuss_content);
        mAudioBar = convertView.findViewById(R.id.rl_item_audio_play);
        mHeadName = (TextView) convertView.findViewById(R.id.tv_person_nick);
        mHeadTime = (TextView) convertView.findViewById(R.id.tv_info_time);
    }

    /**
     * With a null helper nothing changes. Audio that is missing or has an empty URL counts as no
     * audio, and the text layout is shown; otherwise the helper updates the audio bar and the
     * audio layout is shown. Both layouts contain buttons with the same ids, so the lookup is done
     * inside the chosen layout on every bind.
     */
    public void setAudioView(MsgAudioItemHelper helper, AudioInfo audioInfo)
    {
        if (helper != null)
        {
            if (audioInfo == null || Utils.isEmpty(audioInfo.getAudioUrl()))
            {
                ViewUtils.setViewState(mAudioLayout, View.GONE);
                ViewUtils.setViewState(mTextLayout, View.VISIBLE);
                
                mBtnReply = mTextLayout.findViewById(R.id.iv_item_reply);
                mBtnDelete = mTextLayout.findViewById(R.id.iv_item_delete);
            } else
            {
                helper.updateView(audioInfo, mAudioBar);
                ViewUtils.setViewState(mAudioLayout, View.VISIBLE);
                ViewUtils.setViewState(mTextLayout, View.GONE);
                
                mBtnReply = mAudioLayout.findViewById(R.id.iv_item_reply);
                mBtnDelete = mAudioLayout.findViewById(R.id.iv_item_delete);
            }
        }
    }
}
