/*
 * Runs once per process. It stores a static instance, configures StarAppMain with the app id,
 * channel, auth key and a debuggable flag read from the manifest, and then configures ViewMain and
 * routes its toast callbacks into this class. It then restores the saved image package count and
 * login token, so entry points that skip the launch screen still see the saved login. The other
 * methods are app-wide helpers: toasts that skip empty text, network and storage checks that warn
 * on failure, exit cleanup, and a map manager created on first use.
 */
package com.quaviro.fangarden.two_pm;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.EditText;

import com.baidu.mapapi.BMapManager;
import com.quaviro.fangarden.ViewMain;
import com.quaviro.fangarden.ViewParams;
import com.quaviro.fangarden.two_pm.view.ViewHelper;
import com.quaviro.starapp.StarAppMain;
import com.quaviro.starapp.StarAppParams;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.entity.ErrorInfo;
import com.quaviro.starapp.entity.YytAuthInfo;
import com.quaviro.starapp.httputils.HttpRequestHelper;
import com.quaviro.starapp.utils.UtilsHelper;

/**
 * 应用入口：初始化 StarAppMain、ViewMain，提供全局提示、输入法、网络和存储卡检查。
 */
public class StarApp extends Application
{
    /** App-Id 请求头 */
    private static final String APP_ID = "fanapp_2pm";

    /** 渠道号 */
    private static final String CHANNEL_ID = "100003003";

    /** 登录接口的 Basic 认证 */
    private static final String BASIC_KEY = "fanapp_2pm:android";

    /**
     * Set first in onCreate, so getMyApplication returns null only before the application has been
     * created.
     */
    private static StarApp mInstance = null;

    /** 地图引擎，地图页面共用 */
    private BMapManager mMapManager = null;

    public static StarApp getMyApplication()
    {
        return mInstance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        mInstance = this;

        StarAppParams params = new StarAppParams();
        // The debug flag follows the manifest's debuggable flag instead of a constant.
        params.setDebugable((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        params.setApp_id(APP_ID);
        params.setChannel_id(CHANNEL_ID);
        params.setBasic_key(BASIC_KEY);
        params.setIs_test(false);
        StarAppMain.init(this, params);

        ViewParams viewParams = new ViewParams();
        viewParams.setRes_crop_btn_ok(R.drawable.button_ok_selector);
        viewParams.setRes_crop_btn_cancel(R.drawable.button_cancel);
        viewParams.setRes_color_theme(getResources().getColor(R.color.cm_replay_color));
        ViewMain.init(this, viewParams);
        // Message callbacks map isMsg true to the OK toast and false to the warning toast;
        // resource ids are resolved to text first, and entity callbacks go to showErrorToast.
        ViewMain.mListner = new ViewMain.ToastListner()
        {
            @Override
            public void onToast(String rstInfo, boolean isMsg)
            {
                if (isMsg)
                    showOkToast(rstInfo);
                else
                    showWarnToast(rstInfo);
            }

            @Override
            public void onToast(int resid, boolean isMsg)
            {
                onToast(getString(resid), isMsg);
            }

            @Override
            public void onToast(Object entity)
            {
                showErrorToast(entity);
            }
        };

        // 读回上次保存的图片包数量
        FileController.getInstance().initPackageNum();

        // 闹钟、开机广播也会启动进程而不经过启动页: 读回保存的登录 (AlarmClockReciever 有 token 才响铃)
        YytAuthInfo saved = FileController.getInstance().readYytToken();
        // A null result leaves the controller's token as it was.
        if (saved != null)
            UserDataController.getInstance().setYytToken(saved);
    }

    public Context getContext()
    {
        return this;
    }

    public void showOkToast(String msg)
    {
        // Null or empty text shows nothing, so callers can pass unchecked server messages.
        if (!TextUtils.isEmpty(msg))
            ViewHelper.showToast(msg, true);
    }

    public void showOkToast(int resId)
    {
        showOkToast(getString(resId));
    }

    public void showWarnToast(String msg)
    {
        if (!TextUtils.isEmpty(msg))
            ViewHelper.showToast(msg, false);
    }

    public void showWarnToast(int resId)
    {
        showWarnToast(getString(resId));
    }

    public void showNetNoneToast()
    {
        showWarnToast(R.string.net_none);
    }

    /**
     * 显示任务失败的提示
     * @param entity ErrorInfo，或 HttpRequestHelper.NET_* 标记，或要显示的文字
     * @return ErrorInfo 的错误码，其他为 0
     */
    public long showErrorToast(Object entity)
    {
        // An ErrorInfo shows its display message, or its error field when that is empty, and
        // returns its error code.
        if (entity instanceof ErrorInfo)
        {
            ErrorInfo info = (ErrorInfo) entity;
            String msg = info.getDisplay_message();
            if (TextUtils.isEmpty(msg))
                msg = info.getError();
            showWarnToast(msg);
            return ErrorInfo.getErrorCode(entity);
        }
        // Checked in this order: the no-network and empty-data markers, then any other String
        // except NET_FAILED, shown as it is. NET_FAILED, null and other types get the generic
        // failure text. Example: "timeout" is shown verbatim, while an Integer shows net_failed.
        if (HttpRequestHelper.NET_NONE.equals(entity))
            showWarnToast(R.string.net_none);
        else if (HttpRequestHelper.NET_EMPTY_DATA.equals(entity))
            showWarnToast(R.string.net_empty_data);
        else if (entity instanceof String && !HttpRequestHelper.NET_FAILED.equals(entity))
            showWarnToast((String) entity);
        else
            showWarnToast(R.string.net_failed);
        // Every case other than ErrorInfo returns 0.
        return 0;
    }

    /**
     * 网络是否可用，不可用时提示
     */
    public boolean isNetValid()
    {
        boolean valid = UtilsHelper.isNetValid();
        if (!valid)
            showNetNoneToast();
        return valid;
    }

    /**
     * 存储卡是否可用，不可用时提示
     */
    public boolean checkSdCard()
    {
        // Only MEDIA_MOUNTED counts, so a read-only mount is treated as unavailable.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return true;
        showWarnToast(R.string.no_sdcard);
        return false;
    }

    public void ctrlInputSoft(EditText view, boolean show)
    {
        ViewMain.ctrlInputSoft(view, show);
    }

    public void showInputSoft(Context context, EditText view)
    {
        ViewMain.showInputSoft(context, view);
    }

    /**
     * 标题栏下方的上边距（像素）
     */
    public int getMarginTop()
    {
        return getResources().getDimensionPixelSize(R.dimen.margin_title);
    }

    /**
     * 退出应用：保存图片包数量，关闭缓存，结束所有页面
     */
    public void exit()
    {
        // Saves the count that initPackageNum reads back in onCreate, then closes the cache and
        // finishes all activities.
        FileController.getInstance().savePackageNum();
        FileController.getInstance().closeCache();
        ViewMain.exitActivities();
    }

    /**
     * 地图管理器，地图页面共用一个
     */
    public BMapManager getMapManager()
    {
        // Created on first call and kept for the life of the process, so all map pages share one
        // instance.
        if (mMapManager == null)
        {
            mMapManager = new BMapManager(this);
        }
        return mMapManager;
    }
}
