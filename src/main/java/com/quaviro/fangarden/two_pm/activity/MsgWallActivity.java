/*
 * Drives the message wall screen: a pull-to-load list whose rows come from one of three adapters,
 * picked by mCurType (1, 2 or 5) from a dropdown popup under the title. initialize builds the
 * views and the menu, reads the last type from the shared MsgWallController, then loads the list
 * and the user counts. The controller reports back through mListener into processTaskFinish, which
 * branches on task id and result to update the list, the pull view, the header counts and the
 * loading view. Pushed chat or message items show tappable banners. A result from the theme picker
 * fades the header background out and back in, and saves the choice.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.quaviro.fangarden.multimedia.CapturePhotoHelper;
import com.quaviro.fangarden.pullview.PullToLoadBase;
import com.quaviro.fangarden.pullview.PullToLoadListView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.adapter.AbstractMsgAdapter;
import com.quaviro.fangarden.two_pm.adapter.BoxInfoAdapter;
import com.quaviro.fangarden.two_pm.adapter.WallMsgListAdapter;
import com.quaviro.fangarden.two_pm.fragment.FragmentHelper;
import com.quaviro.fangarden.two_pm.view.LoginHelper;
import com.quaviro.fangarden.two_pm.view.MsgMoreHelper;
import com.quaviro.fangarden.two_pm.view.MsgWallHeader;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.MsgWallController;
import com.quaviro.starapp.controller.PushController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.entity.MsgItem;
import com.quaviro.starapp.entity.PushItem;
import com.quaviro.starapp.entity.UnreadCount;
import com.quaviro.tools.openshare.OpenShareFragment;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

/**
 * 消息墙页面
 */
@SuppressLint("HandlerLeak")
public class MsgWallActivity extends HasHeaderPicActivity implements OpenShareFragment.ShareListener
{
	/**
	 * Message code that the handler below turns into the fade-in half of the theme animation.
	 */
	private static final int NEXT_ANIM = 102;
	private MsgWallController mController; //消息墙数据处理类
	private WallMsgListAdapter mAdapter; //全部消息列表适配器
	private WallMsgListAdapter mFriAdapter; //关注消息列表适配器
	private WallMsgListAdapter mStarAdapter; //认证消息列表适配器
	private MsgWallHeader mHeader;
	/**
	 * Selects the adapter in getAdapter; any value other than 1, 2 or 5 yields no adapter, and
	 * every caller checks for null.
	 */
	private int mCurType = 1; //1全部，2关注，5认证
	private MsgMoreHelper mMoreWindow;
	private ImageView mSeeFriend, mSeePublic, mSeeStar;
	private PopupWindow mMenuView;
	private int mMenuWidth;
	private ImageView mTitleMidView;
	/**
	 * Name of the built-in header theme in use, passed to the theme picker; set by initHeaderImg
	 * and by the fade-in of themeAnimation.
	 */
	private String themeTemp = null;
	private String localTheme = null;
	/**
	 * Background captured at the end of initHeaderImg and put back on mBackView when the theme
	 * fade-out starts.
	 */
	private Drawable drawableTemp = null;//刷新时需要的一些界面变量
	private AnimationSet mAniSetOut = null;
	private AnimationSet mAniSetIn = null;

	/**
	 * Latest pushed chat and message items; each new push replaces the stored one, and a banner
	 * tap uses it once and sets it to null.
	 */
	private PushItem mPushChat, mPushMsg;//保存的聊天和动态的对象
	private View mNewChatView, mNewMsgView;
	private View mDelChatIcon, mDelMsgIcon;

