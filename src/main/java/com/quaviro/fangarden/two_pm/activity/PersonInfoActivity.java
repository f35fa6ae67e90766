/*
 * Shows a user's profile, either the signed-in user's own or someone else's, as a pull-to-load
 * message list with a profile header above it. initialize reads the user id from the launching
 * intent and finishes at once if it is 0. Otherwise updateDisplay builds the list, decides whether
 * the profile is the viewer's own, draws any cached user data and asks UserDataController for
 * fresh data. The processGetUser and processTaskFinish overrides handle finished loads and tasks
 * by refreshing the header, follow button, bottom toolbar and list. Following, messaging, relation
 * lists, detail editing and background themes start in onClick or onActivityResult and are told
 * apart by numeric request codes.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.fangarden.pullview.PullToLoadBase;
import com.quaviro.fangarden.pullview.PullToLoadListView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.adapter.SelfMsgListAdapter;
import com.quaviro.fangarden.two_pm.fragment.FragmentHelper;
import com.quaviro.fangarden.two_pm.view.LoginHelper;
import com.quaviro.fangarden.two_pm.view.MsgMoreHelper;
import com.quaviro.fangarden.two_pm.view.PersonInfoHeader;
import com.quaviro.fangarden.two_pm.view.ViewHelper;
import com.quaviro.starapp.acthelper.EditAcountHelper;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.UserModel;
import com.quaviro.starapp.entity.AccountUpdateInfo;
import com.quaviro.starapp.entity.MsgItem;
import com.quaviro.starapp.utils.UtilsHelper;
import com.quaviro.tools.openshare.OpenShareFragment;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

/**
 * 个人信息页，他人和自己共用页面
 * 
 */
public class PersonInfoActivity extends HasHeaderPicActivity implements OpenShareFragment.ShareListener {
	/**
	 * Intent extra keys. PERSON_ID is read in initialize and is also passed on to the relation and
	 * detail screens.
	 */
	public static final String PERSON_NAME = "person_name";
	public static final String PERSON_ID = "person_id";
	public static final String PERSON_STAR = "person_is_star";

	/**
	 * Starts true, but updateDisplay resets it from mController.isSelf before any click listener
	 * that depends on it is set.
	 */
	private boolean mIsMe = true; // 是否是用户自己
	private long mUserId; // 用户id
	private String mUserName; // 用户名称
	private UserModel mUserInfo;// 用户信息
	private TextView mFocusView;
	private MsgMoreHelper mMoreWindow;
	private UserDataController mController; // 当前用户控制器
	private SelfMsgListAdapter mAdapter; // 列表适配器
	private PersonInfoHeader mHeader; // 列表头
	private EditAcountHelper mAcountHelper;
	private LoginHelper mLoginHelper; // 登录提示
	private boolean mIsStar = false; // 该用户是否是明星
	/**
	 * Blocks a second follow or unfollow request while one is pending. processTaskFinish clears it
	 * for request codes 59 and 60, whether the request succeeded or failed.
	 */
	private boolean mInProcess = false;// 是否是关注/取消关注过程

	/**
	 * 销毁资源
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is nulled after release so that the null checks in onResume, onStop and
		// processlikeOk skip it afterwards.
		if (mAdapter != null) {
			mAdapter.release();
			mAdapter = null;
		}
		if (mMoreWindow != null) {
			mMoreWindow.onDestroy();
		}
		mHeader = null;
	}

	/**
	 * 查看关系人
	 * 
	 * @param type
	 */
	private void seeRelation(int type) {
		// An id of 0 means no user was given. mUserInfo is dereferenced below, so user data must
		// already be loaded when this runs.
		if (mUserId != 0) {
			Intent intent = new Intent();
			intent.setClass(this, RelationshipActivity.class);
			intent.putExtra(PERSON_ID, mUserId);
			intent.putExtra("person_is_verified", ViewUtils.parseBool(mUserInfo.getIsVerified()));
			// type is 12 for the followed list and 11 for the fans list, as onClick passes them.
			intent.putExtra("person_type_is_fan", type);
			// Request code 32 makes onActivityResult reload the user info on return, because
			// counts may change on the relation screen.
			startActivityForResult(intent, 32);
		}
	}

