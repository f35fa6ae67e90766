/*
 * Settings screen with six push toggles whose on/off states live in the PushController singleton.
 * A click flips one setting, then updateBtnState repaints every button from the controller.
 * updateBtnState also keeps the master "all" flag in step: it turns the flag off when all five
 * categories are off and on when any category is on. The master button writes one value into all
 * five categories at once.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.os.Bundle;
import android.view.View;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.starapp.controller.PushController;
import com.quaviro.tools.utils.ViewUtils;

public class PushSetActivity extends BaseActivity {
	/**
	 * One view per push category plus the master switch. Each shows the on or off drawable that
	 * updateBtnState assigns.
	 */
	private View mAllBtn;
	private View mChatBtn;
	private View mUpdateBtn;
	private View mAppBtn;
	private View mMsgBtn;
	private View mSoundBtn;

	@Override
	protected void initialize(Bundle savedInstanceState) {
		this.setContentView(R.layout.act_push_set);
		ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid), R.drawable.setting_push_title);
		ViewUtils.setViewState(findViewById(R.id.iv_title_right), View.INVISIBLE);
		ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		mAllBtn = this.findViewById(R.id.push_set_all_btn);
		mChatBtn = this.findViewById(R.id.push_set_chat_btn);
		mUpdateBtn = this.findViewById(R.id.push_set_upgrade_btn);
		mAppBtn = this.findViewById(R.id.push_set_app_btn);
		mMsgBtn = this.findViewById(R.id.push_set_msg_btn);
		mSoundBtn = this.findViewById(R.id.push_set_sound_btn);
		mUpdateBtn.setOnClickListener(this);
		mAllBtn.setOnClickListener(this);
		mChatBtn.setOnClickListener(this);
		mAppBtn.setOnClickListener(this);
		mMsgBtn.setOnClickListener(this);
		mSoundBtn.setOnClickListener(this);
		updateBtnState();
	}

	/**
	 * 更新按钮状态
	 */
	private void updateBtnState() {
		// First pass: paint each button from its stored flag. The pass at the end may then repaint
		// the master button.
		if (PushController.getInstance().isAllOn()) {
			mAllBtn.setBackgroundResource(R.drawable.push_set_on_btn);
		} else {
			mAllBtn.setBackgroundResource(R.drawable.push_set_off_btn);
		}

		if (PushController.getInstance().isChatOn()) {
			mChatBtn.setBackgroundResource(R.drawable.push_set_on_btn);
		} else {
			mChatBtn.setBackgroundResource(R.drawable.push_set_off_btn);
		}

		if (PushController.getInstance().isUpgradeOn()) {
			mUpdateBtn.setBackgroundResource(R.drawable.push_set_on_btn);
		} else {
			mUpdateBtn.setBackgroundResource(R.drawable.push_set_off_btn);
		}

		if (PushController.getInstance().isAppOn()) {
			mAppBtn.setBackgroundResource(R.drawable.push_set_on_btn);
		} else {
			mAppBtn.setBackgroundResource(R.drawable.push_set_off_btn);
		}
		if (PushController.getInstance().isGroupMsgOn()) {
			mMsgBtn.setBackgroundResource(R.drawable.push_set_on_btn);
		} else {
			mMsgBtn.setBackgroundResource(R.drawable.push_set_off_btn);
		}

		if (PushController.getInstance().isSoundOn()) {
			mSoundBtn.setBackgroundResource(R.drawable.push_set_on_btn);
		} else {
			mSoundBtn.setBackgroundResource(R.drawable.push_set_off_btn);
		}
		// Reconciles the master flag with the categories and saves it. For example, if the master
		// is on but all five categories are off, it is set off. If it is off while any single
		// category is on, it is set on.
		if (PushController.getInstance().isAllOn()) {
			if (!PushController.getInstance().isChatOn()
					&& !PushController.getInstance().isUpgradeOn()
					&& !PushController.getInstance().isAppOn()
					&& !PushController.getInstance().isGroupMsgOn()
					&& !PushController.getInstance().isSoundOn()) {
				mAllBtn.setBackgroundResource(R.drawable.push_set_off_btn);
				PushController.getInstance().setAllOn(false);
			}
		} else {
			if (PushController.getInstance().isChatOn()
					|| PushController.getInstance().isUpgradeOn()
					|| PushController.getInstance().isAppOn()
					|| PushController.getInstance().isGroupMsgOn()
					|| PushController.getInstance().isSoundOn()) {
				mAllBtn.setBackgroundResource(R.drawable.push_set_on_btn);
				PushController.getInstance().setAllOn(true);
			}
		}
	}

	/**
	 * 设置各推送按钮是否可点击
	 */
	private void setAllBtnEnable(boolean isFlag) {
		mChatBtn.setEnabled(isFlag);
		mUpdateBtn.setEnabled(isFlag);
		mAppBtn.setEnabled(isFlag);
		mMsgBtn.setEnabled(isFlag);
		mSoundBtn.setEnabled(isFlag);
	}

	/**
	 * 统一打开或关闭各项推送
	 */
	private void setAllBtnUse(boolean isFlag) {
		// Writes the same value into all five categories. The caller sets the master flag itself.
		PushController.getInstance().setChatOn(isFlag);
		PushController.getInstance().setAppOn(isFlag);
		PushController.getInstance().setGroupMsgOn(isFlag);
		PushController.getInstance().setUpgrade(isFlag);
		PushController.getInstance().setSoundOn(isFlag);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.push_set_all_btn:
			// Both branches end by inverting isAllOn. With the master on, the categories are
			// switched off and the master becomes false; with it off, they are switched on and the
			// master becomes true.
			if (PushController.getInstance().isAllOn()) {
				setAllBtnUse(false);
				PushController.getInstance().setAllOn(
						PushController.getInstance().isAllOn() ? false : true);
			} else {
				setAllBtnUse(true);
				PushController.getInstance().setAllOn(
						PushController.getInstance().isAllOn() ? false : true);
			}
			updateBtnState();
			break;
		case R.id.push_set_chat_btn:
			// Flipping one category can change the master flag through updateBtnState. Turning
			// chat on while everything is off makes the master on.
			PushController.getInstance().setChatOn(
					PushController.getInstance().isChatOn() ? false : true);
			updateBtnState();
			break;
		case R.id.push_set_app_btn:
			PushController.getInstance().setAppOn(
					PushController.getInstance().isAppOn() ? false : true);
			updateBtnState();
			break;
		case R.id.push_set_msg_btn:
			PushController.getInstance().setGroupMsgOn(
					PushController.getInstance().isGroupMsgOn() ? false : true);
			updateBtnState();
			break;
		case R.id.push_set_sound_btn:
			PushController.getInstance().setSoundOn(
					PushController.getInstance().isSoundOn() ? false : true);
			updateBtnState();
			break;
		case R.id.push_set_upgrade_btn:
			PushController.getInstance().setUpgrade(
					PushController.getInstance().isUpgradeOn() ? false : true);
			updateBtnState();
			break;
		}
	}

	/**
	 * Task results are ignored on this screen.
	 */
	@Override
	protected void processTaskFinish(int errorCode, int requestCode,
			Object entity) {

	}

}
