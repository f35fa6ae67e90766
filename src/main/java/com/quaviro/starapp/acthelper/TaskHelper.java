/*
 * Turns screen actions into asynchronous HTTP requests. Each public static method packs its
 * arguments into a RequestParams, wraps them in an HttpUtils built from a numeric request type,
 * and starts a task subclass that receives the reply and reports to the ITaskListener it was
 * given. Most methods launch on one lazily created pool of seven threads, which initExecutor has
 * to create before executeOnExecutor is called. Tasks handed to addTask with a non-null Context
 * are recorded in a static per-Context map of weak references, so a screen can call cancelTask
 * with its own Context to stop what it started. Methods with an input guard return false, or
 * return silently, when the guard fails, and launch nothing in that case.
 */
package com.quaviro.starapp.acthelper;

import android.content.Context;
import android.graphics.Rect;

import com.loopj.android.http.RequestParams;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.entity.AccountUpdateInfo;
import com.quaviro.starapp.entity.MsgOperation;
import com.quaviro.starapp.entity.PayOrderItem;
import com.quaviro.starapp.entity.UploadMsgInfo;
import com.quaviro.starapp.httputils.DeviceInfoUtils;
import com.quaviro.starapp.httputils.DeviceInfoUtilsV1;
import com.quaviro.starapp.httputils.HttpUtils;
import com.quaviro.starapp.task.ApnsBindTask;
import com.quaviro.starapp.task.BaseHttpTask;
import com.quaviro.starapp.task.CommonResourceTask;
import com.quaviro.starapp.task.DeleteBoxInfoTask;
import com.quaviro.starapp.task.DeleteChatTask;
import com.quaviro.starapp.task.DeleteDiscussTask;
import com.quaviro.starapp.task.EditAcountTask;
import com.quaviro.starapp.task.GetAlarmClockTask;
import com.quaviro.starapp.task.GetApnsServerTask;
import com.quaviro.starapp.task.GetAuthCodeTask;
import com.quaviro.starapp.task.GetBoxInfoTask;
import com.quaviro.starapp.task.GetChatContactsTask;
import com.quaviro.starapp.task.GetChatTask;
import com.quaviro.starapp.task.GetCommentTask;
import com.quaviro.starapp.task.GetDailyInfoTask;
import com.quaviro.starapp.task.GetDeleteComment;
import com.quaviro.starapp.task.GetFanclubTask;
import com.quaviro.starapp.task.GetMealTicketsPriceTask;
import com.quaviro.starapp.task.GetMemberInfoTask;
import com.quaviro.starapp.task.GetPayAlipayInfoTask;
import com.quaviro.starapp.task.GetPayOrderCreateTask;
import com.quaviro.starapp.task.GetPayOrderViewTask;
import com.quaviro.starapp.task.GetPaySaleListTask;
import com.quaviro.starapp.task.GetPaymentRecordsTask;
import com.quaviro.starapp.task.GetPersonMsgTask;
import com.quaviro.starapp.task.GetRadioListTask;
import com.quaviro.starapp.task.GetSearchTask;
import com.quaviro.starapp.task.GetSearchWeiboTask;
import com.quaviro.starapp.task.GetSignInfoTask;
import com.quaviro.starapp.task.GetStarImageTask;
import com.quaviro.starapp.task.GetStarListTask;
import com.quaviro.starapp.task.GetStarNewsTask;
import com.quaviro.starapp.task.GetStarPackagesTask;
import com.quaviro.starapp.task.GetStarTracesTask;
import com.quaviro.starapp.task.GetTimeTask;
import com.quaviro.starapp.task.GetTopicListTask;
import com.quaviro.starapp.task.GetTradeNoTask;
import com.quaviro.starapp.task.GetUnikeyTask;
import com.quaviro.starapp.task.GetUserInfoTask;
import com.quaviro.starapp.task.GetUserListTask;
import com.quaviro.starapp.task.GetWallListTask;
import com.quaviro.starapp.task.GetWeiBoSharePicTask;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.starapp.task.LiveTask;
import com.quaviro.starapp.task.LogInTask;
import com.quaviro.starapp.task.MobileBindOKTask;
import com.quaviro.starapp.task.MobileBindTask;
import com.quaviro.starapp.task.MobileUNBindTask;
import com.quaviro.starapp.task.MsgOperateTask;
import com.quaviro.starapp.task.PostChatTask;
import com.quaviro.starapp.task.PostCommentTask;
import com.quaviro.starapp.task.ProductStatusTask;
import com.quaviro.starapp.task.ReadMessageTask;
import com.quaviro.starapp.task.ShakeFuncTask;
import com.quaviro.starapp.task.ShareAddCreditTask;
import com.quaviro.starapp.task.SignInTask;
import com.quaviro.starapp.task.SuggestionsListTask;
import com.quaviro.starapp.task.TopMsgTask;
import com.quaviro.starapp.task.UnreadCountTask;
import com.quaviro.starapp.task.UpdateAppTask;
import com.quaviro.starapp.task.UploadFileTask;
import com.quaviro.tools.imagecache.AsyncTask;
import com.quaviro.tools.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Has no instance state. The task map and the executor are static, so every caller in the process
 * shares them, and a cancelTask call affects every task registered under that Context, whichever
 * method launched it.
 */
public class TaskHelper {
    /**
     * Zero id treated as "no id". followUser, loadUserMsgs, sendDiscuss, loadComment and
     * loadMsgDetail refuse to send when the id equals it. loadUserInfo also refuses any id below
     * it.
     */
    public static final int DEFAULT_ID = 0;
    /**
     * Marks a paging cursor as absent. loadUserMsgs, getWallList, loadComment and
     * getTopicStatusList skip a cursor equal to -1. For example, sinceId = -1 and maxId = -1 sends
     * neither, so the request carries no cursor.
     */
    public static final int INVALID_ID = -1;
    /**
     * Page size read only by getWallList. Most other list methods write the literal "20"
     * themselves, so changing this constant leaves them at 20.
     */
    public static final int PAGE_COUNT = 20;
    /**
     * Page size that loadImageList sends instead of 20 when its isContain flag is true.
     */
    public static final int IMAGE_COUNT = 21;
    /**
     * Size sent by loadStarTraces and loadVerifyList.
     */
    public static final int TRACE_COUNT = 120;
    /**
     * Larger page size that getWallList sends only for request types 21 and 23.
     */
    public static final int UPDATE_PAGE_COUNT = 50;
    /**
     * Pool behind every executeOnExecutor call. It is null until the first initExecutor call, and
     * the same pool is reused from then on.
     */
    private static ExecutorService LIMITED_TASK_EXECUTOR = null;
    /**
     * Page size, already a string, sent as "size" by downSearchList and downSearchWeiboList.
     */
    public static final String PAGE_COUNT_SEARCH = "10";
    /**
     * Maps each Context to weak references of the tasks launched for it. The weak references let
     * finished tasks be collected. The Context key itself is held strongly until cancelTask
     * removes its entry.
     */
    public static HashMap<Context, ArrayList<WeakReference<AsyncTask>>> mTaskMap = new HashMap<Context, ArrayList<WeakReference<AsyncTask>>>();



    /**
     * The four reqtype strings accepted by sendMVStatistics. Each selects which extra fields get
     * sent, and any other string makes that method return without sending.
     */
    public static final String MV_START="1";
    public static final String MV_END = "2";
    public static final String MV_CHANGE="3";
    public static final String MV_FINISH="4";



    /**
     * Cancels every still-reachable task registered under ctx, then drops the entry, so later
     * addTask calls for the same Context start a fresh list.
     */
    public static void cancelTask(Context ctx) {
        // A Context that has no entry, or was already cancelled, is a no-op.
        if (mTaskMap.containsKey(ctx)) {
            ArrayList<WeakReference<AsyncTask>> taskList = mTaskMap.get(ctx);
            Iterator<WeakReference<AsyncTask>> iterator = taskList.iterator();
            while (iterator.hasNext()) {
                WeakReference<AsyncTask> taskRef = iterator.next();
                // get() returns null for a task that has already been collected, so the null check
                // skips those entries.
                AsyncTask task = taskRef.get();
                if (task != null) {
                    task.cancel(true);
                }
            }
            // The list is emptied and the key removed only after the loop. Removing entries inside
            // the iteration would need iterator.remove instead.
            taskList.clear();
            mTaskMap.remove(ctx);
        }
    }