	/**
	 * 刷新页面
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 判断自己的权限
	 * 
	 * @return
	 */
	private boolean canSeeDetail() {
		// A star's details require ViewHelper.hasRight(). Without it the login hint is shown and
		// false is returned. For anyone who is not a star this returns true.
		if (mIsStar && !ViewHelper.hasRight()) {
			mLoginHelper.showLoginHint();
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.tv_person_menu_add:
			if (!mInProcess && mUserInfo != null) {
				mInProcess = true;
				// Toggles the relation: if the viewer already follows this user, followUser is
				// called with false, otherwise with true. Completion arrives in processTaskFinish
				// as 59 (follow) or 60 (unfollow).
				if (ViewUtils.parseBool(mUserInfo.getFollowing())) {
					UserDataController.getInstance().followUser(this, mListener, mUserInfo.getUid(), false);
				} else {
					UserDataController.getInstance().followUser(this, mListener, mUserInfo.getUid(), true);
				}
			}
			break;
		case R.id.tv_person_send_msg:
			UserModel selfModel = UserDataController.getInstance().getSelfInfo();
			// A private chat opens only if the viewer follows this user or the viewer's own
			// account is verified. Otherwise a warning toast is shown.
			if (ViewUtils.parseBool(mUserInfo.getFollowing()) || ViewUtils.parseBool(selfModel.getIsVerified())) {
				Intent intent = new Intent(this, ChatSecretActivity.class);
				intent.putExtra("chat_uid", mUserId);
				intent.putExtra("chat_pic", mUserInfo.getS_avatar());
				intent.putExtra("chat_name", mUserInfo.getNickName());
				startActivity(intent);
			} else {
				StarApp.getMyApplication().showWarnToast(this.getString(R.string.persioninfo_no_favor));
			}
			break;
		case R.id.tv_person_num_focus:
			if (canSeeDetail()) {
				seeRelation(12);
			}
			break;
		case R.id.tv_person_num_fans:
			if (canSeeDetail()) {
				seeRelation(11);
			}
			break;
		case R.id.btn_person_detail:
			if (canSeeDetail()) {
				Intent infoIntent = new Intent(this, EditMyInfoActivity.class);
				infoIntent.putExtra(PERSON_ID, mUserId);
				// Request code 18 makes onActivityResult call updateUserModel, but only when this
				// is the viewer's own profile.
				startActivityForResult(infoIntent, 18);
			}
			break;
		}
	}

	@Override
	protected boolean onBackClick() {
		// Back closes the photo fragment first, then the share panel, and only then the screen. It
		// always reports the event as handled.
		if (mPhotoFragment != null && mPhotoFragment.isVisible()) {
			FragmentHelper.showOrHideFragment(getSupportFragmentManager(), mPhotoFragment, false);
		} else {
			OpenShareFragment fragment = mMoreWindow.getShareFragment();
			if (fragment != null && fragment.isVisible()) {
				// 分享面板已经显示
				FragmentHelper.showOrHideFragment(getSupportFragmentManager(), fragment, false);
			} else {
				finish();
			}
		}
		return true;
	}

	@Override
	public void setOfficialTheme() {
		// Hides the photo picker before opening the theme picker. The chosen theme comes back as
		// request 37 in onActivityResult.
		FragmentHelper.showOrHideFragment(getSupportFragmentManager(), mPhotoFragment, false);
		Intent iconIntent = new Intent(this, OfficialThemeActivity.class);
		iconIntent.putExtra("local_thmem", "");
		startActivityForResult(iconIntent, 37);
	}

