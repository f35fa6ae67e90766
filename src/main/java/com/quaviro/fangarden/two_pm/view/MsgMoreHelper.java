/*
 * Handles the like, share and comment buttons on message items for several screens. processClick
 * stores the tapped item and blocks artist messages for users without rights by showing the VIP
 * hint. It then acts on the view id. A like is sent through TaskHelper with this object as the
 * listener. onTaskFinish posts the result to mHandler, sets the liked flag, and either lets
 * PersonInfoActivity or MsgWallActivity refresh the row or animates the button itself. Sharing
 * fills a reused OpenShareFragment, and the host must forward OAuth activity results to it through
 * setTecentOauth and setWeiboOauth.
 */
package com.quaviro.fangarden.two_pm.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.activity.MsgDiscussActivity;
import com.quaviro.fangarden.two_pm.activity.MsgWallActivity;
import com.quaviro.fangarden.two_pm.activity.PersonInfoActivity;
import com.quaviro.fangarden.two_pm.fragment.FragmentHelper;
import com.quaviro.fangarden.two_pm.utils.ConfigUtils;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.database.MsgModel;
import com.quaviro.starapp.entity.MsgItem;
import com.quaviro.starapp.entity.MsgOperation;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.openshare.OpenShareFragment;
import com.quaviro.tools.openshare.ShareEntity;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

/***
 * 消息点赞,分享以及评论的，公用代码
 */
public class MsgMoreHelper implements ITaskListener {

    /**
     * Row position of the pending like. It is -1 until the first like tap and is passed to the
     * activity's processlikeOk.
     */
    private int                mLikePos    = -1;
    private FragmentActivity   mContext;
    private int                mMsgType;
    /**
     * Set on a like tap and cleared when a result arrives, so a second like request cannot start
     * while one is pending.
     */
    private boolean            mInLiking;
    private OpenShareFragment  mShareFragment;
    /**
     * new Handler() binds to the looper of the thread that runs the constructor. Results are
     * posted to that thread, and after onDestroy sets it to null they are dropped.
     */
    private Handler            mHandler;
    private FragmentManager    mFragManager;
    /**
     * Built with toVip=true, so the hint shows the VIP text and confirm opens the VIP web page.
     */
    private LoginHelper        mLoginHelper;
    private MsgModel           mContent;
    /**
     * Replaced by every valid click, including share and discuss. A like result is applied to
     * whatever item is stored here when the result arrives.
     */
    private MsgItem            mItem;
    public TextView             mLike;
    private boolean mIsDiscuss;

    public MsgMoreHelper(FragmentActivity context, int msgType) {
        this(context, msgType, false);
    }
    
    public MsgMoreHelper(FragmentActivity context, int msgType, boolean isDiscuss) {
        mIsDiscuss = isDiscuss;
        mContext = context;
        mMsgType = msgType;
        mHandler = new Handler();
        mFragManager = context.getSupportFragmentManager();
        mLoginHelper = new LoginHelper(mContext, true);
    }

    /**
     * Changes the type sent with later like requests and put in the detail-screen intent.
     */
    public void updateType(int msgType){
        mMsgType = msgType;
    }

    public void processClick(MsgItem content, View v, int itemPos) {
        if (v == null || content == null || content.getDisplayModel() == null) {
            return;
        }

        this.mItem = content;
        this.mContent = content.getDisplayModel();
        // The rights check runs before the id switch, so a user without rights gets the VIP hint
        // on all three buttons of an artist message.
        if (ViewUtils.parseBool(mContent.getIsArtist()) && !ViewHelper.hasRight()) {
            mLoginHelper.showLoginHint();
            return;
        }

        switch (v.getId()) {
            case R.id.tv_item_share :
                processShare(); // 处理分享
                break;
            case R.id.tv_info_like_num :
                // Taps that come while a like is pending are ignored.
                if (mInLiking) {
                    return;
                } else {
                    mLike = (TextView) v;
                    mLikePos = itemPos;
                    mInLiking = true;
                    // The current liked state decides the request: an already liked message sends
                    // an unlike.
                    if (!mContent.getLiked()) {
                        processLike(true); // 喜欢
                    } else {
                        processLike(false); // 取消喜欢
                    }
                }
                break;
            case R.id.tv_item_discuss:     // 弹出评论内容界面
                // On the discussion screen the comment button asks the activity to prepare comment
                // input instead of opening another detail screen.
                if(!mIsDiscuss){
                    showMsgContent(mItem, true);
                }
                else{
                    if(mContext instanceof MsgDiscussActivity){
                        ((MsgDiscussActivity)mContext).prepareCm();
                    }
                }
                break;
            default :
                break;
        }
    }

    /***
     * 处理分享
     */
    private void processShare() {
        String text = mContent.getContent();
        final String title = mContext.getResources().getString(R.string.share_title);
        if (Utils.isEmpty(text)) {
            // A message without text is shared with the default share_content string.
            text = mContext.getString(R.string.share_content);
        }

        // The share link is built from the message id as a string. The middle picture and the
        // audio URL are sent with it.
        final ShareEntity share = new ShareEntity(mContent.getMsgId(), title, text, ConfigUtils.getWxShareUrl(String.valueOf(mContent.getMsgId())),
                mContent.getMiddlePic(), mContent.getAudioUrl());
        share.setUser(mContent.getUserName());
        share.setOrgPic(mContent.getOriginalPic());

        // One fragment is reused across shares; only its entity is replaced each time.
        if (mShareFragment == null) {
            mShareFragment = new OpenShareFragment();
        }
        mShareFragment.setShareEntity(share);
        LogUtil.i("processShare   " + share.getUrl());
        FragmentHelper.showOrHideFragment(mFragManager, mShareFragment, true);
        mShareFragment.setmContext(mContext);
    }