    /**
     * Lazily creates a fixed pool of seven threads. At most seven tasks started through
     * executeOnExecutor run at once; the eighth and later wait in the pool's queue until a thread
     * frees up.
     */
    private static void initExecutor() {
        if (null == LIMITED_TASK_EXECUTOR) {
            LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(7);
        }
    }

    /**
     * Appends a weak reference to task under ctx, creating the list the first time a Context is
     * seen. A null ctx is ignored, so that task still runs but cancelTask can never reach it.
     */
    private static void addTask(Context ctx, AsyncTask task) {
        if (null != ctx) {
            if (!mTaskMap.containsKey(ctx)) {
                ArrayList<WeakReference<AsyncTask>> taskList = new ArrayList<WeakReference<AsyncTask>>();
                taskList.add(new WeakReference<AsyncTask>(task));
                mTaskMap.put(ctx, taskList);
            } else {
                mTaskMap.get(ctx).add(new WeakReference<AsyncTask>(task));
            }
        }
    }

    /**
     * Sends the content and contact email with no checks, so it returns true for any input,
     * including nulls.
     */
    public static boolean suggest(Context ctx, ITaskListener l, String content, String email) {
        RequestParams params = new RequestParams();
        params.put("content", content);
        params.put("email", email);
        HttpUtils httpUtils = new HttpUtils(2, 5, params);
        BaseHttpTask task = new BaseHttpTask(ctx, httpUtils);
        // Calling initExecutor before executeOnExecutor matters: the executor field starts as null
        // and only this call fills it. Nearly every method below repeats the same order: build the
        // params and HttpUtils, create the task, init the executor, execute, then addTask.
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
        return true;
    }

    /**
     * Starts its task with execute instead of executeOnExecutor, so the request bypasses the
     * seven-thread pool and needs no initExecutor call. It is still registered for cancelTask.
     */
    public static boolean getCommonResource(Context ctx, ITaskListener l) {
        HttpUtils httpUtils = new HttpUtils(2, 6, null);
        CommonResourceTask task = new CommonResourceTask(ctx, httpUtils);
        task.execute(l);
        addTask(ctx, task);
        return true;
    }





    /**
     * Asks for the resource named by the fixed rname value "config_res". It returns nothing, so
     * the caller learns the outcome only through the listener.
     */
    public static void getWeiBoSharePic(Context ctx, ITaskListener l) {
        RequestParams params = new RequestParams();
        params.put("rname", "config_res");
        HttpUtils httpUtils = new HttpUtils(2, 170, params);
        GetWeiBoSharePicTask task = new GetWeiBoSharePicTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }

    /**
     * Sends a parameterless request and lets UpdateAppTask interpret the reply. It returns true as
     * soon as the task is queued, not when the check finishes.
     */
    public static boolean checkUpdate(Context ctx, ITaskListener l) {
        HttpUtils httpUtils = new HttpUtils(2, 4, null);
        UpdateAppTask task = new UpdateAppTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
        return true;
    }

