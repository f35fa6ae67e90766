/*
 * Posts a new message that may carry a picture and an audio clip, uploading the files first and
 * the message last as a chain of TaskHelper calls that report back to onTaskFinish. The picture
 * goes first (types 42 or 43 return its id), then the audio (type 44 returns its id), then the
 * message itself (type 36). Steps whose id is already in UploadMsgInfo are skipped, so calling
 * sendNewInfo again after a failure resumes at the missing step. Any failure reaches the activity
 * listener as type 36 with the failing code.
 */
package com.quaviro.starapp.acthelper;

import android.content.Context;
import android.graphics.Rect;

import com.quaviro.starapp.database.UnSyncModel;
import com.quaviro.starapp.entity.LocationInfo;
import com.quaviro.starapp.entity.UploadMsgInfo;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.starapp.utils.SaveUtils;
import com.quaviro.tools.imagecache.ImageCacheUtils;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

import java.util.Date;

/**
 * 上传新的信息
 * 
 */
public class UploadMsgHelper implements ITaskListener
{

    /**
     * Static, so it is shared by every instance; it is reset to 0 after a message post succeeds.
     */
    public static int AUDIO_TIME        = 0;

    private String          mAudioPath;
    private String          mAudioTime;
    private String          mPicPath;
    private Rect            mCropRect;
    private UploadMsgInfo   mInfo       = new UploadMsgInfo();
    private boolean         mNeedDelete = false;
    private ITaskListener   mActListener;
    private Context         mContext;
    /**
     * The resized copy of mPicPath, kept so a retry reuses it instead of resizing again; it is
     * dropped whenever the picture changes.
     */
    ImageCacheUtils.ResizeParams mResizeParams;

    public UploadMsgHelper(ITaskListener listener, Context context)
    {
        mActListener = listener;
        mContext = context;
    }

    public UploadMsgHelper(ITaskListener listener, Context context, boolean ifNeedDelete)
    {
        mActListener = listener;
        mContext = context;
        mNeedDelete = ifNeedDelete;
    }

    public void setPicPath(String path, Rect cropRect)
    {
        LogUtil.i("setPicPath:" + path);
        mPicPath = path;
        // Clearing the picture id forces the new picture to be uploaded. A resized copy made for
        // the old picture is deleted only when its hasNew flag is set.
        mInfo.resetPicId();
        mCropRect = cropRect;
        if (mResizeParams != null && mResizeParams.hasNew)
        {
            SaveUtils.deleteFile(mResizeParams.path);
        }
        mResizeParams = null;
    }

    public void setAudioInfo(String path, String audiotime)
    {
        mAudioPath = path;
        mAudioTime = audiotime;
        // Clearing the audio id makes the next send upload this clip.
        mInfo.resetAudioId();
    }

    public String getAudioPath()
    {
        return mAudioPath;
    }

    public String getAudioTime()
    {
        return mAudioTime == null ? "" : mAudioTime;
    }

    // set 位置信息
    public void setLocationInfo(LocationInfo info)
    {
        if (info != null)
        {
            mInfo.mPosInfo = info.address;
            // Coordinates are divided by one million, so a stored 39900000 becomes 39.9. A null
            // info clears the position to an empty address and zero coordinates.
            mInfo.latitude = info.latitude / 1E6f;
            mInfo.longitude = info.longitude / 1E6f;
        } else
        {
            mInfo.mPosInfo = "";
            mInfo.latitude = 0;
            mInfo.longitude = 0;
        }
    }

    public boolean hasInfo()
    {
        return !Utils.isEmpty(mAudioPath) || !Utils.isEmpty(mPicPath);
    }

    public String getLocation()
    {
        return mInfo.mPosInfo;
    }

    public void sendNewInfo(String content, String alerIdStr)
    {
        LogUtil.e("sendNewInfo:" + content + "," + alerIdStr);
        mInfo.content = content;
        mInfo.alertId = alerIdStr;
        // The picture branch wins whenever a picture still lacks an id; the audio upload then
        // waits for the picture result in onTaskFinish.
        if (!Utils.isEmpty(mPicPath) && Utils.isEmpty(mInfo.picId))
        {
            LogUtil.i("mPicPath:" + mPicPath);
            if (mResizeParams == null)
            {
                String path = SaveUtils.createMediaPath(1);
                mResizeParams = ImageCacheUtils.resizeImageSize(mPicPath, path);
            }
            // 调整后的位图图片
            if (mResizeParams != null)
            {
                // The crop rectangle is mapped onto the resized image before upload.
                Rect cropRect = mResizeParams.resizeRect(mCropRect);
                LogUtil.i("sendNewInfo:" + mResizeParams.path + "," + mResizeParams.sampleSize);
                LogUtil.i("sendNewInfo:" + cropRect.toShortString());
                TaskHelper.uploadPicture(mContext, this, mResizeParams.path, cropRect);
            } else
            {
                // If resizing returned null, the send fails at once, reported as the final message
                // type.
                mActListener.onTaskFinish(1, 36, null);
            }
        } else if (!Utils.isEmpty(mAudioPath) && Utils.isEmpty(mInfo.audioId))
        {
            TaskHelper.uploadFile(mContext, this, mAudioPath, true);
        } else
        {
            TaskHelper.uploadNewMsg(mContext, this, mInfo);
        }
    }

