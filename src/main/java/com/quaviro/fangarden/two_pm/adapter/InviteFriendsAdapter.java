/*
 * Lists open-platform friends from SearchWeiboListHelper and lets the user invite each one through
 * OpenShareHelper. A row's invite button shows the already-invited image when FileController holds
 * an invite record for that openId. Tapping a not-yet-invited user who has a name stores the
 * openId in a shared field, creates the share helper on first use with mShareHandler, and sends an
 * @-mention invite. The handler reports the outcome; on success it records the stored openId and
 * redraws the list, so the button changes image.
 */
package com.quaviro.fangarden.two_pm.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.starapp.acthelper.SearchWeiboListHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.entity.OpenUserModel;
import com.quaviro.tools.openshare.OpenShareHelper;
import com.quaviro.tools.openshare.ShareConfig;
import com.quaviro.tools.utils.Utils;

/**
 * 关注用户的邀请.
 * 
 * @ClassName: InviteFriendsAdapter
 */
public class InviteFriendsAdapter extends BaseAdapter
{
    private Context              mContext    = null;
    private SearchWeiboListHelper mDataHelper = null;
    private OpenShareHelper mShareHelper = null;
    /**
     * Set by the latest invite tap and read by the share handler, so a success is recorded against
     * the user tapped last.
     */
    private String openId=null;

    private LayoutInflater       layoutInflater = null;
    
    public InviteFriendsAdapter(Context context,SearchWeiboListHelper dataHelper) {
        mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        mDataHelper=dataHelper;
    }

    /**
     * Drops the handler, then clears and drops the share helper; a later invite tap builds a new
     * helper.
     */
    public void release()
    {
        if (mShareHandler != null)
        {
            Message msg = mShareHandler.obtainMessage();
            msg.recycle();

            mShareHandler = null;
        }
        
        if (mShareHelper != null)
        {
            mShareHelper.clear();
            mShareHelper = null;
        }
    }

    @Override
    public int getCount()
    {
        return mDataHelper.getAdapterDataSize();
    }

    @Override
    public Object getItem(int position)
    {
        return mDataHelper.getAdapterItem(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.vw_invite_friends_item, null);

            holder = new ViewHolder();
            holder.mOpenName = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.mOpenAvatar = (ImageView) convertView.findViewById(R.id.iv_person_avatar);
            holder.mArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        final OpenUserModel user = (OpenUserModel) getItem(position);
        if (user != null)
        {
        	// Name and avatar are set only when non-empty.
        	if (!Utils.isEmpty(user.getOpenUserName()))
        	{
                
                holder.mOpenName.setText(user.getOpenUserName());
            } 
        	
        	if (!Utils.isEmpty(user.getOpenAvatar()))
        	{
        		FileController.getInstance().loadImage(holder.mOpenAvatar,
                		user.getOpenAvatar(), 2);
            } 
            
            // The invite record decides the button image; a user with no openId gets no image set.
            if (!Utils.isEmpty(user.getOpenId())) 
            {
            	if (FileController.getInstance().getInviteRecord(user.getOpenId()))//判断是否已经邀请.
                {
            		holder.mArrow.setBackgroundResource(R.drawable.search_already_invite_fri);
                }
                else
                {
                	holder.mArrow.setBackgroundResource(R.drawable.invite_friends_selector);
                }
			}
            
           holder.mArrow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openId = user.getOpenId();
					if (Utils.isEmpty(openId))
					{
						return;
					}
					
					// Taps on a user already invited do nothing, and so do taps on a user with no
					// openId.
					if (FileController.getInstance().getInviteRecord(openId))//判断是否已经邀请.
					{
						return;
					}
					
					if (!Utils.isEmpty(user.getOpenUserName())) 
					{
						// The helper is created lazily on the first invite; the cast requires the
						// context to be an Activity.
						if (mShareHelper == null) 
		    	    	{
		    	    		mShareHelper = new OpenShareHelper();
		    	    		mShareHelper.initShareAPI((Activity)mContext, mShareHandler);
		    	    	}
					
						// The text is "@" + name + ", " followed by the invite string and a fixed
						// link; e.g. name "Ann" starts it with "@Ann, ".
						String inviteText = "@" + user.getOpenUserName() + ", " + mContext.getString(R.string.invite_friends) + 
								"http://www.musicapp.example/apps/app/v2?name=2pm&channel=100003003"; 
						mShareHelper.inviteUser(inviteText);
					}
				}
			});
        }

        return convertView;
    }

    /**
     * Receives share results from OpenShareHelper; only the success and failed codes act, and any
     * other code is ignored.
     */
    Handler mShareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ShareConfig.HANDLER_SHARE_SUCCESS: {                                                	
                    StarApp.getMyApplication().showOkToast(mContext.getString(R.string.invite_ok));        
                    
                    // Records openId as it stands when the result arrives, so the button switches
                    // to the already-invited image after notifyDataSetChanged.
                    FileController.getInstance().putInviteRecord(openId);                                   
                    
                    notifyDataSetChanged();                                                               
                }
                break;
                
                case ShareConfig.HANDLER_SHARE_FAILED: {
					StarApp.getMyApplication().showWarnToast(
							mContext.getString(R.string.invite_failed));
                    
                }
                break;
                    
                default:
                    break;
            }
        }
    };

    class ViewHolder
    {
        TextView  mOpenName   = null;
        ImageView mOpenAvatar = null;
        ImageView mArrow      = null;
    }
}
