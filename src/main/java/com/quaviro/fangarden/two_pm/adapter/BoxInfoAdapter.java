/*
 * Binds a list of box (notification) entries to rows and turns taps on those rows into screen
 * launches. updateData pulls the current list from BoxController and refreshes the view. getView
 * fills a recycled row and attaches fresh click and long-click listeners that hold that row's
 * model. A tap on the avatar opens the sender's profile, and a tap on the content goes to
 * gotoSeeMsg, which picks the target screen from the model's source string. A long press shows a
 * confirm dialog whose positive result asks BoxController to delete the entry, reporting to the
 * shared static listener.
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
import com.quaviro.fangarden.two_pm.activity.AiDuReaderActivity;
import com.quaviro.fangarden.two_pm.activity.MsgDiscussActivity;
import com.quaviro.fangarden.two_pm.activity.PersonInfoActivity;
import com.quaviro.fangarden.two_pm.activity.ShowGroupMsgActivity;
import com.quaviro.fangarden.two_pm.activity.StarImageDetailActivity;
import com.quaviro.fangarden.two_pm.activity.StarImageListActivity;
import com.quaviro.fangarden.two_pm.activity.StarNewsActivity;
import com.quaviro.fangarden.two_pm.activity.StarNewsDetailActivity;
import com.quaviro.fangarden.two_pm.activity.StarRouteActivity;
import com.quaviro.fangarden.two_pm.activity.StarRouteDetailActivity;
import com.quaviro.fangarden.two_pm.activity.StarVideoesActivity;
import com.quaviro.starapp.controller.BoxController;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.database.BoxInfoModel;
import com.quaviro.starapp.entity.UserShortInfo;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.live.LiveListActivity;
import com.quaviro.tools.openshare.BaseDialog;
import com.quaviro.tools.openshare.ShareAlertDialog;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

import java.util.ArrayList;

public class BoxInfoAdapter extends BaseAdapter
{
    public static final String FROM_PUSH = "from_push";
    
    private Activity mContext;
    
    private ArrayList<BoxInfoModel> mList;
    
    /**
     * Static, so every adapter instance shares one listener, and each new adapter replaces it;
     * every delete confirmed later reports to the listener passed to the most recent constructor.
     */
    private static ITaskListener mActListener;
    
    private LayoutInflater mInflater;
    
    /**
     * The Activity is needed, not just a Context, because the click handlers call
     * startActivityForResult on it.
     */
    public BoxInfoAdapter(Activity paramActivity, ITaskListener listener)
    {
        this.mContext = paramActivity;
        mInflater = LayoutInflater.from(mContext);
        mActListener = listener;
    }
    
    /**
     * Empties the list currently held before replacing it with the controller's list, then tells
     * the ListView to rebind every row.
     */
    public void updateData()
    {
        if (mList != null)
        {
            mList.clear();
        }
        mList = BoxController.getInstance().cloneBoxInfoList();
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount()
    {
        // A null list, as before the first updateData, yields an empty view rather than an
        // exception.
        return mList == null ? 0 : mList.size();
    }
    
    @Override
    public BoxInfoModel getItem(int pos)
    {
        // Positions at or past the end give null instead of throwing; getView then returns the row
        // without rebinding it.
        return mList != null && mList.size() > pos ? mList.get(pos) : null;
    }
    
    @Override
    public long getItemId(int pos)
    {
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Child views are looked up only when a row is first inflated and cached in the tag;
        // recycled rows reuse the cached holder.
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
            
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        BoxInfoModel item = getItem(position);
        if (item != null)
        {
            holder.mName.setText(item.getUserName());
            holder.mMsg.setText(Utils.parseHtml(item.getContent()));
            
            FileController.getInstance().loadImage(holder.mAvatar, item.getUserAvatar(),2);
            
            // Listeners are made per bind rather than per inflate because a recycled row shows a
            // different model each time, and the listener must carry the current one.
            ItemClickListener listener = new ItemClickListener(item);
            ViewUtils.setClickListener(holder.mAvatar, listener);
            ViewUtils.setClickListener(holder.mContentLayout, listener);
            ViewUtils.setTextView(holder.mTime, MsgViewHolder.displayTM(item.getCreateAt()));
            holder.mContentLayout.setOnLongClickListener(new LongItemClickListener(item));
        }
        return convertView;
    }
    
    /**
     * Both the avatar and the content layout share this listener, which tells them apart by view
     * id.
     */
    class ItemClickListener implements View.OnClickListener
    {
        private BoxInfoModel mModel;
        
        public ItemClickListener(BoxInfoModel model)
        {
            mModel = model;
        }
        
        @Override
        public void onClick(View v)
        {
            if (v == null)
            {
                return;
            }
            switch (v.getId())
            {
                case R.id.iv_person_avatar:
                    if (mModel != null)
                    {
                        Intent intent03 = new Intent(mContext, PersonInfoActivity.class);
                        intent03.putExtra("person_id", mModel.getUserId());
                        if (!Utils.isEmpty(mModel.getUserName()))
                        {
                            intent03.putExtra("person_name", mModel.getUserName());
                        }
                        // Uses the same request code as the follow branch of gotoSeeMsg, so the
                        // Activity gets a result the same way from either path.
                        mContext.startActivityForResult(intent03,0x0e);
                    }
                    break;
                case R.id.rl_content_layout:
                    if (mModel != null)
                    {
                        gotoSeeMsg(mModel, mContext,0);
                    }
                    break;
                default:
                    break;
            }
        }
        
    }
    
    /**
    * Opens the screen that matches the message source.
    * 
    * @param model
    * @param context
    * @param type
    */
    public static void gotoSeeMsg(BoxInfoModel model, Activity context ,int type)
    {
        
        // Static so it needs only a model and an Activity. It compares getSource() against fixed
        // strings in order, and the first matching group starts its screen. A source that matches
        // no group starts nothing, and a null source throws before any branch is reached. type is
        // passed through only by the status-comment group.
        LogUtil.i("\u63a8\u9001\u7c7b\u578b" + model.getSource());
        // Status interactions all open the discussion screen keyed by the status id; only the
        // comment-type sources below also pass a comment id.
        if (model.getSource().equals("replyStatusComment")
            || model.getSource().equals("like")
            || model.getSource().equals("comment")
            || model.getSource().equals("mentionedFromStatus")
            || model.getSource().equals("mentionedFromStatusComment"))
        {
            //微博评论
            Intent intent = new Intent(context, MsgDiscussActivity.class);
            intent.putExtra("CONTENT_ITEM_ID", model.getData_sid());
            // The list adapter passes 0, so list taps never add msg_src_type; only a caller
            // passing a positive type sets it.
            if (type > 0)
            {
                intent.putExtra("msg_src_type", type);
            }
            // like and mentionedFromStatus point at the status itself, so they skip the comment id
            // even when the model has one.
            if (model.getSource().equals("replyStatusComment")
                || model.getSource().equals("comment")
                || model.getSource().equals("mentionedFromStatusComment"))
            {
                LogUtil.i("CID" + model.getData_cid());
                // The comment id is added only when present and non-zero. For example, a cid of 0
                // opens the status without scrolling to a comment, and a cid of 57 adds
                // CONTENT_ITEM_CID 57.
                if (model.getData_cid() != null && 0 != model.getData_cid())
                {
                    intent.putExtra("CONTENT_ITEM_CID", model.getData_cid());
                }
            }
            context.startActivity(intent);
            
        }
        else if (model.getSource().equals("replyNewsComment")
            || model.getSource().equals("mentionedFromNewsComment"))
        {
            //明星动态评论
            
            Intent intent = new Intent(context, StarNewsDetailActivity.class);
            intent.putExtra("CONTENT_ITEM_ID", model.getData_sid());
            // Same rule as the status branch: a null or zero comment id is left out, so the detail
            // opens at its top.
            if (model.getData_cid() != null && 0 != model.getData_cid())
            {
                intent.putExtra("CONTENT_ITEM_CID", model.getData_cid());
            }
            context.startActivity(intent);
            
        }
        else if (model.getSource().equals("replyTraceComment")
            || model.getSource().equals("mentionedFromTraceComment"))
        {
            Intent intent = new Intent(context, StarRouteDetailActivity.class);
            intent.putExtra("CONTENT_ITEM_ID", model.getData_sid());
            
            if (model.getData_cid() != null && 0 != model.getData_cid())
            {
                intent.putExtra("CONTENT_ITEM_CID", model.getData_cid());
            }
            context.startActivity(intent);
            
        }
        else if (model.getSource().equals("replyImageComment")
            || model.getSource().equals("mentionedFromImageComment")
            || model.getSource().equals("mentionedFromVideoComment"))
        {
            Intent intent = new Intent(context, StarImageDetailActivity.class);
            intent.putExtra("CONTENT_ITEM_ID", model.getData_sid());
            if (model.getData_cid() != null && 0 != model.getData_cid())
            {
                intent.putExtra("CONTENT_ITEM_CID", model.getData_cid());
            }
            context.startActivity(intent);
        }
        else if (model.getSource().equals("replyCharpterComment")
            || model.getSource().equals("mentionedFromCharpterComment"))
        {
            Intent intent = new Intent(context, AiDuReaderActivity.class);
            // Both ids are needed together; if either is null, the reader opens with no extras at
            // all, not with just the one that is set.
            if (model.getData_cid() != null && model.getData_sid() != null)
            {
                intent.putExtra("CONTENT_ITEM_CID", model.getData_cid());
                intent.putExtra("CONTENT_ITEM_DATAID", model.getData_sid());
            }
            context.startActivity(intent);
        }
        else if (model.getSource().equals("follow"))
        {
            // A follow has no content item, so it opens the follower's profile; the name extra is
            // added only when non-empty.
            Intent intent3 = new Intent(context, PersonInfoActivity.class);
            intent3.putExtra("person_id", model.getUserId());
            if (!Utils.isEmpty(model.getUserName()))
            {
                intent3.putExtra("person_name", model.getUserName());
            }
            context.startActivityForResult(intent3,0x0e);
            
        }
        else if (model.getSource().equals("groupSend") ||
            model.getSource().equals("customMessage"))
        {
            Intent intent3 = new Intent(context, ShowGroupMsgActivity.class);
            // The sender's name, avatar and message are packed into one UserShortInfo extra, so
            // the group-message screen needs no lookup.
            UserShortInfo symsg = new UserShortInfo(model.getUserName(), model.getUserAvatar(), model.getMsg());
            intent3.putExtra("send_data", symsg);
            context.startActivity(intent3);
        }
        
        else if (model.getSource().equals("newsMessage"))
        {
            Intent intent = null;
            // A positive data id opens that news item; null, zero or negative falls back to the
            // news list.
            if (model.getData_sid() != null && model.getData_sid() > 0)
            {
                intent = new Intent(context, StarNewsDetailActivity.class);
                intent.putExtra("CONTENT_ITEM_ID", model.getData_sid());
            }
            else
            {
                intent = new Intent(context, StarNewsActivity.class);
            }
            context.startActivity(intent);
        }
        else if (model.getSource().equals("traceMessage"))
        {
            Intent intent = null;
            if (model.getData_sid() != null && model.getData_sid() > 0)
            {
                intent = new Intent(context, StarRouteDetailActivity.class);
                intent.putExtra("CONTENT_ITEM_ID", model.getData_sid());
                
            }
            else
            {
                intent = new Intent(context, StarRouteActivity.class);
            }
            context.startActivity(intent);
            
        }
        else if (model.getSource().equals("imageMessage"))
        {
            Intent intent = null;
            // A positive id opens that image package as package_id; otherwise the videos screen
            // opens, not an image list.
            if (model.getData_sid() != null && model.getData_sid() > 0)
            {
                intent = new Intent(context, StarImageListActivity.class);
                intent.putExtra("package_id", model.getData_sid());
                
            }
            else
            {
                intent = new Intent(context, StarVideoesActivity.class);
            }
            
            context.startActivity(intent);
            
        }
        else if (model.getSource().equals("live"))
        {
            //直播列表
            Intent intent = new Intent(context, LiveListActivity.class);
            // Opens the live list with no extras; the model's ids are not used.
            context.startActivity(intent);
        }
    }
    
    /**
     * Holds the row's model so a long press on recycled rows deletes the entry shown at bind time.
     */
    class LongItemClickListener implements View.OnLongClickListener
    {
        
        private BoxInfoModel mBoxModel;
        
        public LongItemClickListener(BoxInfoModel item)
        {
            mBoxModel = item;
        }
        
        @Override
        public boolean onLongClick(View v)
        {
            showAlartHint(mBoxModel);
            // Returning true consumes the long press, so no normal click fires after the dialog
            // is shown.
            return true;
        }
    }
    
    /**
     * Only the entry id is handed to the dialog listener, so the delete does not depend on the row
     * still showing the same model.
     */
    public void showAlartHint(BoxInfoModel model)
    {
        String content = mContext.getString(R.string.boxinfo_del_content);
        ShareAlertDialog dialog = new ShareAlertDialog(mContext, new AlartDialogListener(model.getId()),
            content);
        dialog.show();
        
    }
    
    /**
     * Waits for the confirm dialog and deletes the box entry by id through BoxController.
     */
    private class AlartDialogListener implements BaseDialog.MyDialogListener
    {
        
        private long msgId;
        
        public AlartDialogListener(long id)
        {
            msgId = id;
        }
        
        @Override
        public boolean onResult(boolean cancel)
        {
            // A cancel does nothing; only a positive answer issues the delete, and the list is not
            // changed here.
            if (!cancel)
            {
                BoxController.getInstance().deleteBoxInfo(mContext, mActListener, msgId);
            }
            return true;
        }
        
    }
    
    /**
     * Cached child views of one row, filled once in getView when the row is inflated.
     */
    class ViewHolder
    {
        
        public TextView mTime;
        
        public TextView mName;
        
        public TextView mMsg;
        
        public ImageView mAvatar;
        
        public TextView mNumText;
        
        public View mContentLayout;
        
    }
    
}
