/*
 * Shows the share buttons and routes a click to a platform. The host must call setmContext before
 * any click, since that creates the OpenShareHelper and supplies the ShareListener that onClick
 * casts to. setShareBmp must come before setShareEntity for the picture to attach. A share with a
 * picture for Sina, Renren or the wall first saves a file through FileController, and that task
 * reports back through onTaskFinish, which resumes the share on the main thread. Results from the
 * helper arrive as ShareConfig codes on mHandler and become toasts.
 */
package com.quaviro.tools.openshare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.fangarden.common.R;
import com.quaviro.starapp.StarAppMain;
import com.quaviro.starapp.acthelper.UploadMsgHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.utils.Utils;

/**
 * 分享面板: 新浪, 腾讯, 人人, 微信朋友圈, 以及(参数 "Share_Has_Own" 时)分享到墙.
 * The host activity implements ShareListener; setShareResult(0) asks it to hide the panel.
 */
public class OpenShareFragment extends Fragment implements View.OnClickListener, ITaskListener,
		OpenShareHelper.WXShareListener {

	public interface ShareListener {
		void setShareResult(int result);
	}

	private Activity mContext;
	private OpenShareHelper mShareHelper;
	private ShareEntity mShareEntity;
	private Bitmap mShareBmp;

	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that creates
	 * the fragment. initShareAPI hands it to the helper, which reports through these codes.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ShareConfig.HANDLER_SHARE_SUCCESS:
				toast(R.string.share_success);
				break;
			case ShareConfig.HANDLER_SHARE_FAILED:
				toast(R.string.share_failed);
				break;
			case ShareConfig.HANDLER_OAUTH_SUCCESS:
				toast(R.string.share_oauth_success);
				break;
			case ShareConfig.HANDLER_OAUTH_FAILED:
				toast(R.string.share_oauth_failed);
				break;
			case ShareConfig.HANDLER_SHARE_TOKEN_ERROR:
				toast(R.string.share_token_error);
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_open_share, container, false);
		// Only a share that brings its own content (the shake results) can go to the wall.
		boolean hasOwn = getArguments() != null && getArguments().getBoolean("Share_Has_Own");
		view.findViewById(R.id.btn_share_to_wall).setVisibility(hasOwn ? View.VISIBLE : View.GONE);
		int[] ids = { R.id.btn_share_to_wall, R.id.btn_share_to_weibo, R.id.btn_share_to_tencent,
				R.id.btn_share_to_renren, R.id.btn_share_to_wx_group, R.id.btn_cancel };
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	public void setmContext(Activity context) {
		mContext = context;
		// The helper is built once; after clearShare drops it, the next setmContext builds a new
		// one.
		if (mShareHelper == null) {
			mShareHelper = new OpenShareHelper();
			mShareHelper.setWXShareListener(this, com.quaviro.fangarden.two_pm.R.drawable.ic_launcher);
			mShareHelper.initShareAPI(context, mHandler);
		}
	}

	public void setShareBmp(Bitmap bmp) {
		mShareBmp = bmp;
	}

	/** The picture given by setShareBmp goes with this entity (which may be null). */
	public void setShareEntity(ShareEntity entity) {
		mShareEntity = entity;
		// The picture is consumed by one entity and then forgotten, so it never attaches to a
		// later one.
		if (entity != null && mShareBmp != null) {
			entity.setBitmapPic(mShareBmp);
		}
		mShareBmp = null;
	}

	public void setTecentOauth(int requestCode, int resultCode, Intent data) {
		// Needs setmContext first, because mShareHelper is used without a null check. The same
		// result goes to both the Tencent and the Renren handlers.
		mShareHelper.getTecentOauth(requestCode, resultCode, data);
		mShareHelper.setRenrenResult(requestCode, resultCode, data);
	}

	public void setWeiboOauth(int requestCode, int resultCode, Intent data) {
		mShareHelper.sinaAuthorizeCallBack(requestCode, resultCode, data);
	}

	public void clearShare() {
		if (mShareHelper != null) {
			mShareHelper.clear();
			mShareHelper = null;
		}
		if (mShareEntity != null) {
			mShareEntity.clear();
		}
	}

	@Override
	public void onClick(View v) {
		// The cancel button leaves NULL, so it only closes the panel.
		int type = ShareConfig.NULL;
		switch (v.getId()) {
		case R.id.btn_share_to_wall:
			type = ShareConfig.MSG_WALL;
			break;
		case R.id.btn_share_to_weibo:
			type = ShareConfig.SINA;
			break;
		case R.id.btn_share_to_tencent:
			type = ShareConfig.TECENT;
			break;
		case R.id.btn_share_to_renren:
			type = ShareConfig.RENREN;
			break;
		case R.id.btn_share_to_wx_group:
			type = ShareConfig.WX_GROUP;
			break;
		}
		// The panel is hidden after every click, whether or not anything was shared. The host
		// activity must implement ShareListener for the cast that follows.
		if (type != ShareConfig.NULL && mShareEntity != null) {
			share(type);
		}
		((ShareListener) mContext).setShareResult(0);
	}

	private void share(int type) {
		Bitmap bmp = mShareEntity.getBitmapPic();
		// Routes by type. A picture for Sina, Renren or the wall is saved first, and the wall
		// without a picture takes the sticker copy. Tencent, WeChat Moments and shares without a
		// picture go straight to the helper.
		if (bmp != null && type != ShareConfig.TECENT && type != ShareConfig.WX_GROUP) {
			// Sina, Renren and the wall upload a file, so the picture is saved first (task 138).
			FileController.getInstance().saveCPBmpForShare(bmp, this, type, mShareEntity);
		} else if (type == ShareConfig.MSG_WALL) {
			// The shake picture is copied out of the image cache first (task 139).
			FileController.getInstance().saveStikerForWallShare(this, type, mShareEntity);
		} else {
			mShareHelper.share(type, mShareEntity);
		}
	}

	/** Saved pictures (138, 139) and the wall post (36) report here, off the main thread. */
	@Override
	public void onTaskFinish(final int result, final int type, final Object data) {
		// Tasks finish off the main thread, so the reply is posted to mHandler before any view or
		// toast work.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Any non-zero result is a failure, whichever task sent it.
				if (result != 0) {
					toast(R.string.share_failed);
				} else if (type == 36) {
					toast(R.string.share_success);
				} else if (type == 138 || type == 139) {
					ShareEntity entity = (ShareEntity) data;
					// For the wall, UploadMsgHelper posts the saved picture and text. Its reply
					// comes back here as type 36 and shows the success toast.
					if (entity.getShareType() == ShareConfig.MSG_WALL) {
						// Falls back to the general text when no wall-specific text was set.
						String content = Utils.isEmpty(entity.getWallContent()) ? entity.getContent()
								: entity.getWallContent();
						new UploadMsgHelper(OpenShareFragment.this, mContext).sendShakeResult(content,
								entity.getThumbnailPic());
					} else if (mShareHelper != null) {
						// mShareHelper may have been cleared by clearShare while the save ran, in
						// which case the share is dropped.
						mShareHelper.share(entity.getShareType(), entity);
					}
				}
			}
		});
	}

	/** 1: 没有安装微信, 2: 微信版本过低 */
	@Override
	public void showAlertDialogForWX(final int type) {
		String tip = mContext.getString(type == 1 ? R.string.shared_noweixin_dialog_content
				: R.string.shared_lowweixin_dialog_content);
		new ShareAlertDialog(mContext, new BaseDialog.MyDialogListener() {
			@Override
			public boolean onResult(boolean isCancel) {
				// Only the not-installed case offers a way out. The right button (isCancel false)
				// opens the WeChat website in a browser, and either button closes the dialog.
				if (type == 1 && !isCancel) {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://weixin.qq.com")));
				}
				return true;
			}
		}, tip).show();
	}

	private void toast(int resId) {
		StarAppMain.showToast(StarAppMain.mContext.getString(resId));
	}
}