    /**
     * Posts the email on its own with no emptiness check, so it returns true even for a blank
     * address.
     */
    public static boolean checkEmail(Context ctx, ITaskListener l, String email) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        HttpUtils httpUtils = new HttpUtils(2, 9, params);
        BaseHttpTask task = new BaseHttpTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
        return true;
    }

    /**
     * Guards only on uid: an empty uid returns false with nothing sent. optype and access_token go
     * out unchecked, under the keys "optype" and "token", and uid is renamed "opuid". Like
     * yytLogin, it passes 1 as the first HttpUtils argument, where most methods pass 2.
     */
    public static boolean login(Context ctx, ITaskListener l, String optype, String uid, String access_token) {
        boolean success = false;
        if (!Utils.isEmpty(uid)) {
            RequestParams params = new RequestParams();
            params.put("optype", optype);
            params.put("opuid", uid);
            params.put("token", access_token);
            HttpUtils httpUtils = new HttpUtils(1, 14, params);
            LogInTask task = new LogInTask(ctx, httpUtils);
            initExecutor();
            task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
            addTask(ctx, task);
            success = true;
        }
        return success;
    }

    /**
     * Sends username and password as given and always returns true. Any empty-field check has to
     * happen before this call.
     */
    public static boolean yytLogin(Context ctx, ITaskListener l, String username, String password) {
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", password);
        HttpUtils httpUtils = new HttpUtils(1, 10, params);
        LogInTask task = new LogInTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
        return true;
    }

    /**
     * The username argument is sent under the "email" key, not "username", while the password
     * keeps its own key.
     */
    public static boolean yytBind(Context ctx, ITaskListener l, String username, String password) {
        RequestParams params = new RequestParams();
        params.put("email", username);
        params.put("password", password);
        HttpUtils httpUtils = new HttpUtils(2, 11, params);
        LogInTask task = new LogInTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
        return true;
    }

    /**
     * The username argument goes out as "nickname", next to the email and password.
     */
    public static boolean yytRegister(Context ctx, ITaskListener l, String email, String username, String password) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("nickname", username);
        params.put("password", password);
        HttpUtils httpUtils = new HttpUtils(2, 13, params);
        LogInTask task = new LogInTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
        return true;
    }

    /**
     * Sends only the access_token and hands the reply to the generic BaseHttpTask.
     */
    public static boolean checkAccessToken(Context ctx, ITaskListener l, String access_token) {
        RequestParams params = new RequestParams();
        params.put("access_token", access_token);
        HttpUtils httpUtils = new HttpUtils(2, 169, params);
        BaseHttpTask task = new BaseHttpTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
        return true;
    }

    /**
     * Sends no parameters. It reuses LogInTask, the same class that handles the replies of login,
     * yytLogin, yytBind and yytRegister.
     */
    public static boolean yytLogout(Context ctx, ITaskListener l) {
        HttpUtils httpUtils = new HttpUtils(2, 12, null);
        LogInTask task = new LogInTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
        return true;
    }

    //上传图片
    public static boolean uploadPicture(Context ctx, ITaskListener l, String path, Rect rect) {
        // An empty path returns false with nothing started. Otherwise UploadFileTask takes the
        // path and crop Rect directly, with no HttpUtils built here.
        boolean success = false;
        if (!Utils.isEmpty(path)) {
            UploadFileTask task = new UploadFileTask(ctx, path, rect);
            initExecutor();
            task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
            addTask(ctx, task);
            success = true;
        }
        return success;
    }

    //上传文件
    public static boolean uploadFile(Context ctx, ITaskListener l, String path, boolean isAudio) {
        // Same guard as uploadPicture, but the task receives the isAudio flag instead of a Rect,
        // through a different UploadFileTask constructor.
        boolean success = false;
        if (!Utils.isEmpty(path)) {
            UploadFileTask task = new UploadFileTask(ctx, path, isAudio);
            initExecutor();
            task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
            addTask(ctx, task);
            success = true;
        }
        return success;
    }

    public static boolean updateUserInfo(Context ctx, ITaskListener l, AccountUpdateInfo updateInfo) {
        boolean success = false;
        // A null updateInfo returns false and sends nothing.
        if (null != updateInfo) {
            RequestParams params = new RequestParams();
            // Each text field is sent only when non-empty, so a partial update carries only the
            // filled fields. For example, an info with only nick set produces the single param
            // nickName.
            if (!Utils.isEmpty(updateInfo.nick)) {
                params.put("nickName", updateInfo.nick);
            }
            if (!Utils.isEmpty(updateInfo.gender)) {
                params.put("gender", updateInfo.gender);
            }

            if (!Utils.isEmpty(updateInfo.birthday)) {
                params.put("birthday", updateInfo.birthday);
            }

            if (!Utils.isEmpty(updateInfo.avatar)) {
                params.put("avatarPicId", updateInfo.avatar);
            }
            if (!Utils.isEmpty(updateInfo.location)) {
                params.put("location", updateInfo.location);
            }
            if (!Utils.isEmpty(updateInfo.backImage)) {
                params.put("bgImageId", updateInfo.backImage);
            }
            if (!Utils.isEmpty(updateInfo.astro)) {
                params.put("star", updateInfo.astro);
            }
            // intro is checked only against null, so an empty description string is still sent,
            // unlike the other text fields, which are skipped when empty.
            if (null != updateInfo.intro) {
                params.put("description", updateInfo.intro);
            }
            // fanclubId is omitted only at -1. Every other value, 0 included, is sent as a decimal
            // string; for example, 12 becomes "12".
            if (-1 != updateInfo.fanclubId) {
                params.put("fanclubId", "" + updateInfo.fanclubId);
            }

            HttpUtils httpUtils = new HttpUtils(2, 33, params);
            EditAcountTask task = new EditAcountTask(ctx, httpUtils);
            initExecutor();
            task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
            addTask(ctx, task);
            success = true;
        }
        return success;
    }


    public static boolean loadUserInfo(Context ctx, ITaskListener l, long userId, boolean doUpdate) {
        boolean success = false;
        // The id must be positive: 0 and negative ids return false. followUser and the other
        // id-guarded methods only reject an id of exactly 0.
        if (DEFAULT_ID < userId) {
            RequestParams params = new RequestParams();
            params.put("uid", String.valueOf(userId));
            // Request type 31 is the default, and doUpdate switches to 32. The uid parameter is
            // the same either way.
            int type = 31;
            if (doUpdate) {
                type = 32;
            }
            HttpUtils httpUtils = new HttpUtils(2, type, params);
            // mRelatedId carries userId on the HttpUtils object, alongside the uid already in the
            // params.
            httpUtils.mRelatedId = userId;
            GetUserInfoTask task = new GetUserInfoTask(ctx, httpUtils);
            initExecutor();
            task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
            addTask(ctx, task);
            success = true;
        }
        return success;
    }

    public static boolean followUser(Context ctx, ITaskListener l, long userId, boolean isFollow) {
        boolean success = false;
        // Rejects only an id of 0, so negative ids pass and are sent.
        if (DEFAULT_ID != userId) {
            RequestParams params = new RequestParams();
            params.put("uid", String.valueOf(userId));
            int urlType;
            // isFollow picks request type 59; false picks 60. Both send the same uid param.
            if (isFollow) {
                urlType = 59;
            } else {
                urlType = 60;
            }
            HttpUtils httpUtils = new HttpUtils(2, urlType, params);
            httpUtils.mRelatedId = userId;
            BaseHttpTask task = new BaseHttpTask(ctx, httpUtils);
            initExecutor();
            task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
            addTask(ctx, task);
            success = true;
        }
        return success;
    }

    public static boolean loadUserMsgs(Context ctx, ITaskListener l, int type, long userId, long maxId, long sinceId) {
        boolean success = false;
        if (DEFAULT_ID != userId) {
            RequestParams params = new RequestParams();
            params.put("uid", String.valueOf(userId));
            // sinceId wins over maxId: with sinceId = 500 and maxId = 300 only sinceId=500 is
            // sent. With sinceId = -1 and maxId = 300, maxId=300 is sent. With both -1, neither
            // cursor is sent.
            if (INVALID_ID != sinceId) {
                params.put("sinceId", String.valueOf(sinceId));
            } else if (INVALID_ID != maxId) {
                params.put("maxId", String.valueOf(maxId));
            }
            params.put("size", "20");
            // The request type is supplied by the caller, so the uid, cursor and size shape here
            // is shared by whatever message lists pass their own type.
            HttpUtils httpUtils = new HttpUtils(2, type, params);
            httpUtils.mRelatedId = userId;
            GetPersonMsgTask task = new GetPersonMsgTask(ctx, httpUtils);
            initExecutor();
            task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
            addTask(ctx, task);
            success = true;
        }
        return success;
    }

    /**
     * Does nothing when info is null. The variadic listener array goes to executeOnExecutor
     * unchanged, and the MsgOperation itself is passed to the task as well as to the request.
     */
    public static void operationMsg(Context ctx, MsgOperation info, ITaskListener... l) {
        if (null != info) {
            RequestParams params = new RequestParams();
            int type;
            // A delete sends the op id as "id" with type 38. Otherwise it sends the op id as
            // "sid", with type 34 when isLike is set and 35 when it is not.
            if (info.isDelete) {
                type = 38;
                params.put("id", String.valueOf(info.getOpId()));
            } else {
                params.put("sid", String.valueOf(info.getOpId()));
                if (info.isLike) {
                    type = 34;
                } else {
                    type = 35;
                }
            }
            HttpUtils httpUtils = new HttpUtils(2, type, params);
            MsgOperateTask task = new MsgOperateTask(ctx, httpUtils, info);
            initExecutor();
            task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
            addTask(ctx, task);
        }
    }

    /**
     * Sends the id as "sid", with type 40 for isDelete and 39 otherwise. Like getCommonResource it
     * calls execute, so it skips the seven-thread pool.
     */
    public static void topOperateMsg(Context ctx, ITaskListener l, long id, boolean isDelete) {
        RequestParams params = new RequestParams();
        params.put("sid", String.valueOf(id));
        int type;
        if (isDelete) {
            type = 40;
        } else {
            type = 39;
        }
        HttpUtils httpUtils = new HttpUtils(2, type, params);
        httpUtils.mRelatedId = id;
        TopMsgTask task = new TopMsgTask(ctx, httpUtils);
        task.execute(l);
        addTask(ctx, task);

    }

    public static boolean uploadNewMsg(Context ctx, ITaskListener l, UploadMsgInfo info) {
        boolean success = false;
        // A null info returns false and sends nothing.
        if (null != info) {
            RequestParams params = new RequestParams();
            // text is put without an emptiness check. Every other field below is optional.
            params.put("text", info.content);
            if (!Utils.isEmpty(info.picId)) {
                params.put("pid", info.picId);
            }
            if (!Utils.isEmpty(info.rtId)) {
                params.put("sid", info.rtId);
            }
            if (!Utils.isEmpty(info.audioId)) {
                params.put("audioId", info.audioId);
            }
            // Coordinates are tied to the place text: lat and lng are sent only when mPosInfo is
            // non-empty, so a post with coordinates but no place text sends no location at all.
            if (!Utils.isEmpty(info.mPosInfo)) {
                params.put("lat", String.valueOf(info.latitude));
                params.put("lng", String.valueOf(info.longitude));
                params.put("location", info.mPosInfo);
            }
            if (!Utils.isEmpty(info.alertId)) {
                params.put("mentions", info.alertId);
            }
            HttpUtils httpUtils = new HttpUtils(2, 36, params);
            BaseHttpTask task = new BaseHttpTask(ctx, httpUtils);
            initExecutor();
            task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
            addTask(ctx, task);
            success = true;
        }
        return success;
    }

    /**
     * No guard and always returns true. Picture, audio and text are each optional, and uid is
     * always sent, converted through uid+"" (42 becomes "42").
     */
    public static boolean sendChat(Context ctx, ITaskListener l, long uid, String audioId, String picId, String content) {
        RequestParams params = new RequestParams();

        if (!Utils.isEmpty(picId)) {
            params.put("pid", picId);
        }
        if (!Utils.isEmpty(audioId)) {
            params.put("audioId", audioId);
        }

        if (!Utils.isEmpty(content)) {
            params.put("text", content);
        }
        params.put("uid", uid+"");

        HttpUtils httpUtils = new HttpUtils(2, 69, params);
        PostChatTask task = new PostChatTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
        return true;
    }

    /**
     * Pages by offset, with a fixed size of 20. The caller supplies the request type, and the
     * method returns true for any input.
     */
    public static boolean loadChats(Context ctx, ITaskListener l, long uid, int offset,int type) {

        RequestParams params = new RequestParams();
        params.put("offset", String.valueOf(offset));
        params.put("size", "20");
        params.put("uid", uid + "");
        HttpUtils httpUtils = new HttpUtils(2, type, params);
        GetChatTask task = new GetChatTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
        return true;
    }

    /**
     * Sends the whole conversation's uid under type 71 and copies it into mRelatedId, and always
     * returns true.
     */
    public static boolean deleteChats(Context ctx, ITaskListener l, long uid) {

        RequestParams params = new RequestParams();
          params.put("uid", uid + "");
          HttpUtils httpUtils = new HttpUtils(2, 71, params);
          httpUtils.mRelatedId = uid;
          DeleteChatTask task = new DeleteChatTask(ctx, httpUtils);
          initExecutor();
          task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        return true;
    }

    /**
     * Deletes one message, sending its id under the key "mid" with type 70, and records the id in
     * mRelatedId.
     */
    public static boolean deleteChat(Context ctx, ITaskListener l, long id) {


        RequestParams params = new RequestParams();
                params.put("mid", id + "");

        HttpUtils httpUtils = new HttpUtils(2, 70, params);
        httpUtils.mRelatedId = id;
        DeleteChatTask task = new DeleteChatTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);


        return true;
    }


    public static boolean deleteDiscuss(Context ctx, ITaskListener l, long id, int type) {
        RequestParams params = new RequestParams();
        // The id's parameter name depends on the request type. Type 50 sends "id", and every other
        // type sends "commentId". For example, type 50 with id 7 sends id=7, while any other type
        // with id 7 sends commentId=7.
        if (type == 50)
            params.put("id", id + "");
        else
            params.put("commentId", id + "");

        HttpUtils httpUtils = new HttpUtils(2, type, params);
        httpUtils.mRelatedId = id;
        DeleteDiscussTask task = new DeleteDiscussTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        return true;
    }

    public static boolean sendDiscuss(Context ctx, ITaskListener l, int type, String key, long itemId, String audioId, String content,String alertId,long commentId) {
        boolean success = false;
        // An itemId of 0 returns false with nothing sent.
        if (DEFAULT_ID != itemId) {
            RequestParams params = new RequestParams();

            if (!Utils.isEmpty(audioId)) {
                params.put("audioId", audioId);
            }

            if (!Utils.isEmpty(content)) {
                params.put("text", content);
            }
            // A commentId is added only when it is positive, so 0 and -1 both leave it out.
            if(commentId>0){
                params.put("commentId",commentId+"");
            }
            if(!Utils.isEmpty(alertId)){
                params.put("mentions",alertId);
            }

            // The caller picks the parameter name for the item id. For example, key "sid" with
            // itemId 99 adds sid=99 beside the optional text, audio, reply and mention fields.
            params.put(key, String.valueOf(itemId));
            HttpUtils httpUtils = new HttpUtils(2, type, params);
            PostCommentTask task = new PostCommentTask(ctx, httpUtils);
            initExecutor();
            task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
            addTask(ctx, task);
            success = true;
        }
        return success;
    }

    /**
     * 获取评论列表
     *
     * @param urlType     接口类型
     * @param key         id 的参数名
     * @param id          id
     * @param pageCount   分页值，为 -1 时不传
     * @param isMsg       为 true 时按 maxId 分页，否则按 offset 分页
     * @return 成功提交任务
     */
    public static boolean loadComment(Context ctx, ITaskListener l, int urlType, String key, long id, long pageCount, boolean isMsg) {
        boolean success = false;
        // An id of 0 returns false.
        if (DEFAULT_ID != id) {
            RequestParams params = new RequestParams();
            params.put(key, String.valueOf(id));
            // A pageCount of -1 sends no cursor. Otherwise isMsg chooses the key: pageCount 300
            // with isMsg true sends maxId=300, and with isMsg false sends offset=300.
            if (INVALID_ID != pageCount) {
                if (isMsg) {
                    params.put("maxId", String.valueOf(pageCount));
                } else {
                    params.put("offset", String.valueOf(pageCount));
                }
            }
            params.put("size", "20");
            HttpUtils httpUtils = new HttpUtils(2, urlType, params);
            GetCommentTask task = new GetCommentTask(ctx, httpUtils);
            initExecutor();
            task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
            addTask(ctx, task);
            success = true;
        }
        return success;
    }

    public static boolean loadMsgDetail(Context ctx, ITaskListener l, long msgId) {
        boolean success = false;
        // A msgId of 0 returns false. Any other id is sent as "sid" with type 46.
        if (DEFAULT_ID != msgId) {
            RequestParams params = new RequestParams();
            params.put("sid", String.valueOf(msgId));
            HttpUtils httpUtils = new HttpUtils(2, 46, params);
            ReadMessageTask task = new ReadMessageTask(ctx, httpUtils);
            initExecutor();
            task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
            addTask(ctx, task);
            success = true;
        }
        return success;
    }
    /**
     * Sends no parameters. It shares GetDailyInfoTask with loadDailyList, so that task class
     * handles both the single request and the paged list.
     */
    public static void loadDaily(Context ctx, ITaskListener l) {
        HttpUtils httpUtils = new HttpUtils(2, 51, null);
            GetDailyInfoTask task = new GetDailyInfoTask(ctx, httpUtils);
            initExecutor();
            task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
            addTask(ctx, task);

    }

    public static void loadDailyList(Context ctx, ITaskListener l, int pageCount) {
        RequestParams params = new RequestParams();
        params.put("size", "20");
        // pageCount is sent as an offset, not a page number. For example, 40 asks for items from
        // offset 40, 20 at a time.
        params.put("offset", String.valueOf(pageCount));
        HttpUtils httpUtils = new HttpUtils(2, 52, params);
        GetDailyInfoTask task = new GetDailyInfoTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }

    /**
     * Both values are optional. The kps argument goes out under the key "kbs".
     */
    public static void loadRadiolist(Context ctx, ITaskListener l, String control, String kps) {
        RequestParams params = new RequestParams();
        if (!Utils.isEmpty(control)) {
            params.put("control", control);
        }
        if (!Utils.isEmpty(kps)) {
            params.put("kbs", kps);
        }
        HttpUtils httpUtils = new HttpUtils(2, 41, params);
        GetRadioListTask task = new GetRadioListTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }

    public static void getWallList(Context ctx, ITaskListener l, int type, long maxId, long sinceId, int wallType) {
        RequestParams params = new RequestParams();
        // Same cursor rule as loadUserMsgs: a sinceId other than -1 hides maxId.
        if (INVALID_ID != sinceId) {
            params.put("sinceId", String.valueOf(sinceId));
        } else if (INVALID_ID != maxId) {
            params.put("maxId", String.valueOf(maxId));
        }

        // Only request types 21 and 23 ask for 50 items. Every other type uses PAGE_COUNT, which
        // is 20.
        if ((type == 21) || (type == 23)) {
            params.put("size", UPDATE_PAGE_COUNT + "");
        } else {
            params.put("size", PAGE_COUNT + "");
        }
        HttpUtils httpUtils = new HttpUtils(2, type, params);
        // wallType reaches only the task, not the request parameters.
        GetWallListTask task = new GetWallListTask(ctx, httpUtils, wallType);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }


    public static void loadStarTraces(Context ctx, ITaskListener l, String startDate, String endDate) {
        // Both dates must be non-empty. Otherwise the method returns without starting a task, so
        // the listener is never called.
        if (!Utils.isEmpty(startDate) && !Utils.isEmpty(endDate)) {
            RequestParams params = new RequestParams();
            params.put("startDate", startDate);
            params.put("endDate", endDate);
            params.put("size", TRACE_COUNT + "");
            HttpUtils httpUtils = new HttpUtils(2, 88, params);
            GetStarTracesTask task = new GetStarTracesTask(ctx, httpUtils);
            initExecutor();
            task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
            addTask(ctx, task);
        }
    }

    public static void loadAlarmSonglist(Context ctx, ITaskListener l, String offset, String pageCount) {
        RequestParams params = new RequestParams();
        // offset and pageCount arrive as strings and are sent unchanged. Either one can be left
        // empty to omit it.
        if (!Utils.isEmpty(offset)) {
            params.put("offset", offset);
        }
        if (!Utils.isEmpty(pageCount)) {
            params.put("size", pageCount);
        }
        HttpUtils httpUtils = new HttpUtils(2, 68, params);
        GetAlarmClockTask task = new GetAlarmClockTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }
    /**
     * Fetches the sale list with no parameters.
     */
    public static void loadSalelist(Context ctx, ITaskListener l) {
        HttpUtils httpUtils = new HttpUtils(2, 75, null);
        GetPaySaleListTask task = new GetPaySaleListTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }
    public static void createOrder(Context ctx, ITaskListener l,long id) {
        RequestParams params = new RequestParams();
        // The id is sent as "productId".
        if (!Utils.isEmpty(String.valueOf(id))) {
            params.put("productId", String.valueOf(id));

        }
        HttpUtils httpUtils = new HttpUtils(2, 76, params);
        GetPayOrderCreateTask task = new GetPayOrderCreateTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }

    public static void tradeAlipay(Context ctx, ITaskListener l,PayOrderItem mInfo) {
        RequestParams params = new RequestParams();

        // mInfo is dereferenced immediately, so it must be non-null. The product name becomes
        // "subject", the description "body", the price "total_fee" and the order id "orderId".
        if (!Utils.isEmpty(mInfo.getProductName())) {
            params.put("subject", mInfo.getProductName());
        }
        if (!Utils.isEmpty(mInfo.getDescription())) {
            params.put("body", mInfo.getDescription());
        }
        if (!Utils.isEmpty(String.valueOf(mInfo.getPrice()))) {
            params.put("total_fee",String.valueOf(mInfo.getPrice()));
        }
        if (!Utils.isEmpty(String.valueOf(mInfo.getOrderId()))) {
            params.put("orderId",String.valueOf(mInfo.getOrderId()));
        }

        HttpUtils httpUtils = new HttpUtils(2, 77, params);

        GetPayAlipayInfoTask task = new GetPayAlipayInfoTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }

    public static void orderViewStatus(Context ctx, ITaskListener l,String mInfo) {
        RequestParams params = new RequestParams();

        // An empty order id is simply left out, and the request is still sent.
        if (!Utils.isEmpty(mInfo)) {
            params.put("orderId", mInfo);
        }
        HttpUtils httpUtils = new HttpUtils(2, 78, params);
        GetPayOrderViewTask task = new GetPayOrderViewTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }
    public static void getAuthcode(Context ctx, ITaskListener l,String phoneNumber,String type,String productId) {
        RequestParams params = new RequestParams();

        // Phone, type and productId are each optional. The request goes out even when all three
        // are empty.
        if (!Utils.isEmpty(phoneNumber)) {
            params.put("phone", phoneNumber);
        }

        if (!Utils.isEmpty(type)) {
            params.put("type",type);
        }

        if (!Utils.isEmpty(productId)) {
            params.put("productId",productId);
        }

        HttpUtils httpUtils = new HttpUtils(2, 79, params);
        GetAuthCodeTask task = new GetAuthCodeTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }
    /**
     * Maps the form fields onto the server's names: name, tel, validCode, address, zip and idCard.
     * Each one is sent only when non-empty, and the request is sent even if every field is empty.
     */
    public static void setMemberInfo(Context ctx, ITaskListener l,
                                     String userName, String phoneNumber,String identificationCode,
                                     String mailingAddress, String postcode, String IDnuber) {
        RequestParams params = new RequestParams();

        if (!Utils.isEmpty(userName)) {
            params.put("name", userName);
        }

        if (!Utils.isEmpty(phoneNumber)) {
            params.put("tel", phoneNumber);
        }

        if (!Utils.isEmpty(identificationCode)) {
            params.put("validCode", identificationCode);
        }
        if (!Utils.isEmpty(mailingAddress)) {
            params.put("address", mailingAddress);
        }
        if (!Utils.isEmpty(postcode)) {
            params.put("zip", postcode);
        }

        if (!Utils.isEmpty(IDnuber)) {
            params.put("idCard", IDnuber);
        }

        HttpUtils httpUtils = new HttpUtils(2, 80, params);
        BaseHttpTask task = new BaseHttpTask(ctx, httpUtils);

        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }
    /**
     * Sends no parameters and lets GetMemberInfoTask handle the reply.
     */
    public static void getMemberInfo(Context ctx, ITaskListener l) {

        HttpUtils httpUtils = new HttpUtils(2, 81, null);
        GetMemberInfoTask task = new GetMemberInfoTask(ctx, httpUtils);

        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }
    /**
     * The task is built with a null Context but registered under ctx, so cancelTask(ctx) can still
     * reach it.
     */
    public static void loadVipInfo(Context ctx, ITaskListener l) {
        HttpUtils httpUtils = new HttpUtils(2, 82, null);
        BaseHttpTask task = new BaseHttpTask(null, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }
    /**
     * Asks for TRACE_COUNT (120) entries in one request. As in loadVipInfo, the task gets a null
     * Context while ctx is used for registration.
     */
    public static void loadVerifyList(Context ctx, ITaskListener l) {
        RequestParams params = new RequestParams();
        params.put("size", TRACE_COUNT + "");
        HttpUtils httpUtils = new HttpUtils(2, 30, params);
        GetStarListTask task = new GetStarListTask(null, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }

    /**
     * Uses the same GetStarListTask as loadVerifyList but sends no parameters.
     */
    public static void loadStarList(Context ctx, ITaskListener l) {
        HttpUtils httpUtils = new HttpUtils(2, 95, null);
        GetStarListTask task = new GetStarListTask(null, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }

    /**
     * The caller chooses the request type. traceId is sent as a parameter and also stored in
     * mRelatedId.
     */
    public static void processTraceTask(Context ctx, ITaskListener l, int type, long traceId) {
        RequestParams params = new RequestParams();
        params.put("traceId", String.valueOf(traceId));
        HttpUtils httpUtils = new HttpUtils(2, type, params);
        httpUtils.mRelatedId = traceId;
        BaseHttpTask task = new BaseHttpTask(null, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }

    /**
     * Pages a user's related list by offset, 20 at a time. The caller supplies the request type,
     * and userId goes into both the params and mRelatedId.
     */
    public static void downUserList(Context ctx, ITaskListener l, int type, long userId, int offset) {
        RequestParams params = new RequestParams();
        params.put("uid", String.valueOf(userId));
        params.put("offset", String.valueOf(offset));
        params.put("size", "20");
        HttpUtils httpUtils = new HttpUtils(2, type, params);
        httpUtils.mRelatedId = userId;
        GetUserListTask task = new GetUserListTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }

    /**
     * Like downUserList but without a uid, so the list is not tied to a particular user.
     */
    public static void downRankList(Context ctx, ITaskListener l, int type, int offset) {
        RequestParams params = new RequestParams();
        params.put("offset", String.valueOf(offset));
        params.put("size", "20");
        HttpUtils httpUtils = new HttpUtils(2, type, params);
        GetUserListTask task = new GetUserListTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }

    /**
     * Asks for a size of 1, so only the top entry of the ranking is requested, with no offset.
     */
    public static void getRankFirst(Context ctx, ITaskListener l, int type) {
        RequestParams params = new RequestParams();
        params.put("size", "1");
        HttpUtils httpUtils = new HttpUtils(2, type, params);
        GetUserListTask task = new GetUserListTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }

    /**
     * Shortcut that fixes packageType at 0.
     */
    public static void loadPackageList(Context ctx, ITaskListener l, int type, int offset) {
        loadPackageList(ctx, l, type, offset, 0);
    }

    /**
     * The int type argument is the request type. packageType is sent to the server under the key
     * "type" and also given to the task.
     */
    public static void loadPackageList(Context ctx, ITaskListener l, int type, int offset, int packageType) {
        RequestParams params = new RequestParams();
        params.put("offset", String.valueOf(offset));
        params.put("size", "20");
        params.put("type", String.valueOf(packageType));
        HttpUtils httpUtils = new HttpUtils(2, type, params);
        GetStarPackagesTask task = new GetStarPackagesTask(ctx, httpUtils, packageType);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }


    /**
     * Asks for one package by "pid" with type 97, using packageType 0 for the task.
     */
    public static void loadPackageItem(Context ctx, ITaskListener l, long packageId) {
        RequestParams params = new RequestParams();
        params.put("pid", String.valueOf(packageId));
        HttpUtils httpUtils = new HttpUtils(2, 97, params);
        GetStarPackagesTask task = new GetStarPackagesTask(ctx, httpUtils, 0);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }

    public static void loadImageList(Context ctx, ITaskListener l, int type, long packageId, int offset, boolean isContain) {
        RequestParams params = new RequestParams();
        params.put("offset", String.valueOf(offset));
        // isContain picks a page size of 21 (IMAGE_COUNT); otherwise the size is 20.
        if (isContain) {
            params.put("size", IMAGE_COUNT + "");
        } else {
            params.put("size", "20");
        }
        params.put("packageId", String.valueOf(packageId));
        HttpUtils httpUtils = new HttpUtils(2, type, params);
        httpUtils.mRelatedId = packageId;
        GetStarImageTask task = new GetStarImageTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }


    /**
     * Note the parameter order: imageId comes first and the listeners come last as varargs.
     * imageId is sent as a param and also kept in mRelatedId.
     */
    public static void loadImageDetail(long imageId, Context ctx, ITaskListener... l) {
        RequestParams params = new RequestParams();
        params.put("imageId", String.valueOf(imageId));
        HttpUtils httpUtils = new HttpUtils(2, 110, params);
        httpUtils.mRelatedId = imageId;
        GetStarImageTask task = new GetStarImageTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }

    /**
     * Pages a news list by offset, 20 at a time, with the request type chosen by the caller.
     */
    public static void loadNewsList(Context ctx, ITaskListener l, int type, int offset) {
        RequestParams params = new RequestParams();
        params.put("offset", String.valueOf(offset));
        params.put("size", "20");
        HttpUtils httpUtils = new HttpUtils(2, type, params);
        GetStarNewsTask task = new GetStarNewsTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }

    /**
     * Asks for one news item by "newsId" with type 116. It shares GetStarNewsTask with
     * loadNewsList.
     */
    public static void loadNewsItem(Context ctx, ITaskListener l, long newsId) {
        RequestParams params = new RequestParams();
        params.put("newsId", String.valueOf(newsId));
        HttpUtils httpUtils = new HttpUtils(2, 116, params);
        GetStarNewsTask task = new GetStarNewsTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }

    /**
     * Pages chat contacts by offset, 20 at a time, with the request type chosen by the caller.
     */
    public static void loadContacts(Context ctx, ITaskListener l, int type, int offset) {
        RequestParams params = new RequestParams();
        params.put("offset", String.valueOf(offset));
        params.put("size", "20");
        HttpUtils httpUtils = new HttpUtils(2, type, params);
        GetChatContactsTask task = new GetChatContactsTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }

    /**
     * Same offset/size paging as loadContacts, but the reply goes to GetBoxInfoTask.
     */
    public static void loadBoxInfo(Context ctx, ITaskListener l, int type, int offset) {
        RequestParams params = new RequestParams();
        params.put("offset", String.valueOf(offset));
        params.put("size", "20");
        HttpUtils httpUtils = new HttpUtils(2, type, params);
        GetBoxInfoTask task = new GetBoxInfoTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }

    /**
     * Deletes one entry by "id" with type 133, and keeps the id in mRelatedId.
     */
    public static void deleteBoxInfo(Context ctx, ITaskListener l, long id) {
        RequestParams params = new RequestParams();
        params.put("id", String.valueOf(id));
        HttpUtils httpUtils = new HttpUtils(2, 133, params);
        httpUtils.mRelatedId = id;
        DeleteBoxInfoTask task = new DeleteBoxInfoTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }

    /**
     * Sends the comment id under "cid" with type 168.
     */
    public static void deleteComment(Context ctx, ITaskListener l, long cId) {
        RequestParams params = new RequestParams();
        params.put("cid", String.valueOf(cId));
        HttpUtils httpUtils = new HttpUtils(2, 168, params);
        GetDeleteComment task = new GetDeleteComment(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }

    /**
     * Posts the message text under "msg" with no emptiness check.
     */
    public static void sendGroupMsg(Context ctx, ITaskListener l, String msg) {
        RequestParams params = new RequestParams();
        params.put("msg", msg);
        HttpUtils httpUtils = new HttpUtils(2, 134, params);
        BaseHttpTask task = new BaseHttpTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }


    /**
     * Registers the token the caller passes, with type 1.
     */
    public static void bindApns(Context ctx, ITaskListener l, String devToken) {
        RequestParams params = new RequestParams();
        params.put("device_token", devToken);
        HttpUtils httpUtils = new HttpUtils(2, 1, params);
        ApnsBindTask task = new ApnsBindTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }

    /**
     * Takes the token from DeviceInfoUtils.getXmppDeviceToken instead of an argument and uses type
     * 2.
     */
    public static void bindApns(Context ctx, ITaskListener l) {
        RequestParams params = new RequestParams();
        params.put("device_token", DeviceInfoUtils.getXmppDeviceToken());
        HttpUtils httpUtils = new HttpUtils(2, 2, params);
        ApnsBindTask task = new ApnsBindTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }

    /**
     * Sends the same device token as the one-argument bindApns, but with type 3 and a
     * GetApnsServerTask to read the reply.
     */
    public static void getApnsServer(Context ctx, ITaskListener l) {
        RequestParams params = new RequestParams();
        params.put("device_token", DeviceInfoUtils.getXmppDeviceToken());
        HttpUtils httpUtils = new HttpUtils(2, 3, params);
        GetApnsServerTask task = new GetApnsServerTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }

    /**
     * Sends no parameters and lets UnreadCountTask read the counts.
     */
    public static void loadUnreadCount(Context ctx, ITaskListener l) {
        HttpUtils httpUtils = new HttpUtils(2, 67, null);
        UnreadCountTask task = new UnreadCountTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }
    /**
     * The offset is fixed at "0", so only the first 20 suggestions are ever requested.
     */
    public static void loadSuggestionsCount(Context ctx, ITaskListener l) {
        RequestParams params = new RequestParams();
        params.put("offset", "0");
        params.put("size", "20");
        HttpUtils httpUtils = new HttpUtils(2, 167, params);
        SuggestionsListTask task = new SuggestionsListTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }

    /**
     * Sends no parameters.
     */
    public static void loadFanclubList(Context ctx, ITaskListener l) {
        HttpUtils httpUtils = new HttpUtils(2, 135, null);
        GetFanclubTask task = new GetFanclubTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }

    /**
     * creditType is fixed to "ShareStatus", and the message id is sent as "dataid".
     */
    public static void shareAddCredit(Context ctx, ITaskListener l, long msgId) {
        RequestParams params = new RequestParams();
        params.put("creditType", "ShareStatus");
        params.put("dataid", String.valueOf(msgId));
        HttpUtils httpUtils = new HttpUtils(2, 141, params);
        ShareAddCreditTask task = new ShareAddCreditTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }


    /**
     * Sends no parameters. The sign-in outcome comes back through SignInTask.
     */
    public static void userSignIn(Context ctx, ITaskListener l) {
        HttpUtils httpUtils = new HttpUtils(2, 143, null);
        SignInTask task = new SignInTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }

    /**
     * Sends no parameters and lets GetTimeTask read the reply.
     */
    public static void getSecurityTime(Context ctx, ITaskListener l) {
        HttpUtils httpUtils = new HttpUtils(2, 142, null);
        GetTimeTask task = new GetTimeTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }
    /**
     * Sends only the status id, as "sid", with type 144.
     */
    public static void reportStatues(Context ctx, ITaskListener l,long sid) {
        RequestParams params = new RequestParams();
        params.put("sid",String.valueOf(sid));
        HttpUtils httpUtils = new HttpUtils(2, 144, params);
        BaseHttpTask task = new BaseHttpTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }


    /**
     * Every live request takes appid from DeviceInfoUtils.getAppId rather than from the caller.
     */
    public static void getLiveList(Context ctx, ITaskListener l) {
        RequestParams params = new RequestParams();
        params.put("appid",String.valueOf(DeviceInfoUtils.getAppId()));
        HttpUtils httpUtils = new HttpUtils(2, 1000, params);
        LiveTask task = new LiveTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }

    /**
     * Asks for the rooms of one live by liveId, plus the appid.
     */
    public static void getLiveRoomList(Context ctx, ITaskListener l,long liveId) {
        RequestParams params = new RequestParams();
        params.put("liveId", String.valueOf(liveId));
        params.put("appid", String.valueOf(DeviceInfoUtils.getAppId()));
        HttpUtils httpUtils = new HttpUtils(2, 1001, params);
        LiveTask task = new LiveTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }

    /**
     * Identifies the target by liveId, roomId and appid together.
     */
    public static void getLivingInfo(Context ctx, ITaskListener l,long liveId,long roomId) {
        RequestParams params = new RequestParams();
        params.put("liveId", String.valueOf(liveId));
        params.put("roomId", String.valueOf(roomId));
        params.put("appid", String.valueOf(DeviceInfoUtils.getAppId()));
        HttpUtils httpUtils = new HttpUtils(2, 1002, params);
        LiveTask task = new LiveTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }

    /*直播间发言*/
    public static void sendLiveChat(Context ctx, ITaskListener l,long liveId,String roomCode,String content) {
        // Swaps the ASCII-range yen sign for its fullwidth form before sending. Empty or null
        // content skips the swap and is passed on as it is.
        if(!Utils.isEmpty(content)) {
            content=content.replace("¥","￥");
        }
        RequestParams params = new RequestParams();
        params.put("liveId", String.valueOf(liveId));
        // roomCode goes out as "subRoomId". Unlike the other live requests, this one sends no
        // appid.
        params.put("subRoomId", roomCode);
        params.put("content", content);
        HttpUtils httpUtils = new HttpUtils(2, 1004, params);
        LiveTask task = new LiveTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }


    public static void getLiveChatList(Context ctx, ITaskListener l,String sent) {
        RequestParams params = new RequestParams();
        params.put("appid", String.valueOf(DeviceInfoUtils.getAppId()));
        // Uses the four-argument HttpUtils constructor, passing the caller's sent string between
        // the type and the params.
        HttpUtils httpUtils = new HttpUtils(2, 1003, sent,params);

        LiveTask task = new LiveTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }

    /*直播间进出日志*/
    public static void sendLiveChatLog(Context ctx, ITaskListener l,long liveId,long userId, boolean isIn) {

        RequestParams params = new RequestParams();
        params.put("appid", String.valueOf(DeviceInfoUtils.getAppId()));
        params.put("userId", String.valueOf(userId));
        params.put("liveId", String.valueOf(liveId));
        int type;
        // isIn picks type 1005 with logType "in"; otherwise type 1006 with logType "out".
        if (isIn) {
            type = 1005;
            params.put("logType", "in");
        } else {
            type = 1006;
            params.put("logType", "out");
        }
        HttpUtils httpUtils = new HttpUtils(2, type, params);
        BaseHttpTask task = new BaseHttpTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);



    }








    /**
     * 下拉单个类型的搜索列表
     *
     * @param type       接口类型
     * @param tag        偏移量
     * @param searchText 搜索内容
     * @param searchType 搜索类型
     */

    public static void downSearchList(Context ctx,
                                      ITaskListener l,
                                      int type,
                                      int tag,
                                      String searchText ,
                                      int searchType) {

        RequestParams params = new RequestParams();
        // tag is sent as the offset.
        params.put("offset", String.valueOf(tag));

        // searchType picks the key for searchText: 10 means nickName, 20 means location and 21
        // means fanclubId. Any other value falls back to nickName, so 10 and an unknown type build
        // the same request.
        if (10 == searchType) {
            params.put("nickName", searchText);
        } else if (20 == searchType) {
            params.put("location", searchText);
        } else if (21 == searchType) {
            params.put("fanclubId", searchText);
        } else {
            params.put("nickName", searchText);
        }
        // Pages of 10, the PAGE_COUNT_SEARCH value, instead of the usual 20.
        params.put("size", PAGE_COUNT_SEARCH);
        HttpUtils httpUtils = new HttpUtils(2, type, params);
        GetSearchTask task = new GetSearchTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);

    }
    /**
     * 下拉单个类型的微博好友列表
     *
     * @param type       接口类型
     * @param tag        偏移量
     * @param searchText 微博token
     */
    public static void downSearchWeiboList(Context ctx,
                                      ITaskListener l,
                                      int type,
                                      int tag,
                                      String searchText,
                                      String sina_uid, boolean isVerified) {

        RequestParams params = new RequestParams();
        params.put("offset", String.valueOf(tag));
        // optype is fixed to "SINA". The searchText argument is the token, and sina_uid is sent as
        // openUid.
        params.put("optype", "SINA");
        params.put("token", searchText);
        params.put("openUid",sina_uid);
        // The boolean is sent as the text "true" or "false".
        params.put("starUser",isVerified+"");
        params.put("size",PAGE_COUNT_SEARCH);


        HttpUtils httpUtils = new HttpUtils(2, type, params);
        // The same request is parsed by GetSearchTask when isVerified is true and by
        // GetSearchWeiboTask otherwise.
        if (isVerified){
            GetSearchTask task = new GetSearchTask(ctx, httpUtils);
            initExecutor();
            task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
            addTask(ctx, task);
        }else{
            GetSearchWeiboTask task = new GetSearchWeiboTask(ctx, httpUtils);
            initExecutor();
            task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
            addTask(ctx, task);
        }


    }
    public static void getUniqueId(Context ctx, ITaskListener l){
        RequestParams params = new RequestParams();
        // Sends the key from DeviceInfoUtilsV1.getUnikey under the short name "s".
        params.put("s", DeviceInfoUtilsV1.getUnikey());
        HttpUtils httpUtils = new HttpUtils(2, 156, params);
        GetUnikeyTask task = new GetUnikeyTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }
    public static void getMobile(Context ctx, ITaskListener l,String uniqueKey){
        RequestParams params = new RequestParams();
        // Looks up a mobile number by the given unique key. It reuses GetUnikeyTask to read the
        // reply.
        params.put("unikey", uniqueKey);
        HttpUtils httpUtils = new HttpUtils(2, 157, params);

        GetUnikeyTask task = new GetUnikeyTask(ctx, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(ctx, task);
    }

    public static void getProductStatus(Context context, ITaskListener iTaskListener) {
        // Sends type 158 with no parameters.
        HttpUtils httpUtils = new HttpUtils(2, 158, null);
        ProductStatusTask task = new ProductStatusTask(context, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, iTaskListener);
        addTask(context, task);
    }
    public static void getMealTicketPrice(Context context, ITaskListener iTaskListener, long productId) {
        // Sends the same parameterless type-158 request and uses the same ProductStatusTask as
        // getProductStatus.
        HttpUtils httpUtils = new HttpUtils(2, 158, null);
        ProductStatusTask task = new ProductStatusTask(context, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, iTaskListener);
        addTask(context, task);
    }

    /**
    * @param type       接口类型
    * @param tag        偏移量
    */
    public static void downContactSearchList(Context context,
                                             ITaskListener l,
                                             int type,
                                             int tag) {
        RequestParams params = new RequestParams();
        // Pages by offset, 20 at a time, with no search text or uid added.
        params.put("offset", String.valueOf(tag));
        params.put("size", "20");
        HttpUtils httpUtils = new HttpUtils(2, type, params);
        GetSearchTask task = new GetSearchTask(context, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(context, task);
    }
    /** 获取我的关注列表
     * @param type       接口类型
     * @param tag        偏移量
    */
    public static void downAttentionSearchList(Context context,
                                             ITaskListener l,
                                             int type,
                                             int tag) {
        RequestParams params = new RequestParams();
        params.put("offset", String.valueOf(tag));
        params.put("size", "20");
        // Reads the logged-in uid from UserDataController when the call is made, so a token must
        // be present by then.
        params.put("uid", UserDataController.getInstance().getYytToken().yytUid+"");
        HttpUtils httpUtils = new HttpUtils(2, type, params);
        GetSearchTask task = new GetSearchTask(context, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(context, task);
    }


    public static void getShakeResult(Context context,
                                      ITaskListener l,
                                      int type) {
        // The caller's type is the whole request, with no parameters.
        HttpUtils httpUtils = new HttpUtils(2, type, null);
        ShakeFuncTask task = new ShakeFuncTask(context, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(context, task);
    }

    public static void getShakeUserList(Context context,
                                        ITaskListener l,
                                        int tag) {
        RequestParams params = new RequestParams();
        params.put("offset", String.valueOf(tag));
        params.put("size", "20");

        // The first page, with tag 0 or below, uses type 154; any later offset switches to 155.
        // For example, tag 20 sends type 155 with offset=20.
        int type = 154;
        if(tag>0){
            type = 155;
        }
        HttpUtils httpUtils = new HttpUtils(2, type, params);
        ShakeFuncTask task = new ShakeFuncTask(context, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(context, task);
    }

    public static void getShakePicList(Context context,
                                       ITaskListener l,
                                       int tag) {
        RequestParams params = new RequestParams();
        params.put("offset", String.valueOf(tag));
        params.put("size", "20");

        // Same first-page rule as getShakeUserList, with 152 for tag 0 or below and 153 for later
        // offsets.
        int type = 152;
        if(tag>0){
            type = 153;
        }
        HttpUtils httpUtils = new HttpUtils(2, type, params);
        ShakeFuncTask task = new ShakeFuncTask(context, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(context, task);
    }


    /**
     * 专门获取话题详情页面数据的
     * @param type
     * @param tag  maxId
     * @param sinid sinceId
     * @param toptopic 话题key
     */
    public static void getTopicStatusList(Context context, ITaskListener l, int type, long tag, long sinid, String toptopic) {
        // An empty topic returns without sending. The cursor rule matches getWallList, with
        // sinceId winning over maxId.
        if (!Utils.isEmpty(toptopic)) {
            RequestParams params = new RequestParams();
            if (INVALID_ID != sinid) {
                params.put("sinceId", String.valueOf(sinid));
            } else if (INVALID_ID != tag) {
                params.put("maxId", String.valueOf(tag));
            }
            params.put("size", "20");
            params.put("topic", toptopic);
            HttpUtils httpUtils = new HttpUtils(2, type, params);
            // The task's wallType is fixed at 6 for topic lists.
            GetWallListTask task = new GetWallListTask(context, httpUtils, 6);
            initExecutor();
            task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
            addTask(context, task);
        }
    }
    public static void getTopicInfo(Context context, ITaskListener l, String mInfo) {
        // Sends nothing when the topic is empty. Otherwise it asks for that topic's details with
        // type 165.
        if (!Utils.isEmpty(mInfo)) {
            RequestParams params = new RequestParams();
            params.put("topic", mInfo);
            HttpUtils httpUtils = new HttpUtils(2, 165, params);
            GetTopicListTask task = new GetTopicListTask(context, httpUtils);
            initExecutor();
            task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
            addTask(context, task);
        }
    }


    public static void getTopicHotList(Context context, ITaskListener l, int type,int offset) {

        // Pages hot topics by offset, 20 at a time, with the request type chosen by the caller.
        RequestParams params = new RequestParams();
        params.put("offset", String.valueOf(offset));
        params.put("size", "20");
        HttpUtils httpUtils = new HttpUtils(2, type, params);
        GetTopicListTask task = new GetTopicListTask(context, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(context, task);

    }

    /**
     * 绑定手机
     * phone：手机号 type：短信验证类型 access_token：用户标识
     *
     * @param phone
     */
    public static void mobileBind(Context context, ITaskListener l, String phone, String type, String access_token) {

        // No field is checked. productId is fixed to "3" for this call, for mobileBindOk and for
        // mobileChangeBindOk.
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("type", type);
        params.put("access_token", access_token);
        params.put("productId", "3");
        HttpUtils httpUtils = new HttpUtils(2, 177, params);
        MobileBindTask task = new MobileBindTask(context, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(context, task);
    }

    /**
     * 解绑手机
     *
     * @param phone       手机号
     * @param code        作为 pwd 参数上传
     * @param access_token
     */
    public static void mobileUnBind(Context context, ITaskListener l,String phone,String code,String access_token) {

        // The verification code is sent under "pwd", and no productId is added.
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("pwd", code);
        params.put("access_token", access_token);
        HttpUtils httpUtils = new HttpUtils(2, 179, params);
        MobileUNBindTask task = new MobileUNBindTask(context, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(context, task);
    }



    /**
     * 绑定手机 手机验证码确认接口
     *
     * @param phone   手机号
     * @param code    验证码
     * @param access_token       用户标识
     */
    public static void mobileBindOk(Context context, ITaskListener l,String phone,String code,String access_token) {

        // Confirms the code with type 178, using the same fields and fixed productId as
        // mobileBind.
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("code", code);
        params.put("access_token", access_token);
        params.put("productId", "3");
        HttpUtils httpUtils = new HttpUtils(2, 178, params);
        MobileBindOKTask task = new MobileBindOKTask(context, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(context, task);
    }


    public static void mobileChangeBindOk(Context context, ITaskListener l,String phone,String code,String access_token) {

        // Identical to mobileBindOk except for request type 176. Both share MobileBindOKTask.
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("code", code);
        params.put("access_token", access_token);
        params.put("productId", "3");
        HttpUtils httpUtils = new HttpUtils(2, 176, params);
        MobileBindOKTask task = new MobileBindOKTask(context, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(context, task);
    }
    public static void sendMVStatistics(ITaskListener l, String uuid, String reqtype, String id, String name, String vu, String muid, String rate, String rs) {


        // reqtype must be non-null, because equals is called on it. appid comes from
        // DeviceInfoUtils, not from the caller.
        RequestParams params = new RequestParams();
        params.put("uuid", uuid);
        params.put("appid", DeviceInfoUtils.getAppId());
        params.put("reqid", reqtype);
        params.put("vid", id);
        params.put("vna", name);
        params.put("vurl", vu);
        params.put("btr", rate);
        // MV_START and MV_END add nothing extra. MV_CHANGE adds sta "05" and the rs buffer count
        // as "buffcout". MV_FINISH adds endplay "1".
        if (reqtype.equals(MV_START)||reqtype.equals(MV_END)) {
            // nothing extra
        } else if (reqtype.equals(MV_CHANGE)) {
            params.put("sta", "05");
            params.put("buffcout",rs );
        } else if (reqtype.equals(MV_FINISH)) {
            params.put("endplay","1");
        } else {
            // An unrecognised reqtype leaves before any HttpUtils or task is created, so nothing
            // is sent.
            return;
        }
        // These two fields are reached only by the four accepted reqtype values, because unknown
        // ones already returned.
        params.put("ctype", muid);
        params.put("cagent", "安卓");


        HttpUtils httpUtils = new HttpUtils(2, 166, params);
        BaseHttpTask task = new BaseHttpTask(null, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        // There is no Context here, and addTask skips null, so this task never enters the map and
        // cancelTask cannot stop it.
        addTask(null, task);
    }

    public static void getMealTicketsPrice(Context context,ITaskListener l,String platform){

       RequestParams params = new RequestParams();
        // Leaves platform out only when it is exactly the empty string. Unlike most methods, the
        // check here does not use Utils.isEmpty.
        if(!"".equals(platform))
            params.put("platform", platform);
        HttpUtils httpUtils = new HttpUtils(2, 175, params);


       GetMealTicketsPriceTask task = new GetMealTicketsPriceTask(context, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(context, task);
    }





    /**
     * 获得订单号
     * @param amount 购买数量
     * @param userId 用户id
     * @param source 应用名
     * @param platform 平台
     */
    public static void getSignInfo(Context context, ITaskListener l, int amount, long userId, String source,String platform) {
        // goodsId is fixed at "2". The amount, userId, source and platform are sent as count,
        // userId, appName and platform, and the reply is read by GetTradeNoTask.
        RequestParams params = new RequestParams();
        params.put("goodsId", 2 + "");
        params.put("count", amount + "");
        params.put("userId", userId + "");
        params.put("appName", source);
        params.put("platform", platform);
        HttpUtils httpUtils = new HttpUtils(2, 172, params);

       GetTradeNoTask task = new GetTradeNoTask(context, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(context, task);
    }

    /**
     * 获取签名信息
     *
     * @param ticketAmount 购买数量
     * @param userId       用户id
     * @param source       应用名
     */
    public static void getSignInfo(Context context, ITaskListener l, int ticketAmount, long userId, String source) {
        // Builds the same type-172 request as the five-argument overload, minus platform, but
        // reads the reply with GetSignInfoTask instead.
        RequestParams params = new RequestParams();
        params.put("goodsId", 2 + "");
        params.put("count", ticketAmount + "");
        params.put("userId", userId + "");
        params.put("appName", source);
        HttpUtils httpUtils = new HttpUtils(2, 172, params);
        GetSignInfoTask task = new GetSignInfoTask(context, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(context, task);
    }

    public static void downPaymentList(Context context, ITaskListener l,int type,int offset,int monthCodee) {
        RequestParams params = new RequestParams();
        params.put("offset", String.valueOf(offset));
        params.put("size", "20");
        // A monthCode of 0 is left out, so only a non-zero month filters the list.
        if(monthCodee!=0)
            params.put("monthCode", String.valueOf(monthCodee));

        HttpUtils httpUtils = new HttpUtils(2, type, params);
        GetPaymentRecordsTask task = new GetPaymentRecordsTask(context, httpUtils);
        initExecutor();
        task.executeOnExecutor(LIMITED_TASK_EXECUTOR, l);
        addTask(context, task);
    }
}
