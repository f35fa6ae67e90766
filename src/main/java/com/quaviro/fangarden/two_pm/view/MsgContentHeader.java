/*
 * Shows one message in full as the header of the discussion screen. It inflates the wall item
 * layout and binds it through MsgViewHolder. The message is read again from
 * MsgDiscussHelper.getCurItem on every update and every click, so the header follows whatever item
 * the helper holds. Delete, like and share are passed to the host activity cast to
 * MsgDiscussActivity, so those buttons work only when this view lives in that activity. showAlert
 * asks before deleting, and only a confirm calls processDelete on the activity.
 */
package com.quaviro.fangarden.two_pm.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.activity.ImageShowActivity;
import com.quaviro.fangarden.two_pm.activity.LocationShowActivity;
import com.quaviro.fangarden.two_pm.activity.MsgDiscussActivity;
import com.quaviro.fangarden.two_pm.activity.PersonInfoActivity;
import com.quaviro.fangarden.two_pm.adapter.MsgAudioItemHelper;
import com.quaviro.fangarden.two_pm.adapter.MsgViewHolder;
import com.quaviro.starapp.acthelper.MsgDiscussHelper;
import com.quaviro.starapp.database.MsgModel;
import com.quaviro.starapp.entity.LocationInfo;
import com.quaviro.starapp.entity.MsgItem;
import com.quaviro.starapp.utils.UtilsHelper;
import com.quaviro.tools.openshare.BaseDialog;
import com.quaviro.tools.openshare.ShareAlertDialog;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

/***
 * 消息内容
 */
public class MsgContentHeader extends RelativeLayout implements View.OnClickListener {

    private MsgAudioItemHelper mAudioHelper;
    /**
     * Supplies the current item. It is queried on demand rather than copied here.
     */
    private MsgDiscussHelper   mTaskHelper;
    private MsgViewHolder      mViewHolder;
    private Context            mContext;

    public MsgContentHeader(Context context, MsgAudioItemHelper audioHelper, MsgDiscussHelper taskHelper) {
        super(context);
        mContext = context;
        this.mAudioHelper = audioHelper;
        this.mTaskHelper = taskHelper;
        // With a non-null root, inflate attaches the layout to this view and returns this view, so
        // v and this refer to the same view.
        View v = LayoutInflater.from(context).inflate(R.layout.vw_msg_item_wall, this);
        mViewHolder = new MsgViewHolder();
        mViewHolder.initHolder(v); // 设置参数

        ViewUtils.setViewState(v.findViewById(R.id.iv_item_line), View.GONE);

        // 调整padding
        mViewHolder.mAllLayout.setPadding(0, UtilsHelper.dip2px(8), 0, UtilsHelper.dip2px(6));
    }

    /**
     * Does nothing while the helper has no current item, so any earlier content stays on screen.
     * Call it again after the item changes; each call rebinds the views and sets the click
     * listeners again.
     */
    public void updateHeaderInfo() {
        MsgItem curItem = mTaskHelper.getCurItem();
        if (curItem == null) {
            return;
        }

        mViewHolder.displayItem(curItem, true);
        // Allows up to 40 lines with no ellipsis, so text beyond 40 lines is cut off without a
        // marker.
        mViewHolder.mOrgContent.setMaxLines(40); // 最多40行
        mViewHolder.mOrgContent.setEllipsize(null);
        // Processes the text again after the line settings are changed, using the item's mention
        // list.
        MsgViewHolder.processContent(mViewHolder.mOrgContent, mContext, true, curItem.getMentionsList());
        mViewHolder.setAudioView(mAudioHelper, curItem.getAudioInfo());

        ViewUtils.setClickListener(mViewHolder.mAudioBar, this);
        ViewUtils.setClickListener(mViewHolder.mInfoPicShow, this);
        ViewUtils.setClickListener(mViewHolder.mLocation, this);
        ViewUtils.setClickListener(mViewHolder.mShareBtn, this);
        ViewUtils.setClickListener(mViewHolder.mLikeBtn, this);
        ViewUtils.setClickListener(mViewHolder.mDelete, this);
        ViewUtils.setClickListener(mViewHolder.mAvatarView, this);
        ViewUtils.setClickListener(mViewHolder.mAllLayout, this);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_person_avatar :
                // Checks both the item and its display model before reading the user id and name
                // for the profile screen.
                if (mTaskHelper.getCurItem() == null) {
                    return;
                }
                MsgModel data = mTaskHelper.getCurItem().getDisplayModel();
                if (data == null) {
                    return;
                }
                Intent intent = new Intent(mContext, PersonInfoActivity.class);
                intent.putExtra("person_id", data.getUserId());
                intent.putExtra("person_name", data.getUserName());
                mContext.startActivity(intent);
                break;
            case R.id.rl_item_audio_play :
                // Passes the tapped view so the audio helper can act on that view when it starts
                // or stops playback.
                mAudioHelper.ctrlPlayState(mContext, mTaskHelper.getCurItem().getAudioInfo(), v);
                break;
            case R.id.iv_info_image_show :
                if (mTaskHelper.getCurItem() == null) {
                    return;
                }

                String url = mTaskHelper.getCurItem().getDisplayModel().getOriginalPic();
                // A message with no original picture ignores the tap.
                if (Utils.isEmpty(url)) {
                    return;
                }

                ImageShowActivity.showImage(mContext, url);
                break;
            case R.id.tv_info_location :
                LocationInfo location = mTaskHelper.getCurItem().getLocation();
                // Opens the map screen only when the message has a location.
                if (location != null) {
                    Intent intent2 = new Intent(mContext, LocationShowActivity.class);
                    intent2.putExtra("pos_info", location);
                    mContext.startActivity(intent2);
                }
                break;
            case R.id.iv_item_delete:
                ((MsgDiscussActivity)mContext).clickDelete();
                break;
            case R.id.tv_info_like_num:
            case R.id.tv_item_share:
                ((MsgDiscussActivity)mContext).clickBtn(mTaskHelper.getCurItem(), v, -1);
                break;
            default :
                break;
        }
    }
    
    /**
     * Each call builds a new confirm dialog with the delete message.
     */
    public void showAlert(){
        final String desStr = mContext.getResources().getString(R.string.delete_msg_alert);
        final ShareAlertDialog dialog = new ShareAlertDialog(mContext, new DelDialogListener(), 1, desStr);
        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * 更改评论数量
     */
    public void updateCMNum(int count) {
        // Writes the comment count into the discuss button's text.
        ViewUtils.setTextView(mViewHolder.mDiscussBtn, count);
    }

    class DelDialogListener implements BaseDialog.MyDialogListener {

        @Override
        public boolean onResult(boolean isCancel) {
            // Only a confirm deletes; cancel just closes the dialog.
            if (!isCancel){
                ((MsgDiscussActivity) mContext).processDelete();
            }
            return true;
        }

    }
}
