/*
 * Loads server-configured values at start-up: initTopMsg fetches the admin account id and the
 * share picture settings, then turns topMsgVisible on. The admin id is cached in topUserId and
 * stored through FileController. getAdminId reads memory, then storage, then DEFAULT_ADMIN. Task 6
 * results set the id, and task 170 results write the share settings into Config.
 */
package com.quaviro.starapp.acthelper;

import com.quaviro.starapp.StarAppMain;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.entity.ResourceInfo;
import com.quaviro.starapp.httputils.DeviceInfoUtils;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.openshare.Config;
import com.quaviro.tools.utils.Utils;

import org.json.JSONObject;

/**
 * topic帮助类
 *
 */
public class TopMsgHelper implements ITaskListener
{
	/**
	 * Built from the characters at indices 3 and 4 of the app id when the class loads, so the id
	 * must have at least 5 characters.
	 */
	public static final String STARAPP_ADMIN_KEY = "STAR_APP_ADMIN_" + DeviceInfoUtils.getAppId().substring(3, 5);
	/**
	 * 标识是否开启显示topic消息
	 */
	public static boolean topMsgVisible = true;
	/**
	 * 默认微博官方账号
	 */
	private static final long DEFAULT_ADMIN = 20647046;
	/**
	 * 微博官方账号
	 */
	private static long topUserId = 0;
	/**
	 * 标识失败后是否已重新拉取过
	 */
	private boolean retried = false;

	public void initTopMsg()
	{
		retried = false;
		loadAdminId();
		//星粉享分享图片
		TaskHelper.getWeiBoSharePic(StarAppMain.mContext,this);
		topMsgVisible = true;
	}

	/**
	 * 主动加载
	 */
	private void loadAdminId()
	{
		// Skips the request when storage already holds an id, so a fetch happens only while it is
		// 0 and the network is valid.
		if (0 == FileController.getInstance().getAdminId())
		{
			// 拉取资源id
			if (Utils.isNetValid(StarAppMain.mContext))
			{
				TaskHelper.getCommonResource(StarAppMain.mContext, this);
			}
		}

	}

	/**
	 * 设置后台微博官方账号 只能来自后台配置资源返回
	 */
	public void setAdminId(long adminId)
	{
		topUserId = adminId;
		FileController.getInstance().setAdminId(topUserId);
	}

	/**
	 * 获取微博官方账号 //如果本地没有，使用默认官方微博账号
	 */
	public static long getAdminId()
	{
		long tid = 0;
		// Falls back to storage and then to DEFAULT_ADMIN. A stored 0 leaves topUserId at 0, so
		// storage is read again on the next call.
		if (0 != topUserId)
		{
			tid = topUserId;
		}
		else
		{
			topUserId = FileController.getInstance().getAdminId();
			if (0 == topUserId)
			{
				tid = DEFAULT_ADMIN;
			}
			else
			{
				tid = topUserId;
			}
		}

		return tid;
	}

	@Override
	public void onTaskFinish(int retCode, int taskType, Object returnObject)
	{
		if (taskType == 6)
		{
			if (retCode == 0)
			{
				if (returnObject != null)
				{
					try
					{
						String starAdmin = ((ResourceInfo) returnObject).getStartAdmin();
						if (!Utils.isEmpty(starAdmin))
						{
							setAdminId(Long.parseLong(starAdmin));
						}
					}
					catch (NumberFormatException e)
					{
						// 如果出错，再获取一次
						loadAdminId();
					}

				}
			}
			else if (!retried)
			{
				// A failed request is repeated once per initTopMsg, which resets retried.
				retried = true;
				loadAdminId();

			}
		}
		else if(taskType == 170)
		{
			if(retCode == 0){
				JSONObject jsonObject = (JSONObject)returnObject;
				if(jsonObject.has("weibo_share")){
					Config.setAD_PIC_URL(jsonObject.optString("weibo_share"));
				}
				if(jsonObject.has("default")){
					Config.WX_SHARE_URL = jsonObject.optString("default");
				}
			}
		}
	}

}
