/*
 * Shows a chat conversation as rows of text, picture or audio messages, each drawn on the left for
 * the other party or the right for the current user. The backing list keeps the newest message at
 * index 0, and getItem reverses it so the ListView shows the oldest first. Each data change calls
 * MsgAudioItemHelper.refresh before notifyDataSetChanged. A long press opens a confirm dialog that
 * hands the id to ChatHelper.deleteChatMsg, while deleteData removes the row and tells
 * ChatHelper.delListMsg. onDestroy clears the list, the helper's list and the audio helper, after
 * which the adapter should not be reused.
 */
package com.quaviro.fangarden.two_pm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.activity.ChatSecretActivity;
import com.quaviro.fangarden.two_pm.activity.ImageShowActivity;
import com.quaviro.starapp.acthelper.ChatHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.ChatModel;
import com.quaviro.starapp.entity.AudioInfo;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.openshare.BaseDialog;
import com.quaviro.tools.openshare.ShareAlertDialog;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.StringUtils;
import com.quaviro.tools.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends BaseAdapter
{
    private Context context = null;
    
    /**
     * Newest first: addData inserts at index 0 and getItem reads from the end, so index 0 is the
     * bottom row.
     */
    private List<ChatModel> chatList = new ArrayList<ChatModel>();
    
    private LayoutInflater inflater = null;
    
    private int COME_MSG = 0;
    
    private int TO_MSG = 1;
    
    private String mPicStr;
    
    /**
     * Draws and plays audio messages; set to null by onDestroy, which the null checks before
     * refresh allow for.
     */
    private MsgAudioItemHelper mHelper;
    
    private ChatHelper mChatHelper;
    
    public ChatListAdapter(Context context, String picStr, ITaskListener actListener, ChatHelper mTaskHelper)
    {
        this.context = context;
        mHelper = new MsgAudioItemHelper();
        inflater = LayoutInflater.from(this.context);
        mPicStr = picStr;
        mChatHelper = mTaskHelper;
    }
    
    /**
     * Replaces the whole list with the given messages in their given order, so the caller must
     * pass them newest first to match getItem. A null or empty argument leaves an empty chat.
     */
    public void updateData(List<ChatModel> chats)
    {
        if (chatList != null)
        {
            chatList.clear();
        }
        if (mHelper != null)
        {
            mHelper.refresh();
        }
        // The list is only appended to, never reassigned, so it stays the same object the adapter
        // has held since construction.
        if (chats != null && chats.size() > 0)
        {
            chatList.addAll(chats);
        }
        notifyDataSetChanged();
    }
    
    public void stopAudio()
    {
        if (mHelper != null)
        {
            mHelper.refresh();
        }
    }
    
    /**
     * A message already in the list, by contains, is skipped, so a repeated delivery does not show
     * twice; a new one becomes index 0, the bottom row.
     */
    public void addData(ChatModel chat)
    {
        
        if (chatList == null)
        {
            chatList = new ArrayList<ChatModel>();
        }
        if (!chatList.contains(chat))
        {
            chatList.add(0, chat);
        }
        if (mHelper != null)
        {
            mHelper.refresh();
        }
        notifyDataSetChanged();
    }
    
    /**
     * Removes only the first message with this id and passes that model to ChatHelper; an unknown
     * id changes nothing but still refreshes the view.
     */
    public void deleteData(long msgId)
    {
        if (chatList != null)
        {
            for (ChatModel model : chatList)
            {
                if (model.getId() == msgId)
                {
                    if (chatList.contains(model))
                    {
                        chatList.remove(model);
                        mChatHelper.delListMsg(model);
                        // The loop stops right after the removal, so the for-each iterator is
                        // never advanced over the changed list.
                        break;
                    }
                }
            }
        }
        
        if (mHelper != null)
        {
            mHelper.refresh();
        }
        notifyDataSetChanged();
    }
    
    /**
     * Order: rows, then ChatHelper's list, then audio resources; mHelper is nulled so later
     * refresh calls become no-ops.
     */
    public void onDestroy()
    {
        if (chatList != null)
        {
            chatList.clear();
        }
        mChatHelper.clearListMsg();
        if (mHelper != null)
        {
            mHelper.release();
            mHelper = null;
        }
        
    }
    
    @Override
    public int getCount()
    {
        return chatList != null ? chatList.size() : 0;
    }
    
    @Override
    public ChatModel getItem(int position)
    {
        // the list holds the newest message first, rows show it last
        return chatList != null && chatList.size() > position ? chatList.get(chatList.size() - position - 1)
            : null;
    }
    
    @Override
    public long getItemId(int position)
    {
        // Returns the row position, not the message id, so ids change as messages are added.
        return position;
    }
    
    @Override
    public int getItemViewType(int position)
    {
        ChatModel entity = chatList.get(position);
        return isSelf(entity.getId() + "") ? COME_MSG : TO_MSG;
    }
    
    public void setPicStr(String picStr)
    {
        mPicStr = picStr;
    }
    
    @Override
    public int getViewTypeCount()
    {
        return 1;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A null item, past the end, returns the given view as is, which may be null.
        final ChatModel item = getItem(position);
        if (item != null)
        {
            ChatHolder chatHolder;
            // One layout holds both the friend and the self halves; the holder caches the time
            // view and both halves.
            if (convertView == null)
            {
                chatHolder = new ChatHolder();
                convertView = inflater.inflate(R.layout.vw_chat_from_to_item, null);
                chatHolder.timeTextView = (TextView) convertView.findViewById(R.id.tv_time);
                chatHolder.friendLayout = convertView.findViewById(R.id.content_friend_layout);
                chatHolder.meLayout = convertView.findViewById(R.id.content_me_layout);
                convertView.setTag(chatHolder);
            }
            else
            {
                chatHolder = (ChatHolder) convertView.getTag();
            }
            chatHolder.timeTextView.setText(Utils.generateChatTime(item.getCreateAt()));
            // Compares the sender with the logged-in user id; for example, a sender of 1024 when
            // yytUid is 1024 draws the row on the right.
            final boolean isSelf = isSelf(item.getFrom());
            if (isSelf)
            {
                chatHolder.friendLayout.setVisibility(View.GONE);
                chatHolder.meLayout.setVisibility(View.VISIBLE);
                chatHolder.meLayout.setOnLongClickListener(new LongClickListener(item.getId()));
                // The message views are looked up again on every bind, inside whichever half is
                // visible, because a recycled row may have shown the other side before.
                chatHolder.msgView = (TextView) chatHolder.meLayout.findViewById(R.id.tv_chat_msg);
                chatHolder.userImageView = (ImageView) chatHolder.meLayout
                    .findViewById(R.id.iv_person_avatar);
                chatHolder.chatPicView = (ImageView) chatHolder.meLayout.findViewById(R.id.iv_chat_msg);
                chatHolder.picLayout = chatHolder.meLayout.findViewById(R.id.fl_chat_pic);
                chatHolder.mAudioBar = chatHolder.meLayout.findViewById(R.id.ll_chat_audio);
                // The current user's avatar comes from the stored self info rather than from the
                // message.
                FileController.getInstance().loadImage(chatHolder.userImageView,
                    UserDataController.getInstance().getSelfInfo().getS_avatar(),2);
            }
            else
            {
                chatHolder.friendLayout.setVisibility(View.VISIBLE);
                chatHolder.friendLayout.setOnLongClickListener(new LongClickListener(item.getId()));
                chatHolder.meLayout.setVisibility(View.GONE);
                chatHolder.msgView = (TextView) chatHolder.friendLayout.findViewById(R.id.tv_chat_msg);
                chatHolder.chatPicView = (ImageView) chatHolder.friendLayout.findViewById(R.id.iv_chat_msg);
                chatHolder.picLayout = chatHolder.friendLayout.findViewById(R.id.fl_chat_pic);
                chatHolder.userImageView = (ImageView) chatHolder.friendLayout
                    .findViewById(R.id.iv_person_avatar);
                chatHolder.mAudioBar = chatHolder.friendLayout.findViewById(R.id.ll_chat_audio);
                // The other party's avatar comes from the picture string given to the constructor
                // or setPicStr; with none set, no image is loaded for it.
                if (!StringUtils.isEmpty(mPicStr))
                {
                    FileController.getInstance().loadImage(chatHolder.userImageView, mPicStr,2);
                }
                
            }
            LogUtil.i("picPath:" + item.getAudioUrl());
            // The row type comes from the content: non-empty text shows text; otherwise a media
            // URL without mp3 is treated as a picture; anything else, including a null URL, goes
            // to the audio bar. For example, a.jpg shows a picture and a.mp3 shows audio.
            if (!Utils.isEmpty(item.getText()))
            {
                chatHolder.msgView.setVisibility(View.VISIBLE);
                chatHolder.mAudioBar.setVisibility(View.GONE);
                chatHolder.picLayout.setVisibility(View.GONE);
                chatHolder.msgView.setText(Utils.parseHtml(item.getText()));
                MsgViewHolder.processContent(chatHolder.msgView, context);
            }
            else if( item.getAudioUrl()!=null &&  !item.getAudioUrl().contains("mp3"))
            {
                // a non-mp3 media url is a picture message
                chatHolder.mAudioBar.setVisibility(View.GONE);
                chatHolder.msgView.setVisibility(View.GONE);
                chatHolder.picLayout.setVisibility(View.VISIBLE);
                FileController.getInstance().loadImage(chatHolder.chatPicView, item.getAudioUrl(),12);
                final String picPath = item.getAudioUrl();
                LogUtil.i("picPath:" + picPath);
                chatHolder.chatPicView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ImageShowActivity.showImage(context, picPath);
                    }
                });
            }
            else
            {
                chatHolder.mAudioBar.setVisibility(View.VISIBLE);
                chatHolder.msgView.setVisibility(View.GONE);
                chatHolder.picLayout.setVisibility(View.GONE);
                // The audio helper draws the bar from the message, and a tap toggles playback
                // through the same helper.
                final AudioInfo info = new AudioInfo(item);
                mHelper.updateView(info, chatHolder.mAudioBar);
                // The bar handles its own taps, so it gets its own long-press delete.
                chatHolder.mAudioBar.setOnLongClickListener(new LongClickListener(item.getId()));
                chatHolder.mAudioBar.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        
                        mHelper.ctrlPlayState(context, info, v);
                    }
                });
            }
            
            // The context must be a ChatSecretActivity; with any other context, the cast throws
            // when the avatar is tapped.
            chatHolder.userImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ((ChatSecretActivity) context).showPersonInfo(isSelf);
                }
            });
            
        }
        return convertView;
    }
    
    /**
     * Asks for confirmation before a single message is deleted; the id travels in the dialog
     * listener.
     */
    public void showAlartHint(long msgId)
    {
        String content = context.getString(R.string.chat_del_one);
        ShareAlertDialog dialog = new ShareAlertDialog(context, new AlartDialogListener(msgId), content);
        dialog.show();
    }
    
    /**
     * Sends the delete only through ChatHelper and leaves chatList alone; the row stays until
     * deleteData is called.
     */
    private void deleteMsg(long msgId)
    {
        mChatHelper.deleteChatMsg(context, msgId);
    }
    
    private class AlartDialogListener implements BaseDialog.MyDialogListener
    {
        
        private long msgId;
        
        public AlartDialogListener(long msgId)
        {
            this.msgId = msgId;
        }
        
        @Override
        public boolean onResult(boolean cancel)
        {
            // A cancel leaves the message; only a positive answer deletes it.
            if (!cancel)
            {
                deleteMsg(msgId);
            }
            return true;
        }
        
    }
    
    /**
     * Null or empty ids are never the current user; otherwise the id string must equal yytUid as
     * text.
     */
    private boolean isSelf(String id)
    {
        return !Utils.isEmpty(id)
            && id.equals(String.valueOf(UserDataController.getInstance().getYytToken().yytUid));
    }
    
    /**
     * Cached views of one row; its message fields are re-pointed on each bind to the visible half.
     */
    private static class ChatHolder
    {
        public TextView msgView;
        
        public ImageView chatPicView;
        
        public ImageView userImageView;
        
        public TextView timeTextView;
        
        public View friendLayout;
        
        public View meLayout;
        
        public View mAudioBar;
        
        public View picLayout;
    }
    
    /**
     * Holds only the message id, which the confirm dialog passes on to the delete.
     */
    private class LongClickListener implements View.OnLongClickListener
    {
        
        private long mChatId;
        
        public LongClickListener(long chatId)
        {
            mChatId = chatId;
        }
        
        @Override
        public boolean onLongClick(View v)
        {
            showAlartHint(mChatId);
            return true;
        }
        
    }
}