	/**
	 * 设置返回健
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Routing the back key through onBackClick lets open overlays close before the activity
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackClick();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 18) {
			if (mIsMe) {
				updateUserModel();
			}
		} else if (requestCode == 15) {
			if (mAdapter != null) {
				mAdapter.updateData();
			}
		} else if (requestCode == 32) {
			mController.loadUserInfo(this, mListener, mUserId, true);
		} else if (requestCode == 32973 && mMoreWindow != null) {
			mMoreWindow.setWeiboOauth(requestCode, resultCode, data);
		} else if (requestCode == 37 && resultCode == Activity.RESULT_OK && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String theme = bundle.getString("local_thmem");
				if (theme != null) {
					AccountUpdateInfo info = new AccountUpdateInfo();
					// Only these three theme names are copied into backImage. Any other name still
					// sends an AccountUpdateInfo, with backImage left at its default.
					if (theme.equals("user_info_top_bg_2")) {
						info.backImage = "user_info_top_bg_2";
					} else if (theme.equals("user_info_top_bg_3")) {
						info.backImage = "user_info_top_bg_3";
					} else if (theme.equals("user_info_top_bg_1")) {
						info.backImage = "user_info_top_bg_1";
					}
					if (mAcountHelper != null) {
						mAcountHelper.updateUserModel(info);
					}
				}
			}
		}
	}

	@Override
	public void setShareResult(int isSuccess) {
		// A result of 0 hides the share panel; any other value leaves it as it is.
		if (isSuccess == 0) {
			OpenShareFragment fragment = mMoreWindow.getShareFragment();
			FragmentHelper.showOrHideFragment(getSupportFragmentManager(), fragment, false);
		}
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		setContentView(R.layout.act_person_info);
		mController = UserDataController.getInstance();
		ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
		ViewUtils.setViewState(findViewById(R.id.iv_title_right), View.INVISIBLE);
		mFocusView = (TextView) findViewById(R.id.tv_person_menu_add);
		mAcountHelper = new EditAcountHelper(this, mListener);
		mMoreWindow = new MsgMoreHelper(this, 3);
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra yields 0, which makes the check below finish the activity.
			mUserId = intent.getLongExtra(PERSON_ID, 0);// 用户id
			mUserName = intent.getStringExtra(PERSON_NAME);

			TextView mid = (TextView) findViewById(R.id.tv_title_mid);
			ViewUtils.setTextView(mid, mUserName);
		}

		// With a zero id no list or header is built, yet LoginHelper is still created below.
		if (mUserId == 0) {
			finish();
		} else {
			updateDisplay();
		}
		mLoginHelper = new LoginHelper(this, true);
	}

	private void updateDisplay() {
		initListView();
		ViewUtils.setClickListener(findViewById(R.id.btn_person_detail), this);
		ViewUtils.setClickListener(findViewById(R.id.tv_person_num_focus), this);
		ViewUtils.setClickListener(findViewById(R.id.tv_person_num_fans), this);
		mBackView = (ImageView) findViewById(R.id.iv_person_back); // 初始化背景图片
		// mIsMe and mUserInfo must be set here, before updateUserModel and updateBottomView read
		// them.
		mIsMe = mController.isSelf(mUserId);
		mUserInfo = mController.getUserInfo(mUserId);
		if (mIsMe) {
			ViewUtils.setClickListener(findViewById(R.id.tv_person_back), this);
		}
		// With cached data, fresh data is requested and the message list loads at once. With no
		// cache, a loading dialog shows and the list is loaded later, in processGetUser.
		if (mUserInfo != null) {// 本地有数据，先请求后台，再显示本地数据
			mController.loadUserInfo(this, mListener, mUserId, true);
			getMsgList();
		} else {
			mLoadingDialog.showDialog();
			mController.loadUserInfo(this, mListener, mUserId, false);
		}
		// Draws the header from the cache. With no cached data it returns false and the views stay
		// unchanged.
		updateUserModel();
		updateBottomView();
	}

	/**
	 * 更新对关注人的处理视图
	 */
	private void updateBottomView() {
		LogUtil.i("updateBottomView:" + mIsStar);
		// The follow/message toolbar shows only when the user is known, is not a star, the viewer
		// is logged in and the profile is someone else's.
		if (mUserInfo == null || mIsStar) {
			ViewUtils.setViewState(findViewById(R.id.rl_person_toolbar), View.GONE);
		} else {
			if (UserDataController.getInstance().isLogin() && !mIsMe && !mIsStar) {
				ViewUtils.setViewState(findViewById(R.id.rl_person_toolbar), View.VISIBLE);
				ViewUtils.setClickListener(findViewById(R.id.tv_person_menu_add), this);
				ViewUtils.setClickListener(findViewById(R.id.tv_person_send_msg), this);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				// Adds a bottom margin of 52dp to the list so the toolbar does not cover it; the
				// top margin comes from the application.
				params.setMargins(0, StarApp.getMyApplication().getMarginTop(), 0, UtilsHelper.dip2px(52.0F));
				mPullView.setLayoutParams(params);
			} else {
				ViewUtils.setViewState(findViewById(R.id.rl_person_toolbar), View.GONE);
			}
		}
	}

