/*
 * Binds cached MsgItem rows to a message list and turns taps on a row into screen launches, audio
 * control, likes, deletes and pin requests. Subclasses supply the row layout and refill mData;
 * getView binds each item through a MsgViewHolder and attaches one ItemClickListener per bind.
 * That listener also receives task results for delete and pin requests, which onTaskFinish posts
 * to mHandler before the list is changed. With data source 1, the row at the suggestion bar's
 * position is hosted inside mSuggestionsBar, and isCanAdd and isCanDele control when it is
 * attached and removed.
 */
package com.quaviro.fangarden.two_pm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.activity.ImageShowActivity;
import com.quaviro.fangarden.two_pm.activity.LocationShowActivity;
import com.quaviro.fangarden.two_pm.activity.MsgDiscussActivity;
import com.quaviro.fangarden.two_pm.activity.MsgWallActivity;
import com.quaviro.fangarden.two_pm.activity.PersonInfoActivity;
import com.quaviro.fangarden.two_pm.activity.StarImageDetailActivity;
import com.quaviro.fangarden.two_pm.activity.StarImageListActivity;
import com.quaviro.fangarden.two_pm.activity.StarNewsDetailActivity;
import com.quaviro.fangarden.two_pm.activity.StarRouteDetailActivity;
import com.quaviro.fangarden.two_pm.activity.TopicMsgActivity;
import com.quaviro.fangarden.two_pm.suggestions.SuggestionsBar;
import com.quaviro.fangarden.two_pm.view.LoginHelper;
import com.quaviro.fangarden.two_pm.view.MsgMoreHelper;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.acthelper.TopMsgHelper;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.entity.LocationInfo;
import com.quaviro.starapp.entity.MsgItem;
import com.quaviro.starapp.entity.MsgOperation;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.openshare.BaseDialog;
import com.quaviro.tools.openshare.ShareAlertDialog;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

import java.util.ArrayList;

/**
 * Subclasses must return from inflateView a layout that MsgViewHolder.initHolder can bind, and
 * must refill mData in updateDataIn. The context is an Activity because showMsgContent calls
 * startActivityForResult.
 */
public abstract class AbstractMsgAdapter extends BaseAdapter
{
	/**数据缓存*/
	protected ArrayList<MsgItem> 	mData;
	/**
	 * First bound item whose isTop parses true; within this class only updateData resets it. While
	 * it is set, pinning a different item first asks for confirmation.
	 */
	protected MsgItem				mCurTopMsg;
	protected Activity				mContext;
	/**数据来源*/
	protected int					mDataSrc		= 1;
	private LayoutInflater			mInflater;
	private MsgAudioItemHelper		mHelper;
	private Handler					mHandler;
	private LoginHelper				mLoginHelper;
	
	/**
	 * TYPE_APP is reported only for position 1 when mDataSrc is 1, and TYPE_MAX_COUNT is the
	 * matching view type count.
	 */
	private final int	TYPE_MSG			= 0;
	private final int	TYPE_APP			= 1;
	private final int	TYPE_MAX_COUNT		= 2;
	public SuggestionsBar			mSuggestionsBar;
	/**
	 * True until getView attaches the suggestion-bar row below the bar; the bar branch of a delete
	 * sets it back so the next bind attaches a row again.
	 */
	private boolean isCanAdd=true;
	/**
	 * Lets the bar branch of a delete remove the bar's last child once per attach; getView re-arms
	 * it when it attaches.
	 */
	private boolean isCanDele=true;
	
	/**正在删除消息*/
	private boolean				mInDeleting;

	public AbstractMsgAdapter(Activity context, Handler handler, int dataSrc)
	{
		mContext = context;
		mHandler = handler;
		mDataSrc = dataSrc;
		mInflater = LayoutInflater.from(mContext);
		mHelper = new MsgAudioItemHelper(true);
		mLoginHelper = new LoginHelper(mContext);
		mSuggestionsBar = new SuggestionsBar(mContext);
	}
	
	/**
	 * Drops the context, inflater, audio helper and handler. Afterwards onTaskFinish drops
	 * results, and getView rebuilds the inflater from the application context.
	 */
	public void release()
	{
		mContext = null;
		mInflater = null;
		if(mHelper != null)
		{
			mHelper.release();
			mHelper = null;
		}
		mHandler = null;
	}
	
	public void onStop()
	{
		if(mHelper != null)
			mHelper.refresh();
	}
	
	@Override
	public int getCount()
	{
		return mData != null ? mData.size() : 0;
	}