    public void setTecentOauth(int requestCode, int resultCode, Intent data) {
        if (mShareFragment != null) {
            mShareFragment.setTecentOauth(requestCode, resultCode, data);
        }
    }

    public void setWeiboOauth(int requestCode, int resultCode, Intent data) {
        if (mShareFragment != null) {
            mShareFragment.setWeiboOauth(requestCode, resultCode, data);
        }
    }

    public OpenShareFragment getShareFragment() {
        return mShareFragment;
    }

    @Override
    public void onTaskFinish(final int result, final int requestTask, final Object entity) {
        // With no handler left (after onDestroy) the result is dropped and mInLiking keeps its
        // value.
        if (mHandler != null) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Result 0 is success. Request 34 marks the message liked and 35 marks it
                    // unliked. Any successful result clears mInLiking. A failure clears it only
                    // for 34 or 35, and every failure shows the error toast.
                    if (result == 0) {
                        if (requestTask == 34) {
                            processlikeOk(true);
                            StarApp.getMyApplication().showOkToast(mContext.getString(R.string.msg_like_ok));
                        } else if (requestTask == 35) {
                            processlikeOk(false);
                            StarApp.getMyApplication().showOkToast(mContext.getString(R.string.msg_unlike_ok));
                        }
                        mInLiking = false;
                    } else {
                        if (requestTask == 34 || requestTask == 35) {
                            mInLiking = false;
                        }
                        StarApp.getMyApplication().showErrorToast(entity);
                    }
                }
            });
        }
    }

    private void processlikeOk(boolean like) {
        mContent.setLiked(like);
        // These two activities refresh their own rows from the item and the stored position. Other
        // screens animate the stored like button directly.
        if (mContext instanceof PersonInfoActivity) {
            ((PersonInfoActivity) mContext).processlikeOk(mItem, mLikePos); 
        }else if (mContext instanceof MsgWallActivity) {
            ((MsgWallActivity) mContext).processlikeOk(mItem, mLikePos);     
        }else{
            // Goes up two parents from the like text to find the row that holds iv_anim_like, so
            // the layout must nest the button that deep.
            View container = (View) mLike.getParent().getParent();
            if (like) {
                final ImageView imageAnim = (ImageView) container.findViewById(R.id.iv_anim_like);
                imageAnim.setBackgroundResource(R.drawable.friwall_like_btn);
                imageAnim.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.anim_like_in));
                // Like timeline: the first animation starts at 0 ms, the second at 200 ms, and at
                // 300 ms the button icon is switched to liked and the overlay image is cleared.
                mHandler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        imageAnim.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.anim_like_in_2));
                    }
                }, 200);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wall_btn_like_selector, 0, 0, 0);
                        imageAnim.setBackgroundResource(0);
                    }
                }, 300);
            } else {
                showUnLikeAnim(mContext, container, mHandler);
                mLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wall_btn_like_no_selector, 0, 0, 0);
            }
            // Shows the like count currently held by the message model.
            ViewUtils.setTextView(mLike, mContent.getLikeNum());
        }
    }
    
    /**
     * Static so callers without a helper can play the same unlike effect. Timeline: animation at 0
     * ms, a second animation at 100 ms, overlay cleared at 300 ms.
     */
    public static void showUnLikeAnim(final Context context, View container, Handler handler){
        final ImageView imageUnLike = (ImageView) container.findViewById(R.id.iv_anim_like);
        imageUnLike.setBackgroundResource(R.drawable.friwall_like_btn);
        imageUnLike.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_like_undo));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageUnLike.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_like_undo_1));
            }
        }, 100);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageUnLike.setBackgroundResource(0);
            }
        }, 300);
    }


    /***
     * 喜欢或者取消喜欢
     * 
     * @param like      喜欢或者取消喜欢
     */
    private void processLike(boolean like) {
        LogUtil.i("processLike:" + mContent.getLikeNum());

        // parseItem fills the rest of the operation from the stored item. The task's outcome comes
        // back through onTaskFinish.
        final MsgOperation operation = new MsgOperation();
        operation.isDelete = false;
        operation.isLike = like;
        operation.msgType = mMsgType;
        operation.parseItem(mItem);
        TaskHelper.operationMsg(mContext, operation, this);
    }

    /**
     * Releases the share fragment and clears the references. Results that arrive later find no
     * handler and are ignored.
     */
    public void onDestroy() {
        if (mShareFragment != null) {
            mShareFragment.clearShare();
            mShareFragment = null;
        }
        mHandler = null;
        mItem = null;
        mContent = null;
        mLoginHelper = null;
        mLike = null;
    }

    /***
     * 展示消息内容
     * 
     * @param seeCM           是否直接看评论
     */
    private void showMsgContent(MsgItem item, boolean seeCM) {
        // Opens the discussion screen for a result with request code 15. It passes the stored item
        // and the current type, and always sets msg_show_cm to true.
        Intent detailIntent = new Intent(mContext, MsgDiscussActivity.class);
        detailIntent.putExtra("CONTENT_ITEM", mItem);
        detailIntent.putExtra("msg_src_type", mMsgType);
        detailIntent.putExtra("msg_show_cm", true);
        mContext.startActivityForResult(detailIntent, 15);
    }
}