	/**
	 * 更新关注状态，为自己或明星不显示
	 */
	private void updateFocusState() {
		if (mUserInfo != null) {
			// Three states: both follow each other, only the viewer follows, or not followed, each
			// with its own background.
			if (ViewUtils.parseBool(mUserInfo.getFollowMe()) && ViewUtils.parseBool(mUserInfo.getFollowing())) {
				mFocusView.setBackgroundResource(R.drawable.person_btn_cancel_each_other_selector); // 互相关注
			} else if (ViewUtils.parseBool(mUserInfo.getFollowing())) {
				mFocusView.setBackgroundResource(R.drawable.person_btn_undo_add_selector); // 已关注
			} else {
				mFocusView.setBackgroundResource(R.drawable.person_btn_add_selector); // 加关注
			}
		}
	}

	/**
	 * 更新数据
	 */
	private boolean updateUserModel() {
		boolean success = false;
		LogUtil.i("mUserId" + mUserId);
		// Re-reads the controller's copy on every call, so it reflects the most recent load or
		// local change.
		mUserInfo = mController.getUserInfo(mUserId);
		if (mUserInfo != null) {
			initHeaderImg();
			// mIsStar comes from getIsArtist. canSeeDetail and updateBottomView read it, so it is
			// only correct after this has run with data present.
			mIsStar = ViewUtils.parseBool(mUserInfo.getIsArtist());
			LogUtil.i("updateUserModel:" + mIsStar);
			if (!mIsMe) { // 更新关注状态，为自己不显示
				updateFocusState();
			}
			ViewUtils.setTextView(findViewById(R.id.tv_title_mid), mUserInfo.getNickName()); // 更新昵称
			if (mHeader != null) { // 更新头部信息
				mHeader.updateUserModel(mUserInfo, mIsStar);
			}
			success = true;
		}
		return success;
	}

