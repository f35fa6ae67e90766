/*
 * Lists private-chat contacts held by BoxController, which supplies both the count and the items,
 * so the adapter keeps no data of its own. Each row shows name, last message preview, unread
 * badge, avatar and time. Tapping the avatar opens the profile, tapping the row opens
 * ChatSecretActivity with the uid, avatar and name extras defined here, and a long press asks to
 * delete the whole chat. Deletion results go to the listener passed in by the activity, and the
 * adapter does not refresh itself.
 */
package com.quaviro.fangarden.two_pm.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.activity.ChatSecretActivity;
import com.quaviro.fangarden.two_pm.activity.PersonInfoActivity;
import com.quaviro.starapp.controller.BoxController;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.database.ContactModel;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.openshare.BaseDialog;
import com.quaviro.tools.openshare.ShareAlertDialog;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

/**
 * 微吧私密联系人列表.
 * 
 * @ClassName: ContactsAdapter
 */


public class ContactsAdapter extends BaseAdapter
{
    /**
     * Intent extra key for the contact uid, taken from ContactModel.getUid().
     */
    public static final String CHAT_UID_TYPE  = "chat_uid";
    /** 聊天标题. **/
    public static final String CHAT_NAME_TYPE = "chat_name";
    /** 聊天头像. **/
    public static final String CHAT_PIC_TYPE  = "chat_pic";
    private LayoutInflater    mInflater;
    private Activity          mContext;
    /**
     * Receives the result of deleteChat.
     */
    private ITaskListener           mActListener;
    
    public ContactsAdapter(Activity context,ITaskListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mActListener = listener;
    }

    @Override
    public int getCount()
    {
        // Count and items are read from the controller on every call.
        return BoxController.getInstance().adapterDataSize();
    }

    @Override
    public ContactModel getItem(int position)
    {
        return BoxController.getInstance().adapterItem(position);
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
        ViewHolder holder = null;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.vw_contacts_item, null);
            holder = new ViewHolder();
            holder.mName = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.mMsg = (TextView) convertView.findViewById(R.id.tv_last_msg);
            holder.mTime = (TextView) convertView.findViewById(R.id.tv_send_time);
            holder.mNumText = (TextView) convertView.findViewById(R.id.tv_contacts_msg_num);
            holder.mAvatar = (ImageView) convertView.findViewById(R.id.iv_person_avatar);
            holder.mContentLayout = convertView.findViewById(R.id.rl_content_layout);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        final ContactModel item = getItem(position);
        // For a null item nothing is bound, and no listeners are set.
        if (item != null)
        {
            holder.mName.setText(item.getNickName());
            String msg = item.getText();
            if (Utils.isEmpty(msg))
            {// 文本为空即为有图片,有语音则显示语音.
                if (!Utils.isEmpty(item.getAudioUrl()))
                {
                    msg = "[语音]";
                } else
                {
                    msg = "[图片]";
                }
            }
            // The text, or the placeholder that replaces it, is parsed as HTML before display.
            holder.mMsg.setText(Utils.parseHtml(msg));
            int num = item.getUnreadCount();
            // Zero or negative counts hide the badge; a positive count is shown as is, e.g. 3
            // shows "3".
            if (num > 0)
            {
                holder.mNumText.setText(String.valueOf(num));
                holder.mNumText.setVisibility(View.VISIBLE);
            } else
            {
                holder.mNumText.setVisibility(View.GONE);
            }
            FileController.getInstance().loadImage(holder.mAvatar, item.getSmallAvatar(), 2);
            // One listener serves both the avatar and the row body and tells them apart by view
            // id.
            ItemClickListener listener=new ItemClickListener(item);
            ViewUtils.setClickListener(holder.mAvatar, listener);
            ViewUtils.setClickListener(holder.mContentLayout,listener);
            ViewUtils.setTextView(holder.mTime, MsgViewHolder.displayTM(item.getCreateAt()));
            
            // A long press on the row body opens the delete-chat confirmation for this contact.
            holder.mContentLayout.setOnLongClickListener(new LongItemClickListener(item));
        }

        return convertView;
    }
    
    /**
     * Builds the prompt from the contact's nickname, and on confirm deletes the chat by uid.
     */
    public void showAlartHint(ContactModel model)
    {
        String content = mContext.getString(R.string.chat_del_all,model.getNickName());
        ShareAlertDialog dialog = new ShareAlertDialog(mContext, new AlartDialogListener(model.getUid()),content);
        dialog.show();
    }

    private class AlartDialogListener implements BaseDialog.MyDialogListener
    {
        private long uid;
        public AlartDialogListener(long uid) {
            this.uid=uid;
        }
        @Override
        public boolean onResult(boolean isCancel)
        {
            // Only a confirm deletes; both outcomes return true.
            if(!isCancel)
            {
                BoxController.getInstance().deleteChat(mContext, mActListener, uid);
            }
            return true;
        }
    }

    /**
     * item listener.
     * 
     */
    class ItemClickListener implements View.OnClickListener
    {
        private ContactModel  mModel;

        public ItemClickListener(ContactModel model) {
            mModel=model;
        }

        @Override
        public void onClick(View v)
        {
            if (v != null)
            {
                switch(v.getId())
                {
                case R.id.iv_person_avatar://查看个人信息.
                    if(mModel!=null)
                    {
                        Intent intent = new Intent(mContext, PersonInfoActivity.class);
                        intent.putExtra("person_id", mModel.getUid());
                        intent.putExtra("person_name",mModel.getNickName());
                        // Request code 14 opens the profile, and 34 opens the chat.
                        mContext.startActivityForResult(intent, 14);
                    }
                    break;
                case R.id.rl_content_layout:
                    if(mModel!=null)
                    {
                        Intent intent = new Intent(mContext, ChatSecretActivity.class);
                        intent.putExtra(CHAT_UID_TYPE, mModel.getUid());
                        intent.putExtra(CHAT_PIC_TYPE, mModel.getSmallAvatar());
                        intent.putExtra(CHAT_NAME_TYPE, mModel.getNickName());
                        mContext.startActivityForResult(intent, 34);
                    }
                    break;
                
                }
            }

        }

    }
    
    /**
     * item long click listener.
     * 
     */
    class LongItemClickListener implements View.OnLongClickListener
    {
        private ContactModel  mModel;

        public LongItemClickListener(ContactModel model) {
            // Logging reads model.getUid() here, so a null model fails at construction.
            LogUtil.i("model:"+model.getUid());
            mModel=model;
        }

        @Override
        public boolean onLongClick(View v)
        {
            LogUtil.i("model:"+mModel.getUid());
            showAlartHint(mModel);
            // Returning true consumes the long press, so the normal click does not fire too.
            return true;
        }
    }
    
    class ViewHolder
    {
        public TextView  mName;
        public TextView  mMsg;
        public TextView  mNumText;
        public TextView  mTime;
        public ImageView mAvatar;
        public View mContentLayout;
    }
}
