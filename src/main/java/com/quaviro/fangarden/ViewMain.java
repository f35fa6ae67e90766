/*
 * Static holder for app-wide UI state: the context and view parameters stored by init, a toast
 * callback, and a list of open activities. init must run first, because it creates the activity
 * list that setActivityArry uses and stores the context that ctrlInputSoft needs. It also prefixes
 * several shared broadcast action strings with the package name, and sendAudioBroadCast then sends
 * those prefixed actions. showToast calls go to whatever ToastListner has been assigned to
 * mListner. exitActivities finishes every tracked activity.
 */
package com.quaviro.fangarden;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quaviro.fangarden.activity.BaseFragmentActivity;
import com.quaviro.fangarden.multimedia.BaseAudioFragment;
import com.quaviro.tools.utils.LogUtil;

import java.util.ArrayList;

public class ViewMain
{
    public static ViewParams mParams;
    
    public static Context mContext;
    
    /**
     * Assigned directly by callers; while it is null, every showToast overload does nothing.
     */
    public static ToastListner mListner;
    
    private static ArrayList<Activity> activityList = null;
    
    public static void init(Context context,ViewParams params)
    {
        mContext = context;
        mParams = params;
        
        String packageName = context.getPackageName();
        // The contains check stops a second init from prefixing again. For example, if LOGIN_IN
        // were "X", the first call turns it into packageName + "X", and a later call finds the
        // package name already inside and skips the block.
        if(!BaseFragmentActivity.LOGIN_IN.contains(packageName))
        {
            BaseFragmentActivity.LOGIN_IN = packageName + BaseFragmentActivity.LOGIN_IN;
            BaseFragmentActivity.LOGIN_OUT = packageName + BaseFragmentActivity.LOGIN_OUT;
            BaseFragmentActivity.PUSH_MSG = packageName + BaseFragmentActivity.PUSH_MSG;
            BaseFragmentActivity.INNER_PERMISSION = packageName + BaseFragmentActivity.INNER_PERMISSION;
            BaseAudioFragment.ACTION_PLAY = packageName+BaseAudioFragment.ACTION_PLAY;
            BaseAudioFragment.ACTION_PAUSE = packageName+BaseAudioFragment.ACTION_PAUSE;
        }
        
        // Each init replaces the list, so activities tracked before a repeated init are no longer
        // finished by exitActivities.
        activityList = new ArrayList<Activity>();
    }
    
    public static void ctrlInputSoft(EditText view,boolean show)
    {
        if(null != view && null != mContext)
        {
            // Uses the context stored by init rather than the view's own context, so nothing
            // happens until init has run.
            InputMethodManager mImm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(show)
            {
                LogUtil.i("mImm.isActive():" + mImm.isActive());
                // Show is always requested, and hide only when the input method is active.
                mImm.showSoftInput(view, 0);
            }
            else
            {
                if(mImm.isActive())//检测输入法是否打开
                {
                    mImm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Like ctrlInputSoft's show, but uses the caller's context instead of mContext.
     */
    public static void showInputSoft(Context context,EditText view)
    {
        if(null != view && null != context)
        {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            LogUtil.i("showInputSoft:" + imm.isActive());
            imm.showSoftInput(view, 0);
        }
    }
    
    /**
     * 
     * 方法名称：showToast
     * 功能：消息提示
     * 参数：
     * @param rstInfo
     * @param isMsg
     */
    public static void showToast(String rstInfo,boolean isMsg)
    {
        if(null != mListner)
        {
            mListner.onToast(rstInfo, isMsg);
        }
    }
    
    public static void showToast(int resid,boolean isMsg)
    {
        if(null != mListner)
        {
            mListner.onToast(resid, isMsg);
        }
    }
    
    public static void showToast(Object entity)
    {
        if(null != mListner)
        {
            mListner.onToast(entity);
        }
    }
    
    public static void sendAudioBroadCast(Context context,boolean inPlay)
    {
        if(null != context)
        {
            Intent intent = new Intent();
            // The action is the opposite of the current state: when audio is playing (inPlay true)
            // a pause broadcast goes out, otherwise a play broadcast, using the package-prefixed
            // names set in init.
            if(inPlay)
                intent.setAction(BaseAudioFragment.ACTION_PAUSE);
            else
                intent.setAction(BaseAudioFragment.ACTION_PLAY);
            context.sendBroadcast(intent);
        }
    }
    
    public static void exitActivities()
    {
        if(null != activityList)
        {
            // Activities are finished but left in the list; setActivityArry drops them later once
            // they report isFinishing.
            for(int i = 0;i < activityList.size();i++)
                activityList.get(i).finish();
        }
    }

    public static void setActivityArry(Activity activity)
    {
        // Walks from the end so that removing index i does not shift entries still to be checked.
        // Entries that are finishing or being recreated for a configuration change are pruned
        // before the new activity is appended.
        for(int i = activityList.size() - 1;i >= 0;i--)
        {
            Activity old = activityList.get(i);
            if(old.isFinishing() || old.isChangingConfigurations())
                activityList.remove(i);
        }
        activityList.add(activity);
    }
    
    /**
     * One callback per showToast overload; the implementer decides how a string, a resource id or
     * an arbitrary entity is shown.
     */
    public static interface ToastListner
    {
        public void onToast(String rstInfo,boolean isMsg);
        
        public void onToast(int resid, boolean isMsg);
        
        public void onToast(Object entity);
    }
}