	@Override
	public MsgItem getItem(int position)
	{
		// Returns null past the end or before mData is assigned, so getView and processlikeOk
		// check the result.
		return mData != null && mData.size() > position ? mData.get(position) : null;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Example: with mDataSrc 1, position 1 gives 1 and every other position gives 0. Any other
		// source always gives 0, which stays below the count of 1 that getViewTypeCount returns.
		int msgType = TYPE_MSG;
		if(position == 1&& mDataSrc==1)
		{
			msgType = TYPE_APP;
		}
		return msgType;
	}

	@Override
	public int getViewTypeCount()
	{
		int msgTypeCount = 1;
		if(mDataSrc==1)
			msgTypeCount =  TYPE_MAX_COUNT;
		return msgTypeCount;
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	
	/**
	 * Clears the list and the pinned marker before updateDataIn, so the subclass refills from
	 * empty and the next binding pass finds the pinned item again. If mData is still null,
	 * getCount reports 0.
	 */
	public void updateData()
	{
		LogUtil.i("updateData");
		if(mData != null)
			mData.clear();
		if(mHelper != null)
			mHelper.refresh();
		mCurTopMsg = null;
		updateDataIn();
		notifyDataSetChanged();
	}
	
	public void processlikeOk(MsgItem item, int pos,View v)
	{
		MsgItem msgItem = getItem(pos);
		// The like state is copied only when the item now at pos carries the same message id, so a
		// position that has gone stale after the list changed is ignored.
		if(item.getMsg() != null && msgItem != null && msgItem.getMsg() != null && msgItem.getMsg().getMsgId().equals(item.getMsg().getMsgId()))
		{
			boolean bLiked = item.getDisplayModel().getLiked();
			msgItem.getDisplayModel().setLiked(bLiked);
			msgItem.getDisplayModel().setLikeNum(item.getDisplayModel().getLikeNum());
			if(v!=null)
			{
				final TextView tv =  (TextView)v;
					
				// v must be the like-count TextView, and its grandparent must be the row holding
				// iv_anim_like.
				final View view = ((View) tv.getParent().getParent());
				if(bLiked)
				{
					final ImageView imageAnim = (ImageView)view.findViewById(R.id.iv_anim_like);
					tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wall_item_like_no_hint, 0, 0, 0);
					imageAnim.setBackgroundResource(R.drawable.friwall_like_btn);
					imageAnim.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.anim_like_in));
					// Timeline for a like: the first animation starts at once, the second starts
					// at 200 ms, and at 300 ms the normal selector drawable comes back and the
					// animation background is cleared.
					mHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							imageAnim.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.anim_like_in_2));
						}
					}, 200);
					mHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wall_btn_like_selector, 0, 0, 0);
							imageAnim.setBackgroundResource(0);
						}
					}, 300);
				}
				else
				{
					MsgMoreHelper.showUnLikeAnim(mContext, view, mHandler);
					tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wall_btn_like_no_selector, 0, 0, 0);
				}
				ViewUtils.setTextView(tv, item.getDisplayModel().getLikeNum());
			}
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		int pos = position;
		LogUtil.i("getView:" + pos);
		MsgViewHolder holder;
		// The row already attached below the suggestion bar is the one bound again for its position.
		if(position==mSuggestionsBar.getSelfPosition()&&mDataSrc == 1&&!isCanAdd&&getItem(pos) != null)
			view=mSuggestionsBar.mViewPagerLayout.getChildAt(mSuggestionsBar.mViewPagerLayout.getChildCount()-1);
		if (view == null || view.getTag() == null)
		{
			// The inflater is null after release, so the application context's inflater service is
			// used instead.
			if(mInflater == null)
				mInflater = (LayoutInflater) StarApp.getMyApplication().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflateView(mInflater);
			holder = new MsgViewHolder();
			holder.initHolder(view);
			view.setTag(holder);
		}
		else
			holder = (MsgViewHolder) view.getTag();
		final MsgItem item = getItem(pos);
		if (item != null)
		{
			holder.displayItem(item);
			processDifferent(holder, item, pos);
			// An item without a display model shows the deleted-message hint in the thumbnail
			// text.
			if(item.getDisplayModel() == null)
				ViewUtils.setTextView(holder.mThumbContent, mContext.getString(R.string.delete_msg_hint));
			holder.setAudioView(mHelper, item.getAudioInfo());
			// extSource is a static field shared by all holders, so each bind overwrites it with
			// this item's value right before the two processContent calls.
			MsgViewHolder.extSource = item.getMsg().getExtSource();
			MsgViewHolder.processContent(holder.mOrgContent,mContext, true, item.getMentionsList());
			MsgViewHolder.processContent(holder.mThumbContent,mContext, true, item.getMentionsList());
			if(ViewUtils.parseBool(item.getMsg().getIsTop()) && mCurTopMsg == null)
				mCurTopMsg = item;
			// A new listener is made on every bind and carries this item and position; pos and
			// position are equal here.
			ItemClickListener listener = new ItemClickListener(item, pos,position);
			ViewUtils.setClickListener(holder.mAudioBar, listener);
			ViewUtils.setClickListener(holder.mInfoPicShow, listener);
			ViewUtils.setClickListener(holder.mAvatarView, listener);
			ViewUtils.setClickListener(holder.header_nick, listener);
			ViewUtils.setClickListener(holder.mLocation, listener);
			ViewUtils.setClickListener(holder.mShareBtn, listener);
			ViewUtils.setClickListener(holder.mDiscussBtn, listener);
			ViewUtils.setClickListener(holder.mLikeBtn, listener);
			ViewUtils.setClickListener(holder.mDelete, listener);
			ViewUtils.setClickListener(holder.mTop, listener);
			ViewUtils.setClickListener(holder.mTopCancel, listener);
			ViewUtils.setClickListener(holder.mAllLayout, listener);
			// On data source 1, the row at the suggestion bar's position is returned wrapped in
			// mSuggestionsBar instead of the row view. isCanAdd makes the row get attached below
			// the bar once until a delete re-arms it; later binds bind that row again in place.
			if(position==mSuggestionsBar.getSelfPosition()&&mDataSrc == 1)
			{
				if(isCanAdd)
				{
					mSuggestionsBar.addViewBelow(view);
					isCanAdd=false;
					isCanDele=true;
				}
				view=mSuggestionsBar;
			}
		}
		return view;
	}
	
	protected abstract View inflateView(LayoutInflater inflater);
	protected abstract void updateDataIn();
	
	protected void processDifferent(MsgViewHolder holder, MsgItem item, int position)
	{
	}
	
	protected void processClickTop(MsgItem item, ITaskListener listener)
	{
		// An item that is already pinned is sent with true. An unpinned item is sent with false
		// when nothing is pinned, and otherwise goes through the confirmation dialog.
		boolean isTop = ViewUtils.parseBool(item.getMsg().getIsTop());
		long msgId = item.getMsg().getMsgId();
		if(isTop)
			TaskHelper.topOperateMsg(mContext, listener, msgId, true);
		else
		{
			if(mCurTopMsg == null)
				TaskHelper.topOperateMsg(mContext, listener, msgId, false);
			else
				showTopAlert(item, listener);
		}
	}
	
	/**
	 * No-op hook. onTaskFinish calls it with true after request 39 succeeds and with false after
	 * request 40 succeeds.
	 */
	protected void processTopResult(MsgItem item, boolean isTop)
	{
	}
	
	/**
	 * Handles clicks for one bound row and also receives the delete and pin task results for that
	 * same item.
	 */
	private class ItemClickListener implements View.OnClickListener, ITaskListener
	{
		private MsgItem		mItem;
		private int			mPos;
		private int			mPosition;
		
		public ItemClickListener(MsgItem item, int pos,int position)
		{
			mItem = item;
			mPos = pos;
			mPosition = position;
		}
		
		@Override
		public void onClick(View view)
		{
			LogUtil.i("onClick:" + view);
			if(view != null)
				switch(view.getId())
				{
				case R.id.tv_person_nick:
				case R.id.iv_person_avatar:
					// With data source 3, taps on the avatar or nick do nothing.
					if(mDataSrc!=3)
					{
						if(!UserDataController.getInstance().isLogin())
						{
							mLoginHelper.showLoginHint();
							break;
						}
						Intent it = new Intent(mContext, PersonInfoActivity.class);
						it.putExtra("person_id", mItem.getMsg().getUserId());
						it.putExtra("person_name", mItem.getMsg().getUserName());
						mContext.startActivity(it);
					}
					break;
				case R.id.rl_item_audio_play:
					mHelper.ctrlPlayState(mContext, mItem.getAudioInfo(), view);
					break;
				case R.id.iv_info_image_show:
					// An empty original picture URL leaves the tap without effect.
					String url = mItem.getDisplayModel().getOriginalPic();
					if(!Utils.isEmpty(url))
						ImageShowActivity.showImage(mContext, url);
					break;
				case R.id.tv_info_location:
					if(!UserDataController.getInstance().isLogin())
					{
						mLoginHelper.showLoginHint();
						break;
					}
					LocationInfo info = mItem.getLocation();
					if(info != null)
					{
						Intent in = new Intent(mContext, LocationShowActivity.class);
						in.putExtra("pos_info", info);
						mContext.startActivity(in);
					}
					break;
				case R.id.iv_item_delete:
					if(!mInDeleting)
						showAlert(mItem, this,mPosition);
					else
						StarApp.getMyApplication().showWarnToast(mContext.getString(R.string.waiting_del));
					break;
				case R.id.ll_item:
				case R.id.ll_item_content:
				case R.id.tv_item_discuss:
					// A tap on the row, its content or the discuss button opens the content after
					// the login check, with seeCM false.
					if(!UserDataController.getInstance().isLogin())
					{
						mLoginHelper.showLoginHint();
						break;
					}
					showMsgContent(mItem, false);
					break;
				case R.id.iv_close_topmsg:
					// Hides the pinned-message area through a static flag, then rebinds the list.
					TopMsgHelper.topMsgVisible = false;
					notifyDataSetChanged();
					break;
				case R.id.tv_item_share:
				case R.id.tv_info_like_num:
					if(!UserDataController.getInstance().isLogin())
					{
						mLoginHelper.showLoginHint();
						break;
					}
					// Casts mContext to the host chosen by the data source: 3 gives
					// PersonInfoActivity, 6 gives TopicMsgActivity, and any other value gives
					// MsgWallActivity. A host of a different type throws ClassCastException.
					if(mDataSrc==3)
						((PersonInfoActivity)mContext).clickBtn(mItem, view, mPos);
					else if(mDataSrc==6)
						((TopicMsgActivity)mContext).clickBtn(mItem, view, mPos);
					else
					((MsgWallActivity)mContext).clickBtn(mItem, view, mPos);
					break;
				case R.id.iv_item_top:
					processClickTop(mItem, this);
					break;
				default:
					break;
				}
		}

		@Override
		public void onTaskFinish(final int result, final int request, final Object entity)
		{
			// Result 0 means success. Request 38 is a delete, and requests 39 and 40 are pin
			// results. On failure only a delete clears mInDeleting, and every failure shows the
			// error toast built from entity.
			if(mHandler != null)
				mHandler.post(new Runnable()
				{
					public void run()
					{
						if(result == 0)
						{
							if(request == 38)
							{
								mInDeleting = false;
								// The item is removed by object rather than by the stored
								// position, so rows that shifted in the meantime do not matter.
								mData.remove(mItem);
								if(mHelper != null)
									mHelper.refresh();
								notifyDataSetChanged();
							}
							else if(request == 39)
								processTopResult(mItem, true);
							else if(request == 40)
								processTopResult(mItem, false);
						}
						else
						{
							if(request == 38)
								mInDeleting = false;
							StarApp.getMyApplication().showErrorToast(entity);
						}
					}
				});
		}
	}
	
	
	private void showMsgContent(MsgItem item, boolean seeCM)
	{
		LogUtil.i("showMsgContent:" + item);
		// The plain source must be non-empty even though a non-empty extSource is preferred below.
		if(item.getMsg() != null && !Utils.isEmpty(item.getMsg().getSource()))
		{
			String source = item.getMsg().getExtSource();
			if(Utils.isEmpty(source))
				source = item.getMsg().getSource();
			if(!Utils.isEmpty(source))
			{
				LogUtil.i("showMsgContent extraSource:" + source);
				// post and like open the discussion screen for result code 15. IMAGE, TRACE, VIDEO
				// and NEWS parse extData as a long id; for example, source NEWS with extData "42"
				// opens StarNewsDetailActivity with CONTENT_ITEM_ID 42. A non-numeric extData
				// throws NumberFormatException, and any other source does nothing.
				if(source.equals("post") || source.equals("like"))
				{
				    // 点评
					Intent comment = new Intent(mContext, MsgDiscussActivity.class);
					comment.putExtra("CONTENT_ITEM", item);
					comment.putExtra("msg_src_type",mDataSrc);
					comment.putExtra("msg_show_cm", seeCM);
					mContext.startActivityForResult(comment, 15);
				}
				else if(source.equals("IMAGE")||source.equals("TRACE")||source.equals("VIDEO")||source.equals("NEWS"))
				{
					String extData = item.getDisplayModel().getExtData();
					if(!Utils.isEmpty(extData))
					{
						long musicOrContentId = Long.parseLong(extData);
						if(source.equals("IMAGE"))//图集
						{
							Intent starImgListDetailIntent=new Intent(mContext, StarImageListActivity.class);
							starImgListDetailIntent.putExtra("package_id", musicOrContentId);
							mContext.startActivity(starImgListDetailIntent);
						}
						else if(source.equals("VIDEO"))//视频
						{
							//进入到详情
							Intent starDetailIntent = new Intent(mContext, StarImageDetailActivity.class);
							starDetailIntent.putExtra("CONTENT_ITEM_ID",musicOrContentId);
							mContext.startActivity(starDetailIntent);
						}
						else if(source.equals("TRACE"))//行程
						{
							//进入行程详情页
							Intent starDetailIntent = new Intent(mContext, StarRouteDetailActivity.class);
							starDetailIntent.putExtra("CONTENT_ITEM_ID",musicOrContentId);
							mContext.startActivity(starDetailIntent);
						}
						else if(source.equals("NEWS"))//独家
						{
							Intent starDetailIntent = new Intent(mContext, StarNewsDetailActivity.class);
							starDetailIntent.putExtra("CONTENT_ITEM_ID",musicOrContentId);
							mContext.startActivity(starDetailIntent);
						}
					}
				}
			}
		}
	}
	
	private void showAlert(MsgItem item, ITaskListener listener,int position)
	{
		String str = mContext.getResources().getString(R.string.delete_msg_alert);
		// The row position goes into the dialog listener so it can tell whether the suggestion-bar
		// row is the one being deleted.
		ShareAlertDialog mAlertDialog = new ShareAlertDialog(mContext, new DelDialogListener(item, listener,position),
				1, str);
		if(!mAlertDialog.isShowing())
			mAlertDialog.show();
	}
	
    protected void showTopAlert(MsgItem item, ITaskListener listener)
    {
        String str = mContext.getResources().getString(R.string.msg_top_alert);
        ShareAlertDialog mAlertDialog = new ShareAlertDialog(mContext, new TopDialogListener(item, listener), str);
        if(!mAlertDialog.isShowing())
            mAlertDialog.show();
    }
    
	/**
	 * The delete runs when onResult gets flag false. Both branches set mInDeleting, send a
	 * MsgOperation marked as a delete and tell the audio helper. The bar branch also removes the
	 * attached row from the bar and swaps the two flags.
	 */
	class DelDialogListener implements BaseDialog.MyDialogListener
	{
		private MsgItem			mItem;
		private ITaskListener	mListener;
		private int            mPosition;
		public DelDialogListener(MsgItem item, ITaskListener listener,int position)
		{
			mItem=item;
			mListener=listener;
			mPosition=position;
		}

		@Override
		public boolean onResult(boolean flag)
		{

			if(!flag)
			{
			if(mPosition==mSuggestionsBar.getSelfPosition()&&mDataSrc == 1&&isCanDele)
			{
				mInDeleting = true;
				isCanDele=false;
				isCanAdd=true;
				MsgOperation operation = new MsgOperation();
				operation.isDelete = true;
				operation.isLike = false;
				operation.msgType = mDataSrc;
				operation.parseItem(mItem);
				TaskHelper.operationMsg(null, operation, mListener);
				mHelper.onDelete(mItem.getAudioInfo());
				// Example: with 3 children, index 2 is removed, which is the last child that
				// getView reads as the attached row.
				int childCount=mSuggestionsBar.mViewPagerLayout.getChildCount();
				mSuggestionsBar.mViewPagerLayout.removeViewAt(childCount-1);
				return true;
			}
			else
			{
				mInDeleting = true;
				MsgOperation operation = new MsgOperation();
				operation.isDelete = true;
				operation.isLike = false;
				operation.msgType = mDataSrc;
				operation.parseItem(mItem);
				TaskHelper.operationMsg(null, operation, mListener);
				mHelper.onDelete(mItem.getAudioInfo());
				
			}
		}
			// Every path returns true.
			return true;
		}
	}
	
	class TopDialogListener implements BaseDialog.MyDialogListener
	{
		private MsgItem			mItem;
		private ITaskListener	mListener;
		
		public TopDialogListener(MsgItem item, ITaskListener listener)
		{
			mItem = item;
			mListener = listener;
		}
		
		@Override
		public boolean onResult(boolean flag)
		{
			// Confirming sends the same request with false that processClickTop sends directly
			// when nothing is pinned; onResult returns true in both cases.
			if(!flag)
				TaskHelper.topOperateMsg(mContext, mListener, mItem.getMsg().getMsgId(), false);
			return true;
		}
	}
}
