/*
 * Binds discussion comments to a list row layout and handles taps on each row's avatar, audio bar,
 * reply and delete buttons. The comment list comes from CommonDiscussHelper.adapterData() on each
 * updateData call, and MsgAudioItemHelper is refreshed before every reload. getView has the holder
 * pick the audio or text layout first, then fills name, reply target, text and time, and attaches
 * one ItemClickListener per row. Deleting goes through a confirmation dialog, a helper request and
 * a task callback posted to the handler. mInDeleting blocks a second delete until that callback
 * arrives, and a successful delete reloads the list.
 */
package com.quaviro.fangarden.two_pm.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.activity.PersonInfoActivity;
import com.quaviro.fangarden.two_pm.activity.StarBaseDetailActivity;
import com.quaviro.fangarden.two_pm.activity.StarImageGalleryActivity;
import com.quaviro.starapp.acthelper.CommonDiscussHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.UserModel;
import com.quaviro.starapp.entity.AudioInfo;
import com.quaviro.starapp.entity.CommentItem;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.openshare.BaseDialog;
import com.quaviro.tools.openshare.ShareAlertDialog;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

import java.util.ArrayList;

/**
 * 评论列表数据适配器.
 * 
 * @ClassName: CommentListAdapter
 */
public class CommentListAdapter extends BaseAdapter
{
    /**
     * Host activity: it inflates rows, starts the profile screen for result, and receives reply
     * taps when it is a StarImageGalleryActivity or StarBaseDetailActivity.
     */
    private Activity                 mContext;
    /**
     * Each updateData call replaces this list rather than merging into it; while it is null,
     * getCount reports 0.
     */
    private ArrayList<CommentItem>   mData;
    /** 数据管理类 **/
    private CommonDiscussHelper      mDataHelper;
    /** 音频播放管理类 **/
    private MsgAudioItemHelper       mHelper;
    /** 对某条评论的回复.[用于内引用] **/
    private CommentItem              mReplyItem;
    /** 是否正在删除.[true时禁止删除] **/
    private boolean                  mInDeleting;
    /**
     * Delete results are posted through this handler before toasts and reloads run; when it is
     * null, delete results are ignored.
     */
    private Handler                  mHandler;
    /**
     * Read once from resources in the constructor and used to color the reply word in the header.
     */
    private int                      mReplyColor = 0;
    /** 布局加载器. **/
    private LayoutInflater           mInflater;

