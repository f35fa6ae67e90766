/*
 * Shows the signed-in user's avatar, nickname, credit and VIP rows, and sends taps on its tiles to
 * other screens or to a daily-show fragment shown inside this screen. initialize sizes the tiles
 * from the screen width, draws any cached user data through updateUserView, and asks for fresh
 * data through getUserInfo; processGetUser redraws when that reply arrives. A receiver registered
 * in initialize and removed in onDestroy listens for ORDER_SUCCESS, which CabinetPayActivity
 * broadcasts after a payment, and reloads the user data. The hardware back key first hides a
 * visible daily fragment and only otherwise closes the screen.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaviro.fangarden.activity.BaseFragmentActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.fragment.DailyShowFragment;
import com.quaviro.fangarden.two_pm.fragment.FragmentHelper;
import com.quaviro.fangarden.two_pm.view.LoginHelper;
import com.quaviro.fangarden.two_pm.view.PersonInfoHeader;
import com.quaviro.fangarden.two_pm.view.ViewHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.OrderController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.UserModel;
import com.quaviro.starapp.httputils.DeviceInfoUtilsV1;
import com.quaviro.starapp.httputils.HttpUtils;
import com.quaviro.tools.live.LiveListActivity;
import com.quaviro.tools.openshare.BaseDialog;
import com.quaviro.tools.openshare.ShareAlertDialog;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

/**
 * 功能描述：衣帽柜
 */
public class CabinetActivity extends BaseFragmentActivity implements DailyShowFragment.OnRemoveListener{
	/**
	 * Broadcast action shared with CabinetPayActivity, which sends it after a successful payment;
	 * OrderReceiver reacts to it by reloading user info.
	 */
	public static String ORDER_SUCCESS = ".order_success";
	private FragmentManager mFragManager;
	/**
	 * Created on the first daily tap and reused after that; onRemove clears it, so the next tap
	 * builds a new fragment.
	 */
	private DailyShowFragment mDailyFragment;
	private OrderReceiver mOrderReceiver;
	private View mVipLevel;
	private View mVipTime;
	private Bitmap mBitmap;
	/**
	 * Filled by updateUserView only for VIP users and passed to VipDetailActivity; it stays 0
	 * until a VIP user has been drawn.
	 */
	private int vipLevelNum;
	private LoginHelper mLoginHelper;