    /**
     * Uploads the given picture without cropping, after which the chain runs as in sendNewInfo and
     * adds audio if mAudioPath is set. mInfo.alertId keeps whatever value it had before.
     */
    public void sendShakeResult(String content, String pictrue)
    {
        mInfo.content = content;
        if (!Utils.isEmpty(pictrue))
        {
            LogUtil.i("mPicPath:" + pictrue);
            TaskHelper.uploadPicture(mContext, this, pictrue, null);
        } else
        {
            TaskHelper.uploadNewMsg(mContext, this, mInfo);
        }
    }

    @Override
    public void onTaskFinish(int resultCode, int type, Object data)
    {
        if (resultCode == 0)
        {
            if (type == 36)
            {
                // mNeedDelete comes from the three-argument constructor; when it is set, the
                // original picture file is removed after both success and failure.
                if (mNeedDelete)
                {
                    SaveUtils.deleteFile(mPicPath);
                }
                AUDIO_TIME = 0;
                mActListener.onTaskFinish(resultCode, type, data);
            } else if (type == 42 || type == 43)
            {
                // Stores the picture id, then continues with the audio if it still needs
                // uploading, otherwise posts the message.
                mInfo.picId = (String) data;
                if (!Utils.isEmpty(mAudioPath) && Utils.isEmpty(mInfo.audioId))
                {
                    TaskHelper.uploadFile(mContext, this, mAudioPath, true);
                } else
                {
                    TaskHelper.uploadNewMsg(null, this, mInfo);
                }
            } else if (type == 44)
            {
                mInfo.audioId = (String) data;
                TaskHelper.uploadNewMsg(null, this, mInfo);
            }

        } else
        {
            // Failures from any step are reported as type 36, so the listener sees a single type
            // for the whole send.
            if (mNeedDelete)
            {
                SaveUtils.deleteFile(mPicPath);
            }
            mActListener.onTaskFinish(resultCode, 36, data);
        }
    }

    public void release()
    {
        LogUtil.i("release");
        mContext = null;
    }

    /**
     * 重新上传信息
     * @param item
     */
    @SuppressWarnings("unused")
    private void reUploadInfo(UnSyncModel item)
    {
        mPicPath = item.getPicUrl();
        mAudioPath = item.getAudioUrl();
        mInfo.setPicId(mPicPath);
        mInfo.setAudioId(mAudioPath);

        boolean hasupdate = true;
        // Both uploads may start without waiting on each other. The message is posted here only
        // when neither file needs uploading.
        if (!Utils.isEmpty(mPicPath) && Utils.isEmpty(mInfo.picId))
        {
            hasupdate = false;
            TaskHelper.uploadFile(null, this, mPicPath, false);
        }
        if (!Utils.isEmpty(mAudioPath) && Utils.isEmpty(mInfo.audioId))
        {
            hasupdate = false;
            TaskHelper.uploadFile(null, this, mAudioPath, true);
        }

        if (hasupdate)
        {
            TaskHelper.uploadNewMsg(null, this, mInfo);
        }
    }

    @SuppressWarnings("unused")
    private void generateUnsycMsg()
    {
        // For each attachment the server id is used when present, otherwise the local path.
        String pictype = mPicPath;
        if (!Utils.isEmpty(mInfo.picId))
        {
            pictype = mInfo.picId;
        }
        String audiotype = mAudioPath;
        if (!Utils.isEmpty(mInfo.audioId))
        {
            audiotype = mInfo.audioId;
        }

        toUnsyncMsg(mInfo.content, pictype, audiotype);
    }

    private UnSyncModel toUnsyncMsg(String content, String picpath, String audiopath)
    {
        UnSyncModel info = new UnSyncModel();
        info.setCreateTime(new Date());
        info.setContent(content);
        info.setPicUrl(picpath);
        info.setAudioUrl(audiopath);
        return info;
    }
}
