/*
 * Drives one trace detail page: it loads the trace, toggles the like and join state, and keeps the
 * comment count in step, with this helper receiving every TaskHelper result. Each action picks its
 * task type from the current flag: 91/92 for like, 93/94 for join, and 87 for show. onTaskFinish
 * applies a successful result to the cached TraceModel, pushes the model to StarDataController
 * under the month key, then forwards the result to the activity listener. Like and join each carry
 * an in-progress flag, so a second tap is ignored until the first result has arrived.
 */
package com.quaviro.starapp.acthelper;

import android.content.Context;

import com.quaviro.starapp.controller.StarDataController;
import com.quaviro.starapp.database.TraceModel;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.starapp.task.ResultParser;

import java.util.Calendar;

import org.json.JSONObject;

public class TraceDetailHelper extends CommonDiscussHelper
{
    private TraceModel mContent;
    /**
     * Month key in the form "YYYY-MM-01" used for every StarDataController update. It comes from
     * setData or is computed from the perform date when the trace loads.
     */
    private String     mMouth;
    /**
     * Set when a like or unlike request is sent and cleared in onTaskFinish, so only one request
     * is in flight at a time.
     */
    private boolean    mInProcessLike;
    private boolean    mInProcessJoin;

    public TraceDetailHelper(ITaskListener listener, long id)
    {
        super(listener, id, 2);
    }

    public void setData(TraceModel content, String mouth)
    {
        mContent = content;
        mMouth = mouth;
    }

    public TraceModel getData()
    {
        return mContent;
    }

    public synchronized void processLike(Context context)
    {
        // Sends 92 when the trace is already liked and 91 otherwise. With no content loaded, or a
        // request still pending, the call does nothing.
        if (mContent != null && !mInProcessLike)
        {
            mInProcessLike = true;
            int posttype = 91;
            boolean islike = mContent.getIsLike();
            if (islike)
            {
                posttype = 92;
            }
            TaskHelper.processTraceTask(context, this, posttype, mId);
        }
    }

    public synchronized void processJoin(Context context)
    {
        if (mContent != null && !mInProcessJoin)
        {
            mInProcessJoin = true;
            int posttype = 93;
            boolean islike = mContent.getIsJoin();
            if (islike)
            {
                posttype = 94;
            }
            TaskHelper.processTraceTask(context, this, posttype, mId);
        }
    }

    public synchronized void processShow(Context context)
    {
        TaskHelper.processTraceTask(context, this, 87, mId);
    }

    /**
     * Besides the base behaviour, writes the new comment count into the cached trace and
     * republishes it, so the controller's copy for that month carries the count.
     */
    @Override
    protected void updateCmNum(int num)
    {
        super.updateCmNum(num);
        if (mContent != null)
        {
            mContent.setCommentCount(num);
            StarDataController.getInstance().updateTraces(mMouth, mContent);
        }
    }

    @Override
    public void onTaskFinish(int resultCode, int type, Object data)
    {
        // The base class handles its own result types first; the branches below react only to the
        // trace types.
        super.onTaskFinish(resultCode, type, data);
        if (type == 87)
        {
            if (resultCode == 0 && data != null && data instanceof JSONObject)
            {
                JSONObject obj = (JSONObject) data;
                mContent = ResultParser.parseTraceModel(obj);
                if (mContent == null)
                {
                    // A parse failure is reported as code 1 with null data, and the month key is
                    // left unchanged.
                    mActListener.onTaskFinish(1, type, null);
                    return;
                }

                // 根据演出日期计算所属月份
                long date = Long.parseLong(mContent.getPerformDate());
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(date);
                // The perform date is parsed as epoch milliseconds in the default time zone. For
                // example, month index 2 gives mouth 3 and the key "Y-03-01". Month 12 needs no
                // padding zero and gives "Y-12-01".
                int mouth = calendar.get(Calendar.MONTH) + 1;
                if (mouth < 10)
                {
                    mMouth = calendar.get(Calendar.YEAR) + "-0" + mouth + "-" + "01";
                } else
                {
                    mMouth = calendar.get(Calendar.YEAR) + "-" + mouth + "-" + "01";
                }
                StarDataController.getInstance().updateTraces(mMouth, mContent);
            }
            mActListener.onTaskFinish(resultCode, type, data);
        } else if (type == 91)
        {
            if (resultCode == 0)
            {
                mContent.setLikeCount(mContent.getLikeCount() + 1);
                mContent.setIsLike(true);
                StarDataController.getInstance().updateTraces(mMouth, mContent);
            }
            mActListener.onTaskFinish(resultCode, type, data);
            // The flag is cleared only after the listener returns, so a like started from inside
            // that callback is ignored.
            mInProcessLike = false;
        } else if (type == 92)
        {
            if (resultCode == 0)
            {
                mContent.setIsLike(false);
                mContent.setLikeCount(mContent.getLikeCount() - 1);
                StarDataController.getInstance().updateTraces(mMouth, mContent);
            }
            mActListener.onTaskFinish(resultCode, type, data);
            mInProcessLike = false;
        } else if (type == 94)
        {
            if (resultCode == 0)
            {
                mContent.setIsJoin(false);
                mContent.setJoinCount(mContent.getJoinCount() - 1);
                StarDataController.getInstance().updateTraces(mMouth, mContent);
            }
            mActListener.onTaskFinish(resultCode, type, data);
            mInProcessJoin = false;
        } else if (type == 93)
        {
            if (resultCode == 0)
            {
                mContent.setIsJoin(true);
                mContent.setJoinCount(mContent.getJoinCount() + 1);
                StarDataController.getInstance().updateTraces(mMouth, mContent);
            }
            mActListener.onTaskFinish(resultCode, type, data);
            mInProcessJoin = false;
        }
    }
}