    public CommentListAdapter(Activity mContext, CommonDiscussHelper dataHelper, MsgAudioItemHelper helper, Handler handler) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        mDataHelper = dataHelper;
        this.mHelper = helper;
        mHandler = handler;
        mReplyColor = this.mContext.getResources().getColor(R.color.msg_link_color);
    }

    /**
     * 更新列表数据.
     * 
     * @Title: updateData
     */
    public void updateData()
    {
        // The previous list is emptied before the helper supplies the new one.
        if (mData != null)
        {
            mData.clear();
        }

        // The audio helper is refreshed before the list is reloaded; a null helper is skipped.
        if (mHelper != null)
        {
            mHelper.refresh();
        }

        mData = mDataHelper.adapterData();
        notifyDataSetChanged();
    }
    
    /**
     * Same reload as updateData(), except that the given audio is passed to the helper's
     * refresh(AudioInfo).
     */
    public void updateData(AudioInfo audioInfo)
    {
        if (mData != null)
        {
            mData.clear();
        }

        if (mHelper != null)
        {
            mHelper.refresh(audioInfo);
        }

        mData = mDataHelper.adapterData();
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public CommentItem getItem(int position)
    {
        // Out-of-range positions and an unloaded list give null instead of throwing.
        return mData != null && mData.size() > position ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are not used; every row reports 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        CommentViewHolder holder;

        // Rows are recycled: a new view gets a holder stored in its tag, and a reused view gets
        // its holder back from the tag.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.vw_msg_item_discuss, null);
            holder = new CommentViewHolder();
            holder.initHolder(convertView);
            convertView.setTag(holder);

        } else
        {
            holder = (CommentViewHolder) convertView.getTag();
        }

        // setAudioView must run before the click listeners are attached below, because it decides
        // which layout's buttons mBtnReply and mBtnDelete point to.
        final CommentItem item = getItem(position);
        // 设置语音相关内容.
        holder.setAudioView(mHelper, item.getAudioInfo());
        // 设置头像及头的文字.
        StringBuilder headName = new StringBuilder();

        // For the current user's own comments, the stored profile nickname and avatar are used
        // instead of the values carried on the comment, and reply is hidden.
        if (UserDataController.getInstance().isSelf(item.getUserId()))
        {
            UserModel userModel = UserDataController.getInstance().getSelfInfo();

            convertView.findViewById(R.id.iv_item_reply).setVisibility(View.GONE);// 自己的微吧中不能回复自己.
            headName.append(userModel.getNickName());

            FileController.getInstance().loadImage(holder.mAvatarView, userModel.getS_avatar(), 2);

        } else
        {
            headName.append(item.getUserName());

            convertView.findViewById(R.id.iv_item_reply).setVisibility(View.VISIBLE);// 除自已之外的微吧中可以回复发的评论.

            FileController.getInstance().loadImage(holder.mAvatarView, item.getAvatarUrl(), 2);
        }

        SpannableString sp = null;

        if (item.getReplyId() > 0)
        {// 有回复人,需要拼在后面,并且上色.
            // from and to bracket only the inserted reply word, so only that word is colored and
            // the reply name after it is not. Example: name "Ann" and a two-character reply string
            // give from = 3, then " xx " makes to = 7, and the span covers characters 3 to 6.
            int from = headName.length();
            headName.append(" " + mContext.getString(R.string.cm_reply) + " ");
            int to = headName.length();

            if (UserDataController.getInstance().isSelf(item.getReplyId()))
            {
                UserModel userModel = UserDataController.getInstance().getSelfInfo();

                headName.append(userModel.getNickName());
            } else
            {
                headName.append(item.getReplyName());
            }
            sp = new SpannableString(headName.toString());
            sp.setSpan(new ForegroundColorSpan(mReplyColor), from, to, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        if (sp == null)
        {
            ViewUtils.setTextView(holder.mHeadName, headName.toString());
        } else
        {
            holder.mHeadName.setText(sp);
        }

        // Delete is offered only when the comment's author id equals the uid in the current token.
        if (item.getUserId() == UserDataController.getInstance().getYytToken().yytUid)
        {
            ViewUtils.setViewState(holder.mBtnDelete, View.VISIBLE);

        } else
        {
            ViewUtils.setViewState(holder.mBtnDelete, View.GONE);

        }

        // 设置内容.
        String content = item.getText().trim();

        // The trimmed text is parsed as HTML first; mentions are then processed on the text view
        // that holds the result.
        ViewUtils.setTextView(holder.mText, Utils.parseHtml(content));

        MsgViewHolder.processContent(holder.mText, mContext, item.getMentionsList());

        ViewUtils.setTextView(holder.mHeadTime, MsgViewHolder.displayTM(item.getCreatAt()));

        // A fresh listener per bind captures this row's item, so a recycled view acts on the
        // comment it now shows.
        ItemClickListener listener = new ItemClickListener(item);

        ViewUtils.setClickListener(holder.mAudioBar, listener);
        ViewUtils.setClickListener(holder.mAvatarView, listener);
        ViewUtils.setClickListener(holder.mBtnReply, listener);
        ViewUtils.setClickListener(holder.mBtnDelete, listener);

        return convertView;
    }

    private void showAlert(CommentItem item, ITaskListener listener)
    {

        String alert = mContext.getResources().getString(R.string.delete_msg_alert);
        ShareAlertDialog alertDialog = new ShareAlertDialog(mContext, new DelDialogListener(item, listener),
                1, alert);
        if (!alertDialog.isShowing())
        {
            alertDialog.show();
        }

    }

    /**
     * Runs when the confirmation dialog closes; only a confirm starts deletion.
     */
    class DelDialogListener implements BaseDialog.MyDialogListener
    {
        private CommentItem  mItem;
        private ITaskListener mListener;

        public DelDialogListener(CommentItem item, ITaskListener listener) {
            mItem = item;
            mListener = listener;
        }

        @Override
        public boolean onResult(boolean isCancel)
        {
            if (!isCancel && mDataHelper != null)
            {
                // The flag is set before the request, so taps during the request show the waiting
                // toast instead of a second dialog; the request result goes to the row's
                // ItemClickListener.
                mInDeleting = true;
                mDataHelper.deleteDiscuss(mContext, mItem.getId(), mListener);
                // The audio helper is told about the item's audio as soon as the request is
                // issued, before its result is known.
                mHelper.onDelete(mItem.getAudioInfo());
            }
            return true;
        }

    }

    private class ItemClickListener implements View.OnClickListener, ITaskListener
    {
        private CommentItem mItem;

        public ItemClickListener(CommentItem item) {
            mItem = item;
        }

        @Override
        public void onClick(View v)
        {
            if (v != null)
            {
                switch (v.getId())
                {
                case R.id.tv_person_nick:
                case R.id.iv_person_avatar:// 点击头像联到用户的个人信息.[跳转到个人信息首页]
                    Intent intent = new Intent(mContext, PersonInfoActivity.class);

                    intent.putExtra("person_id", mItem.getUserId());
                    intent.putExtra("person_name", mItem.getUserName());
                    // Request code 14 is also used by ContactsAdapter for the same profile screen.
                    mContext.startActivityForResult(intent, 14);
                    break;

                case R.id.rl_item_audio_play:

                    if (mHelper != null)
                    {
                        mHelper.ctrlPlayState(mContext, mItem.getAudioInfo(), v);
                    }

                    break;
                case R.id.iv_item_reply:

                    // The tapped item is kept for getReplyItem, and only the author's name is
                    // handed to the host activity; with any other host type, the item is only
                    // stored.
                    mReplyItem = mItem;
                    if (mContext instanceof StarImageGalleryActivity)
                    {
                        ((StarImageGalleryActivity) mContext).setReplay(mReplyItem.getUserName());
                    } else if (mContext instanceof StarBaseDetailActivity)
                    {
                        ((StarBaseDetailActivity) mContext).setReplay(mReplyItem.getUserName());
                    }

                    break;

                case R.id.iv_item_delete:
                    // Only one delete may be in flight; further taps get a toast.
                    if (!mInDeleting)
                    {
                        showAlert(mItem, this);
                    } else
                    {
                        StarApp.getMyApplication().showWarnToast(mContext.getString(R.string.waiting_del));
                    }

                    break;

                default:
                    break;
                }

            }

        }

        @Override
        public void onTaskFinish(final int result, int action, final Object entity)
        {

            // May be called off the main thread, so the UI work is posted; with no handler or
            // helper, the result is dropped.
            if (mHandler == null || mDataHelper == null)
            {
                return;
            }

            // The flag is cleared before posting, whether or not the delete succeeded.
            mInDeleting = false;

            mHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    // Result 0 means success and triggers a full reload; any other result shows an
                    // error built from the returned entity.
                    if (result == 0)
                    {
                        StarApp.getMyApplication().showOkToast(R.string.discuss_delete_ok);
                        updateData();
                    } else
                    {
                        StarApp.getMyApplication().showErrorToast(entity);
                    }
                }
            });
        }

    }

    /**
     * 获取回复的ITEM记录.
     * 
     * @Title: getReplyItem
     */
    public CommentItem getReplyItem()
    {
        // Last item whose reply button was tapped, or whatever setReplyItem stored; null until
        // either happens.
        return mReplyItem;
    }
    
    /**
     * 设置被回复的ITEM记录.
     * 
     * @Title: setReplyItem
     */
    public void setReplyItem(CommentItem item)
    {
        mReplyItem = item;
    }
}