	private void initView()
	{
		ImageView more = (ImageView) findViewById(R.id.iv_title_right);
		if (more != null)
			more.setImageResource(R.drawable.title_btn_edit_selector);

		mPullView = (PullToLoadListView) findViewById(R.id.lv_wall_list);
		mListView = mPullView.getRefreshableView();

		// The header is added before any adapter, so list position 0 is the header and adapter
		// rows follow it.
		mHeader = new MsgWallHeader(this);
		mListView.addHeaderView(mHeader);

		mAdapter = new WallMsgListAdapter(this, mHandler, 1);
		mListView.setAdapter(mAdapter);

		mMoreWindow = new MsgMoreHelper(this, 1);

		mTitleMidView = (ImageView) findViewById(R.id.tv_title_mid);
		ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
		ViewUtils.setClickListener(mTitleMidView, this);
		ViewUtils.setClickListener(more, this);

		// The followed-messages adapter is only built if a user is logged in here; otherwise
		// getAdapter returns null for type 2.
		if (UserDataController.getInstance().isLogin())
			mFriAdapter = new WallMsgListAdapter(this, mHandler, 2);

		mStarAdapter = new WallMsgListAdapter(this, mHandler, 5);

		mNewChatView = findViewById(R.id.fl_wall_newchat);
		mNewMsgView = findViewById(R.id.fl_wall_newmsg);
		mDelChatIcon = findViewById(R.id.iv_wall_deletechat_icon);
		mDelMsgIcon = findViewById(R.id.iv_wall_deletemsg_icon);

		ViewUtils.setViewState(findViewById(R.id.ll_wall_onlineuser), View.GONE);
	}

	/**
	 * 处理menu里的按钮点击
	 * @param v
	 */
	private void changeSelected(View v)
	{
		// Only a real type change stops audio and reloads; picking the current type again just
		// redraws the button highlights.
		boolean change = false;
		if (v.getId() == R.id.btn_see_fri_msg)
		{
			// Followed messages need a login; without one the hint shows and nothing else changes,
			// popup included.
			if (!UserDataController.getInstance().isLogin())
			{
				mLoginHelper.showLoginHint();
				return;
			}

			if (mCurType != 2)
			{
				mCurType = 2;
				change = true;

				if (mTitleMidView != null)
					mTitleMidView.setImageResource(R.drawable.title_btn_wall_star_selector);
				else
				{
					mTitleMidView = (ImageView) findViewById(R.id.tv_title_mid);
					mTitleMidView.setImageResource(R.drawable.title_btn_wall_star_selector);
				}
			}
		}
		else if (v.getId() == R.id.btn_see_pub_msg)
		{
			if (mCurType != 1)
			{
				mCurType = 1;
				change = true;

				if (mTitleMidView != null)
					mTitleMidView.setImageResource(R.drawable.title_btn_wall_all_selector);
				else
				{
					mTitleMidView = (ImageView) findViewById(R.id.tv_title_mid);
					mTitleMidView.setImageResource(R.drawable.title_btn_wall_all_selector);
				}
			}
		}
		else if (v.getId() == R.id.btn_see_star_msg)
		{
			if (mCurType != 5)
			{
				mCurType = 5;
				change = true;

				if (mTitleMidView != null)
					mTitleMidView.setImageResource(R.drawable.title_btn_wall_verity_selector);
				else
				{
					mTitleMidView = (ImageView) findViewById(R.id.tv_title_mid);
					mTitleMidView.setImageResource(R.drawable.title_btn_wall_verity_selector);
				}
			}
		}

		// All three buttons are re-highlighted from mCurType even when nothing changed, which is
		// how initMenuView sets their first state.
		if (mCurType == 2)
			mSeeFriend.setBackgroundResource(R.drawable.friendwall_followsmessage_btn_p);
		else
			mSeeFriend.setBackgroundResource(R.drawable.friendwall_followsmessage_btn);

		if (mCurType == 1)
			mSeePublic.setBackgroundResource(R.drawable.friendwall_allmessage_btn_p);
		else
			mSeePublic.setBackgroundResource(R.drawable.friendwall_allmessage_btn);

		if (mCurType == 5)
			mSeeStar.setBackgroundResource(R.drawable.friendwall_verified_btn_p);
		else
			mSeeStar.setBackgroundResource(R.drawable.friendwall_verified_btn);

		if (change) //如果有变化其它地方也变化
		{
			stopAudio();
			switchSource();
		}
		// The popup closes 300 ms later rather than at once; during initMenuView mMenuView is
		// still null, so this step is skipped.
		if (mMenuView != null && mMenuView.isShowing())
		{
			mHandler.postDelayed(new Runnable()
			{
				public void run()
				{
					mMenuView.dismiss();
				}
			}, 300);
		}

	}

