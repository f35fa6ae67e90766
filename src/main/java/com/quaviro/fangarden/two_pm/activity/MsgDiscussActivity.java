/*
 * Shows one message's detail page with its comments on top of a base detail activity, which it
 * configures with a MsgDiscussHelper task helper, a MsgContentHeader header and a MsgMoreHelper
 * for share and "more" actions. initView finds the message id in a scheme link, a serialized item
 * or id extras, and afterInitView then starts the detail load and draws the header from whatever
 * is known so far. Results come back through processTaskFinish, which dismisses the loading dialog
 * and clears the deleting and reporting flags. Report and delete each keep a boolean guard so a
 * second request is not sent while one is pending. When opened from a link, leaving starts
 * MsgWallActivity before finishing.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.fragment.FragmentHelper;
import com.quaviro.fangarden.two_pm.utils.ConfigUtils;
import com.quaviro.fangarden.two_pm.view.MsgContentHeader;
import com.quaviro.fangarden.two_pm.view.MsgMoreHelper;
import com.quaviro.starapp.acthelper.MsgDiscussHelper;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.acthelper.YytOAuthHelper;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.entity.MsgItem;
import com.quaviro.starapp.utils.UtilsHelper;
import com.quaviro.tools.openshare.BaseDialog;
import com.quaviro.tools.openshare.OpenShareFragment;
import com.quaviro.tools.openshare.ShareAlertDialog;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

public class MsgDiscussActivity extends StarBaseDetailActivity implements OpenShareFragment.ShareListener {
	/**
	 * Intent extra read in initView for the message type; it defaults to 1 when absent.
	 */
	public static final String MSG_TYPE = "msg_src_type";
	private MsgMoreHelper mMoreWindow;
	/**
	 * Set only when the id came from scheme data; it makes every exit path open MsgWallActivity
	 * and triggers a login check.
	 */
	private boolean mFromUrl = false;
	public static final String MSG_SHOW_CM = "msg_show_cm";
	/**
	 * Latches once the comment bar (audio fragment) has been created, so updateCmBar calls
	 * initAudioFragment at most once.
	 */
	private boolean mIsCmShow = false;
	private boolean mInDeleting;
	private boolean mInReporting;
	
	@Override
	protected boolean onBackClick() {
		// Runs only when the base class did not consume the back press; an open share fragment is
		// hidden first and the activity stays, and otherwise it leaves; the method always reports
		// the press as handled.
		if(!super.onBackClick()) {
			if(mMoreWindow != null) {
				OpenShareFragment fragment = mMoreWindow.getShareFragment();
				if(fragment != null && fragment.isVisible()) {
					FragmentHelper.showOrHideFragment(getSupportFragmentManager(), fragment, false);
					return true;
				}
			}
			if (mFromUrl) {
				Intent intent = new Intent(this, MsgWallActivity.class);
				startActivity(intent);
			}
			finish();
		}
		return true;
	}

    @Override
	public void onClick(View v) {
    	super.onClick(v);
    	if(v == null) { return; }
    	switch(v.getId()) {
    	case R.id.iv_title_right:
    		// While a report is in flight, a toast replaces the confirm dialog.
    		if(mInReporting) {
    			StarApp.getMyApplication().showWarnToast(R.string.report_msg_ing);
    		} else {
    			ShareAlertDialog alertDlg = new ShareAlertDialog(this, new BaseDialog.MyDialogListener() {

					@Override
					public boolean onResult(boolean cancel) {
						if(!cancel) {
							// Checked again at confirm time because two dialogs can be open at
							// once; without this, confirming both would send two reports.
							if(!mInReporting) {
								mInReporting = true;
								mLoadingDialog.showDialog();
								((MsgDiscussHelper)mTaskHelper).reportMsg(MsgDiscussActivity.this);
							}
						}
						return true;
					}
    				
    			}, 2, getString(R.string.report_msg_hint));
    			alertDlg.show();
    		}
    		break;
    	}
    }
	
	@Override
	protected void updateData() {
		// Passes the current item's audio info to the adapter, or uses the no-argument update
		// while the item is not loaded yet.
		if(mAdapter != null && mTaskHelper != null) {
			MsgItem item = ((MsgDiscussHelper)mTaskHelper).getCurItem();
			if(item != null) {
				mAdapter.updateData(item.getAudioInfo());
			} else {
				mAdapter.updateData();
			}
		}
	}
	
    @Override
	protected void clickBack() {
		// Same exit as onBackClick but without the share-fragment check; processFling uses it.
		if (mFromUrl) {
			Intent intent = new Intent(this, MsgWallActivity.class);
			startActivity(intent);
		}
		finish();
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ok = false;
		switch(keyCode) {
		// Back is always routed to onBackClick and reported as handled; other keys go to the base
		// class.
		case KeyEvent.KEYCODE_BACK:
			onBackClick();
			ok = true;
			break;
		default:
			ok = super.onKeyDown(keyCode, event);
		}
		return ok;
	}
	
	@Override
	public void setShareResult(int result) {
		// Only result 0 hides the share fragment; other values leave it showing.
		if(result == 0) {
			FragmentHelper.showOrHideFragment(getSupportFragmentManager(), mMoreWindow.getShareFragment(), false);
		}
	}

    @Override
	protected void initView() {
		ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid), R.drawable.message_detail_title);
		mGestureDetector = new GestureDetector(this, new MyGestureListener());
		Intent intent = getIntent();
		if(intent == null) { finish(); }
		long contentId = 0;
		int msgType = 1;
		long commentId = 0;
		MsgItem msg = null;
		// Data from a link takes precedence: the extras are not read, so msgType stays 1 and there
		// is no preloaded item or comment id.
		String msgId = intent.getDataString();
		if (!Utils.isEmpty(msgId)) { //通过scheme链接打开，从链接中取消息id
			msgId = UtilsHelper.getSchemeData(msgId, ConfigUtils.SCHEME_MSG_INFO);
			if (!Utils.isEmpty(msgId)) {
				mFromUrl = true;
				// A non-numeric id is only logged and leaves contentId at 0.
				try {
					contentId = Long.parseLong(msgId);
					Log.e("test", "id = " + contentId);
				} catch (Exception e) {
					LogUtil.i(e.getMessage());
				}
			}
		} else if(intent.hasExtra("CONTENT_ITEM")) {
			// A serialized item gives the id from its display model and is handed to the helper
			// below, so the header can render before the load finishes.
			msg = (MsgItem)intent.getSerializableExtra("CONTENT_ITEM");
			msgType = intent.getIntExtra(MSG_TYPE, 1);
			contentId = msg.getDisplayModel().getMsgId();
		} else if(intent.hasExtra("CONTENT_ITEM_ID")) {
			contentId = intent.getLongExtra("CONTENT_ITEM_ID", 0);
			msgType = intent.getIntExtra(MSG_TYPE, 1);
			// The comment id is read only on this id-only path.
			commentId = intent.getLongExtra("CONTENT_ITEM_CID", 0);
		}
		if(contentId == 0) { finish(); }
		mTaskHelper = new MsgDiscussHelper(mListener, contentId, 1);
		if(msg != null) {
			((MsgDiscussHelper)mTaskHelper).setCurItem(msg, msgType);
		}
		mHeader = new MsgContentHeader(this, mAudioHelper, (MsgDiscussHelper)mTaskHelper);
		mMoreWindow = new MsgMoreHelper(this, msgType, true);
		if (mFromUrl) {
			YytOAuthHelper mYytHelper = new YytOAuthHelper(this, mListener); //检测登录状态
			mYytHelper.checkLogin();
		}
		LogUtil.i("删除评论" + commentId);
		// A nonzero comment id starts a comment deletion at startup, and its result arrives
		// through mListener.
		if(0 != commentId) {
			TaskHelper.deleteComment(this, mListener, commentId);
		}
	}

	@Override
	protected void updateHeaderView(Object entity) {
		((MsgContentHeader)mHeader).updateHeaderInfo();
		updateCmBar();
		ImageView reportBtn = (ImageView)findViewById(R.id.iv_title_right);
		MsgItem curItem = ((MsgDiscussHelper)mTaskHelper).getCurItem();
		// The report button shows only for a message whose author is not the current user, and
		// stays hidden while the item is unknown.
		if(curItem != null && curItem.getDisplayModel() != null && !UserDataController.getInstance().isSelf(curItem.getDisplayModel().getUserId())) {
			reportBtn.setImageResource(R.drawable.wall_btn_report_selector);
			ViewUtils.setClickListener(findViewById(R.id.iv_title_right), this);
			reportBtn.setVisibility(View.VISIBLE);
		} else {
			reportBtn.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void updateCMNum() {
		((MsgContentHeader)mHeader).updateCMNum(mTaskHelper.getCmNumber());
	}

	@Override
	protected void loadContent(boolean forward) {
		((MsgDiscussHelper)mTaskHelper).loadMsgDetail(this);
	}

	public void clickBtn(MsgItem msg, View anchor, int pos) {
		if(mMoreWindow != null)
			mMoreWindow.processClick(msg, anchor, pos);
	}

	/**
	 * Has an effect only after updateCmBar has created the audio fragment.
	 */
	public void prepareCm() {
		if(mAudioFragment != null)
			mAudioFragment.showInputSoft();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		if(mMoreWindow != null) {
			mMoreWindow.onDestroy();
		}
	}

	@Override
	protected void afterInitView() {
		// The header is drawn at once from any item passed in the intent; the loading dialog
		// appears only when there is nothing to show yet, and processTaskFinish dismisses it.
		loadContent(false);
		updateHeaderView(null);
			if(((MsgDiscussHelper)mTaskHelper).getCurItem() == null) {
				mLoadingDialog.showDialog();
			}
		updateCmBar();
	}
	
   private void updateCmBar() {
	    // The bar needs a logged-in user and a loaded item, and for an artist's message it also
	    // needs a VIP viewer; if these fail, the flag stays false and the next header update tries
	    // again.
	    if(!mIsCmShow) {
	    	LogUtil.i("updateCmBar");
			if(UserDataController.getInstance().isLogin()) {
				MsgItem curItem = ((MsgDiscussHelper)mTaskHelper).getCurItem();
				if(curItem != null) {
					boolean isArtist = ViewUtils.parseBool(curItem.getDisplayModel().getIsArtist());
					if(!isArtist || UserDataController.getInstance().isVip()) {
						initAudioFragment();
						mIsCmShow = true;
					}
				}
			}
		}
    }

   public void clickDelete() {
		// When no deletion is pending, the header shows its confirm alert.
		if(!mInDeleting) {
			((MsgContentHeader)mHeader).showAlert();
		} else {
			StarApp.getMyApplication().showWarnToast(getString(R.string.waiting_del));
		}
	}
	
	public void processDelete() {
		// Assumes the current item is loaded; the flag blocks clickDelete until processTaskFinish
		// clears it.
		mInDeleting = true;
		mAudioHelper.onDelete(((MsgDiscussHelper)mTaskHelper).getCurItem().getAudioInfo());
		mLoadingDialog.showDialog();
		((MsgDiscussHelper)mTaskHelper).processDelete(mListener);
	}

	@Override
	protected void processTaskFinish(int childPage, int msgType, Object object) {
		super.processTaskFinish(childPage, msgType, object);
		// Dismissed for every finished task, whatever its type.
		mLoadingDialog.dismiss();
		if(msgType == 38) {
			// The flag is cleared on any outcome, so after a failure the activity stays open and
			// delete can be tried again.
			mInDeleting = false;
			if(childPage == 0) // 删除成功
				finish();
		}
		// Clears the report guard; childPage 0 gives the OK toast, and otherwise the returned
		// object is shown as an error.
		if(msgType == 144) {
			mInReporting = false;
			if(childPage == 0) {
				StarApp.getMyApplication().showOkToast(getString(R.string.report_msg_ok));
			} else {
				StarApp.getMyApplication().showErrorToast(object);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i("requestCode:" + requestCode + ",resultCode:" + resultCode);
		// Only this request code is passed to the share helper's setWeiboOauth; other results are
		// only logged.
		if (requestCode == 32973) {
			if(mMoreWindow != null) {
				mMoreWindow.setWeiboOauth(requestCode, resultCode, data);
			}
		}
		
	}

	protected synchronized void processFling(boolean doNext) {
		// A fling with doNext false leaves like the back button; doNext true is ignored.
		if(!doNext) {
			clickBack();
		}
	}
}