	@Override
	public void onClick(View v) {
		// Each case matches a view id that initialize registered with this listener, or the title
		// back button.
		if (v != null) {
			switch (v.getId()) {
			case R.id.iv_title_left:
				finish();
				break;

			case R.id.iv_cabinet_facemode:
				Intent intent = new Intent(this, YIYMainActivity.class);
				startActivity(intent);
				break;
			case R.id.iv_cabinet_recharge:
				intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("url_type", 2);
				startActivity(intent);
				break;
			case R.id.iv_cabinet_live:
				if (checkCpuInfo()) {
					intent = new Intent(this, LiveListActivity.class); // 直播
					startActivity(intent);
				}
				break;
			case R.id.iv_cabinet_daily:// 每日一秀
				// The daily show needs both FileController.canTry and ViewHelper.hasRight; if
				// either fails, a login hint is shown and nothing opens.
				if(!FileController.getInstance().canTry() || !ViewHelper.hasRight()){
					mLoginHelper.showLoginHint();
					break;
				}
				// With no valid network the tap is silently ignored.
				if (StarApp.getMyApplication().isNetValid()) {
					if (mDailyFragment == null)
						mDailyFragment = new DailyShowFragment();
					FragmentHelper.showOrHideFragment(mFragManager,mDailyFragment,true);
				}
				break;
			case R.id.iv_cabinet_clock:
				// The alarm clock checks only hasRight, not canTry.
				if(!ViewHelper.hasRight()){
					mLoginHelper.showLoginHint();
					break;
				}
				if(StarApp.getMyApplication().isNetValid()){
					intent = new Intent(this, AlarmClockListActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.iv_cabinet_level:
				intent = new Intent(this, VipDetailActivity.class);
				intent.putExtra("intent_vip_level", vipLevelNum);
				startActivity(intent);
				break;
			case R.id.iv_cabinet_down_bg:
				isUnicomPhone();
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Opens the free-flow page only when DeviceInfoUtilsV1 accepts the current number; otherwise a
	 * warning toast is shown. When HttpUtils.IS_ORDER is set and ViewUtils.OREDR_PAYPHONE is
	 * non-empty but differs from the phone in OrderController's mobile entity, an account-order
	 * toast is shown instead of the page.
	 */
	private void isUnicomPhone() {
		if (DeviceInfoUtilsV1.isUnicomNetNum()) {
			if (HttpUtils.IS_ORDER && !Utils.isEmpty(ViewUtils.OREDR_PAYPHONE) && !ViewUtils.OREDR_PAYPHONE.equals(OrderController.getInstance().getMobileEntity().getPhone())) {
				StarApp.getMyApplication().showOkToast(R.string.account_order);
			}else {
				Intent intent = new Intent();
				intent.setClass(CabinetActivity.this, FreeFlowWebViewActivity.class);
				startActivity(intent);
			}
		} else {
			StarApp.getMyApplication().showWarnToast(getString(R.string.not_order_hint));
		}
	}
	
	/**
	 * Returns true so the caller opens the live list; on false it has already shown a dialog with
	 * live_not_support, and the caller does nothing more.
	 */
	private boolean checkCpuInfo() {
		if (ViewUtils.checkCpuInfo()) {
			return true;
		} else {
			ShareAlertDialog feedback = new ShareAlertDialog(this, new BaseDialog.MyDialogListener() {

				@Override
				public boolean onResult(boolean isOk) {
					// The negative answer opens the feedback screen; both answers return true.
					if (!isOk) {
						// 反馈
						Intent intent = new Intent(CabinetActivity.this, FeedBackActivity.class);
						startActivity(intent);
					}
					return true;
				}

			}, 3, getString(R.string.live_not_support));
			feedback.show();
			return false;
		}
	}

	@Override
	protected boolean onBackClick() {
		if (mDailyFragment!=null && mDailyFragment.isVisible()) {
			FragmentHelper.showOrHideFragment(mFragManager,mDailyFragment,false);
		}else {
			finish();
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends the hardware back key through onBackClick, so a visible daily fragment is hidden
		// before the activity closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackClick();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Returns whether cached self info existed, and initialize passes that to getUserInfo. It uses
	 * mVipLevel and mVipTime, so those must be looked up before the first call.
	 */
	private boolean updateUserView() {
		boolean inited = false;
		UserModel model = UserDataController.getInstance().getSelfInfo();
		if (model != null) {
			inited = true;
			// 显示头像、nickName
			ImageView iv = (ImageView) findViewById(R.id.iv_person_avatar);
			FileController.getInstance().loadImage(iv, model.getS_avatar(), 2);
			// 是否是会员
			if (ViewUtils.parseBool(model.getIsVip())) {
				mVipLevel.setVisibility(View.VISIBLE);
				mVipTime.setVisibility(View.VISIBLE);
				vipLevelNum = ViewUtils.parseInt(model.getVipLevel());
				ImageView vip = (ImageView) mVipLevel.findViewById(R.id.iv_cabinet_level);
				PersonInfoHeader.showVipLevel(vipLevelNum, vip);
				ViewUtils.setTextView(mVipTime.findViewById(R.id.tv_cabinet_time),Utils.generateVipTime(ViewUtils.parseLong(model.getVipExpire())));
			} else {
				mVipLevel.setVisibility(View.GONE);
				mVipTime.setVisibility(View.GONE);
			}
			ViewUtils.setTextView(findViewById(R.id.tv_person_nick),model.getNickName());
			ViewUtils.setTextView(findViewById(R.id.tv_cabinet_exp),model.getCredit());
		}
		return inited;
	}

	@Override
	protected void processGetUser(int result, boolean isMyServer, Object entity) {
		mLoadingDialog.dismiss();
		// Result 0 means the fetch worked. On failure an error toast appears only when no cached
		// user exists, so a user who was already drawn keeps the old view silently.
		if (result == 0) {
			updateUserView();
		} else {
			UserModel model = UserDataController.getInstance().getSelfInfo();
			if (model == null)
				StarApp.getMyApplication().showErrorToast(entity);
		}
	}

	@Override
	protected void initialize(Bundle savedInstanceState) {
		setContentView(R.layout.act_cabinet);
		// When checkValid fails, only the layout is set: no listeners, no data load, no receiver.
		if(checkValid()){
			mLoginHelper = new LoginHelper(this,true);
			ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid),R.drawable.vip_title);
			ViewUtils.setViewState(findViewById(R.id.iv_title_right),View.INVISIBLE);
			ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
			// The recharge tile is hidden and gets no click listener.
			ViewUtils.setViewState(findViewById(R.id.iv_cabinet_recharge),View.GONE);
			
			ViewUtils.setClickListener(findViewById(R.id.iv_cabinet_clock), this);
			ViewUtils.setClickListener(findViewById(R.id.iv_cabinet_daily), this);
			ViewUtils.setClickListener(findViewById(R.id.iv_cabinet_live), this);
			ViewUtils.setClickListener(findViewById(R.id.iv_cabinet_level), this);
			ViewUtils.setClickListener(findViewById(R.id.iv_cabinet_facemode), this);
			ViewUtils.setClickListener(findViewById(R.id.iv_cabinet_down_bg), this);
			// setViewPos runs before the user data is drawn, so the tiles are sized first.
			setViewPos();
			mVipLevel = findViewById(R.id.ll_vip_level);
			mVipTime = findViewById(R.id.ll_vip_time);
			mFragManager = getSupportFragmentManager();
			// mVipLevel and mVipTime are assigned just above, because updateUserView uses them.
			getUserInfo(updateUserView());
			mOrderReceiver = new OrderReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ORDER_SUCCESS);
			registerReceiver(mOrderReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.i("onDestroy");
		// The receiver is null when checkValid failed in initialize, and then there is nothing to
		// unregister.
		if (mOrderReceiver != null)
			unregisterReceiver(mOrderReceiver);
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroy();
	}

	/**
	 * Sizes are scaled from a 320-unit design width with integer division. Example: on a 720-wide
	 * screen the padding is 13 (4320/320 = 13.5, cut to 13), each width is 694, and the top banner
	 * is 225 high.
	 */
	private void setViewPos() {
		Utils.initDip2px(this);
		int px = Utils.getScreenWidth() * 6 / 320;
		((FrameLayout) findViewById(R.id.ll_cabinet_down)).setPadding(px, px,px, px);
		FrameLayout.LayoutParams mFLParams = new FrameLayout.LayoutParams(Utils.getScreenWidth() - px * 2,
				Utils.getScreenWidth() * 100 / 320);
		findViewById(R.id.iv_cabinet_top_bg).setLayoutParams(mFLParams);

		int downheight;
		// The large variant gets a taller banner and its own image. At width 720 the height is 319
		// (142 units); the small one is 166 (74 units).
		if (Utils.canLarge()) {
			downheight = Utils.getScreenWidth() * 142 / 320;
			findViewById(R.id.iv_cabinet_down_bg).setBackgroundResource(R.drawable.cabinet_down_bg);
		}else {
			downheight = Utils.getScreenWidth() * 74 / 320;
			findViewById(R.id.iv_cabinet_down_bg).setBackgroundResource(R.drawable.cabinet_down_bg_s);
		}
		
		LinearLayout.LayoutParams downParams = new LinearLayout.LayoutParams(Utils.getScreenWidth() - px * 2, downheight);
		findViewById(R.id.iv_cabinet_down_bg).setLayoutParams(downParams);

		// At width 720 both tile rows are 198 high.
		int mLayoutHeight = Utils.getScreenWidth() * 88 / 320;
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(Utils.getScreenWidth() - px * 2, mLayoutHeight);
		findViewById(R.id.ll_cabinet_line1).setLayoutParams(mParams);
		// A separate params object is built so the two rows do not share one LayoutParams
		// instance.
		mParams = new LinearLayout.LayoutParams(Utils.getScreenWidth() - px*2, mLayoutHeight);
		findViewById(R.id.ll_cabinet_line2).setLayoutParams(mParams);
	}

	/**
	 * An inner class, so it can reach mLoadingDialog and getUserInfo of the activity.
	 */
	class OrderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.i("onReceive:" + intent.getAction());
			if (intent.getAction().equals(CabinetActivity.ORDER_SUCCESS)) {
				// The loading dialog shown here is dismissed in processGetUser when the reload
				// answers.
				mLoadingDialog.showDialog(getString(R.string.update_user_info));
				getUserInfo(true);
			}
		}

	}

	@Override
	public void onRemove() {
		if (mDailyFragment!=null) 
			mDailyFragment = null;
	}

	
}