	private void initMenuView()
	{

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.vw_wall_menu_popup, null);
		mSeePublic = (ImageView) view.findViewById(R.id.btn_see_pub_msg);
		mSeeFriend = (ImageView) view.findViewById(R.id.btn_see_fri_msg);
		mSeeStar = (ImageView) view.findViewById(R.id.btn_see_star_msg);
		ViewUtils.setClickListener(mSeePublic, this);
		ViewUtils.setClickListener(mSeeFriend, this);
		ViewUtils.setClickListener(mSeeStar, this);
		// changeSelected gets the button of the current type, so change stays false and it only
		// sets highlights; it must run after the three buttons are found, since it uses them
		// without null checks.
		if (mCurType == 2)
		{
			changeSelected(mSeeFriend);
			if (mTitleMidView != null)
				mTitleMidView.setImageResource(R.drawable.title_btn_wall_star_selector);
			else
			{
				mTitleMidView = (ImageView) findViewById(R.id.tv_title_mid);
				mTitleMidView.setImageResource(R.drawable.title_btn_wall_star_selector);
			}

		}
		else if (mCurType == 1)
		{
			changeSelected(mSeePublic);
			if (mTitleMidView != null)
				mTitleMidView.setImageResource(R.drawable.title_btn_wall_all_selector);
			else
			{
				mTitleMidView = (ImageView) findViewById(R.id.tv_title_mid);
				mTitleMidView.setImageResource(R.drawable.title_btn_wall_all_selector);
			}

		}
		else if (mCurType == 5)
		{
			changeSelected(mSeeStar);
			if (mTitleMidView != null)
				mTitleMidView.setImageResource(R.drawable.title_btn_wall_verity_selector);
			else
			{
				mTitleMidView = (ImageView) findViewById(R.id.tv_title_mid);
				mTitleMidView.setImageResource(R.drawable.title_btn_wall_verity_selector);
			}

		}
		// Focusable, touchable outside and given a transparent background, so a tap outside closes
		// the popup.
		mMenuView = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
				false);
		mMenuView.setAnimationStyle(R.style.PopupAnimation);
		mMenuView.setBackgroundDrawable(new ColorDrawable(0));
		mMenuView.setOutsideTouchable(true);
		mMenuView.setFocusable(true);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (getAdapter() != null)
			getAdapter().notifyDataSetChanged();
	}

	/**
	 * 交换数据源
	 */
	private void switchSource()
	{
		LogUtil.i("switchSource type:" + mCurType);
		// Controller and more window get the new type before loadList, which reads mCurType
		// through getAdapter.
		mController.setCurType(mCurType);
		mMoreWindow.updateType(mCurType);
		loadList(false);
	}

	@SuppressWarnings("unchecked")
	private void loadList(boolean bLoadAll)
	{
		// The list is hidden behind the loading view, then the controller loads. If loadWallList
		// returns true the rows refresh and show at once, and bLoadAll also starts updateWallList;
		// if false the list stays hidden until processTaskFinish shows it for task 21, 27 or 56.
		AbstractMsgAdapter adapter = getAdapter();
		if (adapter != null)
		{
			mListView.setAdapter(adapter);
			showListView(false);

			if (mController.loadWallList(this, mListener, mCurType))//加载列表
			{
				adapter.updateData();
				showListView(true);
				if (bLoadAll)
					mController.updateWallList(this, mListener, mCurType);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void showListView(boolean bShow)
	{
		LogUtil.i("showListView:" + bShow);
		// Showing fades the list in, shows the divider line only if there are rows, and hides the
		// loading view; hiding does the reverse.
		if (bShow)
		{
			switchListData(true);
			showbgLine(true);
			ctrlLoadingView(false);
		}
		else
		{
			switchListData(false);
			showbgLine(false);
			ctrlLoadingView(true);
		}
	}

	@Override
	protected boolean onBackClick()
	{
		// Back closes the first open overlay, photo fragment then share fragment; only with
		// neither open does the activity finish. The result is always true.
		if (mPhotoFragment != null && mPhotoFragment.isVisible())
		{
			FragmentHelper.showOrHideFragment(getSupportFragmentManager(), mPhotoFragment, false);
		}
		else
		{
			if (getAdapter() != null)
			{
				OpenShareFragment shareFragment = mMoreWindow.getShareFragment();
				if (shareFragment != null && shareFragment.isVisible())
				{
					FragmentHelper.showOrHideFragment(getSupportFragmentManager(), shareFragment, false);
					return true;
				}
			}
			finish();
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			onBackClick();// 返回TRUE 则不再执行默认的返回事件。如果返回FALSE,则不会截取事件到此结束
			return true;
		}

		return super.onKeyDown(keyCode, event);// 如果不是KEYCODE_BACK按键则不作处理
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
			case R.id.iv_title_left: //左上角返回箭头
				finish();
				break;
			case R.id.tv_title_mid: //标题，弹出切换菜单
				// Offset for the dropdown: half the screen width minus the title width, e.g. 1080
				// / 2 - 200 = 340 px, converted by px2dip and applied leftward; width22 is only
				// logged.
				int width11 = Utils.getScreenWidth() / 2 - v.getWidth();
				int width22 = (mMenuWidth - v.getWidth()) / 2;
				LogUtil.i(width11 + "");
				LogUtil.i(width22 + "");
				mMenuView.showAsDropDown(v, -Utils.px2dip(width11), 0);
				mMenuView.update();
				break;
			case R.id.fl_wall_newchat:
				mNewChatView.setVisibility(View.GONE);
				// Clears the notification, opens the chat with request code 34, and drops
				// mPushChat so a second tap only hides the banner.
				if (mPushChat != null)//定向点击
				{
					((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1541);
					Intent intent = new Intent();
					intent.setClass(this, ChatSecretActivity.class);
					intent.putExtra("chat_uid", mPushChat.getChatUid());
					startActivityForResult(intent, 34);
					mPushChat = null;
				}
				break;
			case R.id.iv_wall_deletechat_icon:
				mNewChatView.setVisibility(View.GONE);
				break;
			case R.id.fl_wall_newmsg:
				mNewMsgView.setVisibility(View.GONE);
				if (mPushMsg != null)//定向点击
				{
					// Opens the pushed message for the current type, then drops mPushMsg so it is
					// used once.
					PushController.getInstance().subUnreadCount(0);
					LogUtil.i("TYPE," + mCurType);
					BoxInfoAdapter.gotoSeeMsg(mPushMsg.getDataMsg(), this, mCurType);
					mPushMsg = null;
				}
				break;
			case R.id.iv_wall_deletemsg_icon:
				mNewMsgView.setVisibility(View.GONE);
				break;
			case R.id.iv_title_right: //右上角发布按钮
				uploadMsg();
				break;
			// Without login the hint shows and the method returns; with login there is no break,
			// so it falls through to changeSelected like the other two menu buttons.
			case R.id.btn_see_fri_msg:
				if (!UserDataController.getInstance().isLogin())
				{
					mLoginHelper.showLoginHint();
					return;
				}
			case R.id.btn_see_pub_msg:
			case R.id.btn_see_star_msg:
				changeSelected(v);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		stopAudio(); //如果播放也停止
	}

	/**
	 * 发布消息
	 */
	private void uploadMsg()
	{
		// Posting needs a login; request code 19 comes back to onActivityResult, which takes no
		// action for it.
		if (!UserDataController.getInstance().isLogin())
		{
			mLoginHelper.showLoginHint();
			return;
		}
		else
		{
			Intent intent = new Intent(this, UploadMsgActivity.class);
			startActivityForResult(intent, 19);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i("requestCode:" + requestCode + ",resultCode:" + resultCode);
		// Code 15 refreshes the current adapter, 34 reloads user counts, 32973 goes to the more
		// window, and 37 animates only on RESULT_OK with extras holding a non-null theme name.
		if (requestCode == 19)//发布消息，不做处理
		{

		}
		else if (requestCode == 15)//评论
		{
			updateAdapter();
		}
		else if (requestCode == 34)//聊天
		{
			mController.loadUserCount(this, mListener);
		}
		else if (requestCode == 32973 && mMoreWindow != null)//微博
		{
			mMoreWindow.setWeiboOauth(requestCode, resultCode, data);
		}
		else if (requestCode == 37)//主题变化
		{
			if (resultCode == RESULT_OK)
			{
				if (data != null)
				{
					Bundle bundle = data.getExtras();
					if (bundle != null)
					{
						StarApp.getMyApplication().showOkToast(R.string.theme_icon_ok);
						localTheme = bundle.getString("local_thmem");
						if (localTheme != null)
							themeAnimation(); //主题变化动画
					}
				}
			}
		}
	}

	/**
	 * 当主题变化时的一些处理
	 */
	private void themeAnimation()
	{
		// Two 1000 ms alpha sets are chained: the end of the fade-out starts MyThread, which posts
		// NEXT_ANIM so the handler starts the fade-in; fillAfter keeps the view transparent
		// between them.
		mAniSetOut = new AnimationSet(true);
		mAniSetIn = new AnimationSet(true);
		AlphaAnimation alphaOut = new AlphaAnimation(1.0f, 0.0f);
		AlphaAnimation alphaIn = new AlphaAnimation(0f, 1.0f);
		mAniSetOut.addAnimation(alphaOut);
		mAniSetIn.addAnimation(alphaIn);
		mAniSetOut.setDuration(1000);
		mAniSetIn.setDuration(1000);
		mAniSetOut.setFillAfter(true); //动画执行完后是否停留在执行完的状态
		mAniSetIn.setFillAfter(true);
		mBackView.startAnimation(mAniSetOut);

		// The listener is attached after startAnimation and still gets onAnimationStart, because
		// the animation begins on the next draw pass.
		mAniSetOut.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationStart(Animation animation)
			{
				mBackView.setBackgroundDrawable(drawableTemp);
				showbgLine(false);
			}

			public void onAnimationRepeat(Animation animation)
			{

			}

			public void onAnimationEnd(Animation animation)
			{
				mBackView.setBackgroundDrawable(null);

				new MyThread().start(); //发送更新的动画.
			}
		});

		mAniSetIn.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationStart(Animation animation)
			{
				// The new image is shown and saved to path slot 3 only for the three built-in
				// names; any other name fades the old image back in and leaves themeTemp as it
				// was.
				if (localTheme.equals("user_info_top_bg_2"))
				{
					mBackView.setImageResource(R.drawable.user_info_top_bg_2);
					FileController.getInstance().saveImgPath(3, localTheme);
					themeTemp = "user_info_top_bg_2";

				}
				else if (localTheme.equals("user_info_top_bg_3"))
				{
					mBackView.setImageResource(R.drawable.user_info_top_bg_3);
					FileController.getInstance().saveImgPath(3, localTheme);
					themeTemp = "user_info_top_bg_3";
				}
				else if (localTheme.equals("user_info_top_bg_1"))
				{
					mBackView.setImageResource(R.drawable.user_info_top_bg_1);
					FileController.getInstance().saveImgPath(3, localTheme);
					themeTemp = "user_info_top_bg_1";
				}
			}

			public void onAnimationRepeat(Animation animation)
			{
			}

			public void onAnimationEnd(Animation animation)
			{
				// The divider line returns only if the current adapter has rows, as showbgLine
				// checks.
				showbgLine(true);
			}
		});
	}

	/**
	 * Runs off the main thread only to send NEXT_ANIM; the handler, created with the activity on
	 * the main thread, starts the fade-in there.
	 */
	class MyThread extends Thread
	{
		public void run()
		{
			try
			{

				Message msg = new Message();
				msg.what = NEXT_ANIM;
				handler.sendMessage(msg);

			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case NEXT_ANIM:
					mBackView.startAnimation(mAniSetIn);
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void setOfficialTheme()
	{
		// Opens the theme picker with the current theme under the same extra key that
		// onActivityResult reads back for code 37.
		FragmentHelper.showOrHideFragment(getSupportFragmentManager(), mPhotoFragment, false);
		Intent intent = new Intent(this, OfficialThemeActivity.class);
		intent.putExtra("local_thmem", themeTemp);
		startActivityForResult(intent, 37);
	}

	@Override
	protected void onDestroy()
	{
		LogUtil.i("onDestroy");
		// mController is cleared, so a loadUserCountDelayed runnable still pending after destroy
		// finds it null and does nothing.
		mController = null;
		if (mAdapter != null)
		{
			mAdapter.release();
			mAdapter = null;
		}
		if (mFriAdapter != null)
		{
			mFriAdapter.release();
			mFriAdapter = null;
		}
		if (mStarAdapter != null)
		{
			mStarAdapter.release();
			mStarAdapter = null;
		}
		if (mMoreWindow != null)
			mMoreWindow.onDestroy();
		if (mListView != null)
		{
			mListView.removeHeaderView(mHeader);
			mHeader = null;
		}
		// The anonymous refresh listener holds this activity, so it is dropped here.
		if (mPullView != null)
			mPullView.setOnRefreshListener(null);

		super.onDestroy();
	}

	private void stopAudio()
	{
		if (getAdapter() != null)
			getAdapter().onStop();
	}

	/**
	 * 刷新列表appdapter
	 */
	private void updateAdapter()
	{
		if (getAdapter() != null)
			getAdapter().updateData();
	}

	@Override
	protected void initialize(Bundle savedInstanceState)
	{
		setContentView(R.layout.act_wall);
		mHeaderType = 3;
		mController = MsgWallController.getInstance();
		// The type is read before initMenuView, which highlights the button for it.
		mCurType = mController.getCurType();

		// Order matters: initView finds the pull view and title, initMenuView uses mCurType, and
		// mBackView is found before initHeaderImg reads it.
		initView();
		initMenuView();
		mBackView = (ImageView) findViewById(R.id.iv_person_back);
		ViewUtils.setClickListener(findViewById(R.id.tv_person_back), this);
		initHeaderImg();
		mLoginHelper = new LoginHelper(this);

		mPullView.setOnRefreshListener(new PullToLoadBase.OnRefreshListener()
		{
			public void onRefresh()
			{
				// A negative scroll offset refreshes the suggestion count, newest wall messages
				// and user counts, showing the suggestion pager only with a working network; any
				// other offset loads more for mCurType.
				if (mPullView.getScrollY() < 0)
				{
					mController.loadSuggestionsCount(MsgWallActivity.this, mListener);
					if (!Utils.isNetValid(MsgWallActivity.this))
						mAdapter.mSuggestionsBar.mFrameViewPagerLayout.setVisibility(View.GONE);
					else
					{
						mAdapter.mSuggestionsBar.mFrameViewPagerLayout.setVisibility(View.VISIBLE);
					}

					mController.updateWallList(MsgWallActivity.this, mListener, mCurType);
					mController.loadUserCount(MsgWallActivity.this, mListener);

				}
				else
				{
					mController.loadMoreWallList(MsgWallActivity.this, mListener, mCurType);

				}
			}
		});
		mPullView.setOnScrollYListener(this);
		mPullView.setOnScrollListener(this);
		initPullView();
		regPushBroadCast();
		regLoginInBroadCast();
		loadList(true);
		mController.loadSuggestionsCount(this, mListener);
		if (!Utils.isNetValid(MsgWallActivity.this))
			mAdapter.mSuggestionsBar.mFrameViewPagerLayout.setVisibility(View.GONE);
		else
		{
			mAdapter.mSuggestionsBar.mFrameViewPagerLayout.setVisibility(View.VISIBLE);
		}

		// Its task 67 result feeds the header counts; each failure schedules another try after 10
		// s.
		mController.loadUserCount(this, mListener);
	}

	@Override
	protected void processTaskFinish(int result, int taskId, Object data)
	{
		// Task 167 refreshes the suggestions bar only on result 0, then still goes through the
		// general handling below.
		if (taskId == 167 && mAdapter != null)
		{
			if (result == 0)
				mAdapter.mSuggestionsBar.getDates();
		}
		// Result 1 is the failure path: task 67 schedules a retry and returns early, skipping the
		// loading-view step at the end; every other task shows an error toast and ends the
		// refresh.
		if (result == 1)
		{
			if (taskId == 67) //设置定时刷新
			{
				loadUserCountDelayed();
				return;
			}
			else
			{
				StarApp.getMyApplication().showErrorToast(data);
				if (mPullView != null)
					mPullView.onRefreshComplete();
			}
		}
		else //加载数据成功后进入这里
		{
			// Any result other than 1 lands here: tasks 23, 29 and 58 carry a new-message count,
			// 67 carries unread counts, and the rest end the refresh.
			if (taskId != 23 && taskId != 29 && taskId != 58)
			{

				if (taskId == 67)
				{
					if (result == 0)
					{
						// Only result 0 is read as an UnreadCount; it updates the push badges and
						// the header's online and total user counts.
						UnreadCount unreadCount = (UnreadCount) data;
						int num = unreadCount.getOnlineUser();
						int userCount = unreadCount.getTotalUser();
						PushController.getInstance().updateUnreadCount(unreadCount.getMsgNum(), unreadCount.getNotifyNum());
						mHeader.updateUserCount(num, userCount); //更新头部的在线人数和总人数
					}
				}
				else
				{
					// An older page (tasks 22, 25, 28 and 57) that came back empty shows the
					// no-more-data toast.
					if ((taskId == 22 || taskId == 25 || taskId == 28 || taskId == 57) && Integer.valueOf(0).equals(data))
						StarApp.getMyApplication().showOkToast(R.string.data_no_more);
					if (mPullView != null)
						mPullView.onRefreshComplete();
				}
			}
			else
			{
				// E.g. data 3 shows 3 on the pull view, ends the refresh after 1.5 s and raises
				// the suggestions bar position by 3; other data ends the refresh at once.
				if (data != null && data instanceof Integer)
				{
					updateNewNum((Integer) data);
					mAdapter.mSuggestionsBar.setSelfPosition((Integer) data + mAdapter.mSuggestionsBar.getSelfPosition()); //Badge，控制ListView下来时更改多少条文字

				}
				else
				{
					if (mPullView != null)
						mPullView.onRefreshComplete();
				}
			}
			updateAdapter(); //刷新
		}

		// Tasks 21, 27 and 56 reveal the list that loadList left hidden; every other task arriving
		// here only hides the loading view.
		if (taskId == 21 || taskId == 27 || taskId == 56)
		{
			showListView(true);
		}
		else
			ctrlLoadingView(false);
	}

	/**
	 * 控制是否显示List
	 * @param show
	 */
	private void switchListData(boolean show)
	{
		if (mListView != null)
		{
			if (show)
			{
				mListView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fading_in));
				ViewUtils.setViewState(mListView, View.VISIBLE);
			}
			else
			{
				mListView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fading_out));
				ViewUtils.setViewState(mListView, View.GONE);
			}
		}
	}

	/**
	 * 列表有数据时显示背景线
	 * @param show
	 */
	private void showbgLine(boolean show)
	{
		if (getAdapter() != null)
		{
			// The line shows only when asked and the adapter has rows; with no adapter it is left
			// unchanged.
			if (getAdapter().getCount() > 0 && show)
				ViewUtils.setViewState(findViewById(R.id.ll_line), View.VISIBLE);
			else
				ViewUtils.setViewState(findViewById(R.id.ll_line), View.GONE);
		}
	}

	private AbstractMsgAdapter getAdapter()
	{
		// Maps 2 to followed, 1 to all and 5 to verified; type 2 yields null if mFriAdapter was
		// never built.
		return mCurType == 2 ? mFriAdapter : (mCurType == 1 ? mAdapter : (mCurType == 5 ? mStarAdapter : null));
	}

	/**
	 * 分享结果回调，为0时关闭分享界面
	 */
	@Override
	public void setShareResult(int iKey)
	{
		if (iKey == 0)
			FragmentHelper.showOrHideFragment(getSupportFragmentManager(), mMoreWindow.getShareFragment(), false);
	}

	/**
	 * Row buttons from the adapters end here and go to the more window with the item and its
	 * position.
	 */
	public void clickBtn(MsgItem item, View v, int pos)
	{
		if (mMoreWindow != null)
			mMoreWindow.processClick(item, v, pos);
	}

	@Override
	protected boolean resetImageData(String imgPath, Bitmap bitmap)
	{
		LogUtil.i("resetImage:" + imgPath + "," + bitmap);
		boolean bOK = false;
		// Needs a non-null bitmap and a non-empty path; otherwise nothing changes and false is
		// returned.
		if (bitmap != null && !Utils.isEmpty(imgPath))
		{
			mImgPath = imgPath;
			// The old header bitmap is recycled before the new one takes its place, so one is held
			// at a time.
			if (this.mHeaderBmp != null && !this.mHeaderBmp.isRecycled())
			{
				this.mHeaderBmp.recycle();
				this.mHeaderBmp = null;
			}
			mHeaderBmp = bitmap;
			if (mBackView != null && mHeaderBmp != null)
			{
				mBackView.setImageBitmap(mHeaderBmp);
			}
			// Saved to slot 3, the same slot initHeaderImg reads on the next start.
			FileController.getInstance().saveImgPath(3, mImgPath);
			bOK = true;
		}
		return bOK;
	}

	/**
	 * 更新未读数量
	 * @param num
	 */
	private void updateNewNum(Integer num)
	{
		if (mPullView != null)
		{
			// A positive count stays shown for 1.5 s before the refresh ends; zero or less ends it
			// at once.
			if (num > 0)
			{
				mPullView.showNum(num);
				LogUtil.i("updateNewNum:" + num);
				if (mHandler != null)
				{
					mHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							if (mPullView != null)
								mPullView.onRefreshComplete();
						}
					}, 1500);
				}
			}
			else
			{
				mPullView.onRefreshComplete();
			}
		}

	}

	@Override
	protected void initHeaderImg()
	{
		// An existing file is loaded as a scaled bitmap; otherwise a path ending in a built-in
		// theme name shows that resource. With an empty path or no mBackView, only themeTemp falls
		// back to the first theme; a path matching neither keeps image and themeTemp.
		mImgPath = FileController.getInstance().getImgPath(3);
		LogUtil.i("mImgPath:" + mImgPath);
		if (!Utils.isEmpty(mImgPath) && Utils.isExist(mImgPath) && mBackView != null)
		{
			mHeaderBmp = CapturePhotoHelper.getScaleBitmap(mImgPath, 3);
			if (mHeaderBmp != null)
				mBackView.setImageBitmap(mHeaderBmp);
		}
		else if (!Utils.isEmpty(mImgPath) && mBackView != null)
		{
			if (mImgPath.endsWith("user_info_top_bg_2"))
			{
				mBackView.setImageResource(R.drawable.user_info_top_bg_2);
				themeTemp = "user_info_top_bg_2";
			}
			else if (mImgPath.endsWith("user_info_top_bg_3"))
			{
				mBackView.setImageResource(R.drawable.user_info_top_bg_3);
				themeTemp = "user_info_top_bg_3";
			}
			else if (mImgPath.endsWith("user_info_top_bg_1"))
			{
				mBackView.setImageResource(R.drawable.user_info_top_bg_1);
				themeTemp = "user_info_top_bg_1";
			}

		}
		else
			themeTemp = "user_info_top_bg_1";

		drawableTemp = mBackView.getBackground();
	}

	/**
	 * 延时刷新用户信息
	 */
	private void loadUserCountDelayed()
	{
		// Posts one load after 10000 ms; processTaskFinish calls this on each task 67 failure, so
		// retries continue every 10 s.
		if (mHandler != null)
		{
			mHandler.postDelayed(new Runnable()
			{
				public void run()
				{
					if (mController != null && mListener != null)
						mController.loadUserCount(MsgWallActivity.this, mListener);
				}
			}, 10000);
		}
	}

	@Override
	protected void processPushData(PushItem pushItem)
	{
		// Only items allowed on the wall show; chat items fill the chat banner and others the
		// message banner, and listeners are set each time a banner appears.
		if (pushItem != null && pushItem.canShowInWall())
		{
			if (pushItem.isChat())//聊天消息
			{
				mNewChatView.setVisibility(View.VISIBLE);
				ViewUtils.setClickListener(mDelChatIcon, this);
				ViewUtils.setClickListener(mNewChatView, this);
				mPushChat = pushItem;
			}
			else
			{
				mNewMsgView.setVisibility(View.VISIBLE);
				ViewUtils.setClickListener(mDelMsgIcon, this);
				ViewUtils.setClickListener(mNewMsgView, this);
				mPushMsg = pushItem;
			}
		}
	}

	public void processlikeOk(MsgItem item, int pos)
	{
		if (getAdapter() != null)
		{
			// Rows are tagged with their message id; view is null when no row matches.
			View view = mListView.findViewWithTag(item.getMsg().getMsgId());//拿到对应的itemView
			LogUtil.i("likeView:" + view);
			// The lower bound is one below the first visible list position: with first 5 and last
			// 10, positions 4 to 10 get the view and others get null.
			if (mListView.getFirstVisiblePosition() - 1 <= pos && pos <= mListView.getLastVisiblePosition())
			{
				getAdapter().processlikeOk(item, pos, view);
			}
			else
			{
				getAdapter().processlikeOk(item, pos, null);
			}
		}
	}
}
