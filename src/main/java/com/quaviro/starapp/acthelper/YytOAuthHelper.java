/*
 * Drives account sign-in: each public method starts a TaskHelper request with this object as
 * listener, and onTaskFinish post-processes the result by type code before forwarding it to the
 * listener given to the constructor. Successful logins make the YytAuthInfo current in
 * UserDataController, and bound accounts are also written through FileController. checkLogin
 * instead reads the stored token on a background thread and reports type 15, so that listener call
 * does not arrive on the main thread.
 */
package com.quaviro.starapp.acthelper;

import android.content.Context;
import android.os.AsyncTask;

import com.tencent.weibo.sdk.android.api.util.TencentUtil;
import com.weibo.sdk.android.MyAccessToken;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.entity.YytAuthInfo;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.utils.LogUtil;

import org.json.JSONObject;

/***
 * 第三方授权账号登录辅助类 (登录、第三方提供令牌、判断登录状态、检测邮箱)
 */
public class YytOAuthHelper implements ITaskListener {

	private ITaskListener mActListener;
	private Context mContext;

	public static final String LOGIN_NAME_ERROR = "error_name";
	public static final String LOGIN_PASSWORD_ERROR = "error_password";
	public static final String LOGIN_EMAIL_ERROR = "error_email";

	public YytOAuthHelper(Context cxt, ITaskListener listener) {
		mActListener = listener;
		mContext = cxt;
	}

	/**
	 * Calls the activity listener straight from doInBackground, with code 0 when a stored token
	 * exists and 1 when none does.
	 */
	class LoginTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			if (!checkToken()) {
				mActListener.onTaskFinish(1, 15, null);
			} else {
				mActListener.onTaskFinish(0, 15, null);
			}
			return null;
		}
	}

	/**
	 * 检测是否处于登录状态,不在主线程中执行
	 */
	public void checkLogin() {
		new LoginTask().execute();
	}

	/**
	 * True only when FileController yields a stored token; that token becomes current and the
	 * user's own profile is reloaded from the database before the result is reported.
	 */
	private boolean checkToken() {
		boolean bRet = false;
		YytAuthInfo info = FileController.getInstance().readYytToken();
		if (info != null) {
			bRet = true;
			UserDataController.getInstance().setYytToken(info);
			UserDataController.getInstance().loadSelfInfoFromDB();
		}

		return bRet;
	}

	/***
	 * 登录新浪成功后调用
	 */
	public void processLoginOpen() {
		MyAccessToken accessToken = UserDataController.getInstance().getWeiboToken();
		String sinaId = UserDataController.getInstance().getWeiboUid();

		LogUtil.i("processLoginOpen:" + accessToken + ",uid:" + sinaId);

		// Without a Weibo token no request is sent, and failure is reported at once as code 1,
		// type 14, the same type onTaskFinish handles as a login result.
		if (accessToken != null) {
			TaskHelper.login(mContext, this, "SINA", sinaId, accessToken.getToken());
		} else {
			mActListener.onTaskFinish(1, 14, null);
		}
	}

	/***
	 * 使用通行证登录 name可以是 邮箱或用户名
	 */
	public void processYytLogin(String name, String pwd) {
		TaskHelper.yytLogin(mContext, this, name, pwd);
	}

	public void processYytBind(String name, String pwd) {
		TaskHelper.yytBind(mContext, this, name, pwd);
	}

	/**
	 * 检查邮箱是否已注册
	 * 
	 * @param email
	 */

	public void checkEmail(String email) {
		TaskHelper.checkEmail(mContext, this, email);
	}

	/**
	 * 绑定注册
	 * 
	 * @param email
	 * @param name
	 * @param pwd
	 */
	public void processYytRegister(String email, String name, String pwd) {
		TaskHelper.yytRegister(mContext, this, email, name, pwd);
	}

	/**
	 * 授权校验
	 * 
	 * @param access_token
	 */
	public void checkAccessToken(String access_token) {
		TaskHelper.checkAccessToken(mContext, this, access_token);
	}

	@Override
	public void onTaskFinish(int code, int type, Object obj) {

		/* 登录或绑定成功后,会直接调ITaskListener接口中的onTaskFinish */
		if (type == 14) {
			// Type 14: the token is always made current, but only an account with isBindYyt set is
			// saved to storage and the account list, so an unbound login is held in memory only.
			if (code == 0) {
				YytAuthInfo info = (YytAuthInfo) obj;

				UserDataController.getInstance().setYytToken(info); // 设置登录状态
				if (info.isBindYyt) {
					FileController.getInstance().saveYytToken((YytAuthInfo) obj);
					FileController.getInstance().putUserInfo(info.yytUid, (YytAuthInfo) obj);// 保存 登录帐号
				}
			}
		} else if (type == 10) {

			if (code == 0) {
				YytAuthInfo info = (YytAuthInfo) obj;
				/* 设置登录状态，否则后边的请求无授权 */
				UserDataController.getInstance().setYytToken(info); // 设置登录状态
				FileController.getInstance().saveYytToken(info);
				FileController.getInstance().putUserInfo(info.yytUid, (YytAuthInfo) obj);

				// After storing the token, the TencentUtil access-token entries are rewritten with
				// empty values except the user id, and the six persisted keys below are blanked.
				TencentUtil.putTencentAccessToken(mContext, "", "", "", "", "", "", info.yytUid);

				// 清空本地token信息
				TencentUtil.saveSharePersistent(mContext, "ACCESS_TOKEN", "");
				TencentUtil.saveSharePersistent(mContext, "EXPIRES_IN", "");
				TencentUtil.saveSharePersistent(mContext, "OPEN_ID", "");
				TencentUtil.saveSharePersistent(mContext, "REFRESH_TOKEN", "");
				TencentUtil.saveSharePersistent(mContext, "CLIENT_ID", "");
				TencentUtil.saveSharePersistent(mContext, "AUTHORIZETIME", "");
			}

		} else if (type == 11) {
			// Type 11 marks the current token as bound and persists it, so UserDataController must
			// already hold a token here.
			if (code == 0) {
				UserDataController.getInstance().getYytToken().isBindYyt = true;
				FileController.getInstance().saveYytToken(UserDataController.getInstance().getYytToken());
				FileController.getInstance().putUserInfo(UserDataController.getInstance().getYytToken().yytUid,
						UserDataController.getInstance().getYytToken());
			}
		} else if (type == 9) {
			// Type 9 swaps the JSON reply for a Boolean: {"exists":true} becomes true and a
			// missing key false; on a failure code or another object, obj is forwarded unchanged.
			boolean exist = false;
			if (code == 0 && obj != null && obj instanceof JSONObject) {
				exist = ((JSONObject) obj).optBoolean("exists", false);
				obj = exist;
			}
		}
		mActListener.onTaskFinish(code, type, obj);
	}

}
