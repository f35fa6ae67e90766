/*
 * Keeps two kinds of push state. The user's push switches live in a private SharedPreferences
 * file. The in-memory unread state shown in badges covers counts of private letters and
 * notifications, a flag for an unseen new-version push, and whether the latest counted push was a
 * letter. setPushResult raises the counts as pushes arrive, updateUnreadCount replaces them with
 * server figures, and setReadFinish, setReadFinishList and subUnreadCount lower them as screens
 * open. A single shared instance holds this state; the methods that change or sum the counts are
 * synchronized on it.
 */
package com.quaviro.starapp.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaviro.starapp.StarAppMain;
import com.quaviro.starapp.entity.PushItem;

/**
 * 推送控制：推送开关（保存在 SharedPreferences）与未读计数、新版本提示。
 * Unread counts: chat messages (private letters) and notifications (box info); the home badge
 * shows their sum.
 */
public class PushController
{
    /**
     * All switch keys live in this one file, read with a default of true.
     */
    private static final String PREFS_PUSH = "push_setting";
    private static final String KEY_ALL = "push_all";
    private static final String KEY_CHAT = "push_chat";
    private static final String KEY_UPGRADE = "push_upgrade";
    private static final String KEY_APP = "push_app";
    private static final String KEY_GROUP_MSG = "push_group_msg";
    private static final String KEY_SOUND = "push_sound";

    private static PushController mInstance = null;

    private SharedPreferences mPushSP;

    /** 未读私信数 */
    private int mChatUnread = 0;

    /** 未读通知数 */
    private int mMsgUnread = 0;

    /** 有未查看的新版本推送 */
    private boolean mUnreadUpdate = false;

    /** 最后一条推送是否私信 */
    private boolean mLastIsChat = true;

    private PushController()
    {
        // Needs StarAppMain.mContext set before the first getInstance call.
        mPushSP = StarAppMain.mContext.getSharedPreferences(PREFS_PUSH, Context.MODE_PRIVATE);
    }

    public static PushController getInstance()
    {
        // The lock is taken only while no instance exists; the second check inside it stops two
        // threads from each creating one.
        if (mInstance == null)
        {
            synchronized (PushController.class)
            {
                if (mInstance == null)
                    mInstance = new PushController();
            }
        }
        return mInstance;
    }

    private boolean getSwitch(String key)
    {
        // Every switch is on until the user turns it off.
        return mPushSP.getBoolean(key, true);
    }

    private void setSwitch(String key, boolean on)
    {
        // commit writes synchronously, so the stored value is in place when the setter returns.
        mPushSP.edit().putBoolean(key, on).commit();
    }

    public boolean isAllOn()
    {
        return getSwitch(KEY_ALL);
    }

    public void setAllOn(boolean on)
    {
        setSwitch(KEY_ALL, on);
    }

    public boolean isChatOn()
    {
        return getSwitch(KEY_CHAT);
    }

    public void setChatOn(boolean on)
    {
        setSwitch(KEY_CHAT, on);
    }

    public boolean isUpgradeOn()
    {
        return getSwitch(KEY_UPGRADE);
    }

    public void setUpgrade(boolean on)
    {
        setSwitch(KEY_UPGRADE, on);
    }

    public boolean isAppOn()
    {
        return getSwitch(KEY_APP);
    }

    public void setAppOn(boolean on)
    {
        setSwitch(KEY_APP, on);
    }

    public boolean isGroupMsgOn()
    {
        return getSwitch(KEY_GROUP_MSG);
    }

    public void setGroupMsgOn(boolean on)
    {
        setSwitch(KEY_GROUP_MSG, on);
    }

    public boolean isSoundOn()
    {
        return getSwitch(KEY_SOUND);
    }

    public void setSoundOn(boolean on)
    {
        setSwitch(KEY_SOUND, on);
    }

    /**
     * 记录收到的推送：新版本推送置新版本标记，私信推送加一条未读私信，通知推送加一条未读通知。
     */
    public synchronized void setPushResult(PushItem item)
    {
        // A null item is ignored. An update push touches neither count nor mLastIsChat, and a type
        // other than the three changes nothing.
        if (item == null)
            return;
        if (item.isUpdate())
        {
            mUnreadUpdate = true;
        }
        else if (item.isChat())
        {
            mChatUnread++;
            mLastIsChat = true;
        }
        else if (item.isMsg())
        {
            mMsgUnread++;
            mLastIsChat = false;
        }
    }

    /**
     * 服务器返回的未读数（私信数、通知数）
     */
    public synchronized void updateUnreadCount(int msgNum, int notifyNum)
    {
        // Negative server figures are stored as 0.
        mChatUnread = Math.max(msgNum, 0);
        mMsgUnread = Math.max(notifyNum, 0);
    }

    public synchronized int getUnreadCount()
    {
        // Example: 2 letters and 3 notifications give 5. The new-version flag is not part of the
        // sum.
        return mChatUnread + mMsgUnread;
    }

    public boolean getUnReadUpdate()
    {
        return mUnreadUpdate;
    }

    public boolean lastIsChat()
    {
        return mLastIsChat;
    }

    /**
     * @param isUpdate true：新版本已查看；false：消息箱已打开，私信和通知都算已读
     */
    public synchronized void setReadFinish(boolean isUpdate)
    {
        if (isUpdate)
        {
            mUnreadUpdate = false;
        }
        else
        {
            mChatUnread = 0;
            mMsgUnread = 0;
        }
    }

    /**
     * @param isChat true：私信列表已读；false：通知列表已读
     */
    public synchronized void setReadFinishList(boolean isChat)
    {
        if (isChat)
            mChatUnread = 0;
        else
            mMsgUnread = 0;
    }

    /**
     * @param uid 0：看过一条通知（从推送或消息墙提示打开）；其他：与该用户的私信已读，减去其未读数
     */
    public synchronized void subUnreadCount(long uid)
    {
        if (uid == 0)
        {
            // Never goes below zero, so a notification opened twice does not make the count
            // negative.
            if (mMsgUnread > 0)
                mMsgUnread--;
        }
        else
        {
            // The count is read before setReadFinish is called, so the figure subtracted is
            // whatever BoxController held beforehand. With 5 unread and a count of 7, the result
            // is clamped to 0.
            int count = BoxController.getInstance().getUnreadCount(uid);
            BoxController.getInstance().setReadFinish(uid);
            mChatUnread = Math.max(mChatUnread - count, 0);
        }
    }
}