	/**
	 * 初始化列表信息
	 */
	private void initListView() {
		mPullView = (PullToLoadListView) findViewById(R.id.lv_person_msgs);
		mListView = mPullView.getRefreshableView();
		mHeader = new PersonInfoHeader(this);
		// The header is added before setAdapter, which older ListView versions require.
		mListView.addHeaderView(mHeader); // 加个头部
		mAdapter = new SelfMsgListAdapter(this, mHandler, 3, mUserId);
		mListView.setAdapter(mAdapter);
		mPullView.setOnRefreshListener(new PullToLoadBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A negative scroll offset means the list was pulled down at the top, so the user
				// info and newest messages are reloaded. Any other pull loads more messages.
				if (mPullView.getScrollY() < 0) {
					// 只有拉到顶部才拉最新数据
					mController.loadUserInfo(PersonInfoActivity.this, mListener, mUserId, true);
					mController.updateUserMsgs(PersonInfoActivity.this, mListener, mUserId);
				} else {
					mController.loadMoreUserMsgs(PersonInfoActivity.this, mListener, mUserId);
				}
			}
		});
		mPullView.setOnScrollYListener(this);
		mPullView.setOnScrollListener(this);
		initPullView();
	}

	/**
	 * 加载用户数据
	 */
	@Override
	protected void processGetUser(int errorCode, boolean isServer, Object entity) {
		if (errorCode == 0) {// 操作成功
			// A Long entity replaces mUserId with the id the controller resolved.
			if (entity != null && entity instanceof Long) {
				mUserId = (Long) entity;
			}
			mLoadingDialog.dismiss();
			updateUserModel(); // 刷新用户信息
			// When isServer is false this is the first data for the page, so the toolbar and
			// message list are set up here.
			if (!isServer) {
				updateBottomView();
				getMsgList();
			}
		}
	}

	/**
	 * 任务完成
	 */
	@Override
	protected void processTaskFinish(int errorCode, int requestCode, Object entity) {
		super.processTaskFinish(errorCode, requestCode, entity);
		// Cleared before errorCode is checked, so a failed follow request also re-enables the
		// button.
		if (requestCode == 59 || requestCode == 60) {
			mInProcess = false;
		}
		if (errorCode == 0) {// 操作成功
			switch (requestCode) {
			// Codes 53 to 55 end the pull animation and refresh the adapter. 53 is the request
			// that getMsgList issues.
			case 53:
			case 54:
			case 55:
				if (mPullView != null) {
					mPullView.onRefreshComplete();
				}
				if (mAdapter != null) {
					mAdapter.updateData();
				}
				break;
			case 59: // 关注
				// The follow flag is updated locally, the header's fan count is adjusted, and
				// updateRelationShip passes the changed model back to the controller.
				mUserInfo.setFollowing(true);
				mHeader.updateFanNum(true);
				updateFocusState();
				StarApp.getMyApplication().showOkToast(getString(R.string.person_add_focus_ok));
				UserDataController.getInstance().updateRelationShip(mUserInfo);
				break;
			case 60: // 取消关注
				mUserInfo.setFollowing(false);
				mHeader.updateFanNum(false);
				updateFocusState();
				StarApp.getMyApplication().showOkToast(getString(R.string.person_undo_focus_ok));
				UserDataController.getInstance().updateRelationShip(mUserInfo);
				break;
			case 33:// 编辑个人背景
				StarApp.getMyApplication().showOkToast(R.string.theme_icon_ok);
				initHeaderImg();
				break;
			}
		} else {// 操作失败
			if (requestCode == 33)// 编辑个人背景
				StarApp.getMyApplication().showWarnToast(getString(R.string.update_failed));
			else
				StarApp.getMyApplication().showErrorToast(entity);
			switch (requestCode) {
			// If request 95 or 31 fails, the loading dialog is dismissed and the screen closes.
			case 95:
			case 31:
				mLoadingDialog.dismiss();
				finish();
				break;
			case 53:
			case 54:
			case 55:
				mPullView.onRefreshComplete();
				break;
			}
		}
	}

	/**
	 * 处理“...”点击事件
	 */
	public void clickBtn(MsgItem msgItem, View v, int position) {
		if (mMoreWindow != null) {
			mMoreWindow.processClick(msgItem, v, position);
		}
	}

	/**
	 * 控制详情页微博列表的内容的显示。
	 */
	private void getMsgList() {
		// The adapter is also refreshed right away. The request's completion (code 53) refreshes
		// it again in processTaskFinish.
		TaskHelper.loadUserMsgs(this, mListener, 53, mUserId, 0L, -1L);
		if (mAdapter != null) {
			mAdapter.updateData();
		}
	}

	@Override
	protected boolean resetImageData(String backPicface, Bitmap bitmap) {
		boolean ok = false;
		// An empty path does nothing and returns false. Otherwise the new background is sent
		// through mAcountHelper and true is returned.
		if (Utils.isEmpty(backPicface)) {

		} else {
			StarApp.getMyApplication().showOkToast(getString(R.string.pic_uploading));
			AccountUpdateInfo info = new AccountUpdateInfo();
			info.backImage = backPicface;
			mAcountHelper.updateUserModel(info);
			ok = true;
		}
		return ok;
	}

	/**
	 * 初始化图像
	 */
	@Override
	protected void initHeaderImg() {
		// mUserInfo must be non-null here. updateUserModel calls this only after checking it.
		FileController.getInstance().loadImage(mBackView, mUserInfo.getBackImage(), 12);
	}

	/**
	 * 更新顶点击成功
	 */
	public void processlikeOk(MsgItem msgItem, int position) {
		if (mAdapter != null) {
			View view = mListView.findViewWithTag(msgItem.getMsg().getMsgId());
			// List positions count the header row, so the first visible row is shifted by one. For
			// example, with first visible 3 and last visible 8, positions 2 to 8 pass their row
			// view; other positions pass null.
			if ((mListView.getFirstVisiblePosition() - 1) <= position && position <= mListView.getLastVisiblePosition()) {
				mAdapter.processlikeOk(msgItem, position, view);
			} else {
				mAdapter.processlikeOk(msgItem, position, null);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Passes onStop to the adapter while it still exists.
		if (mAdapter != null) {
			mAdapter.onStop();
		}
	}
}
