/*
 * Sends profile edits to the server through TaskHelper. A plain field goes straight to the update
 * task. An avatar or background image is uploaded first, and when that upload (action 42)
 * succeeds, its URL replaces the local path in the pending info before the update is sent. Every
 * other result, including failed uploads and the update's own result, goes to mExListener.
 */
package com.quaviro.starapp.acthelper;

import android.content.Context;

import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.entity.AccountUpdateInfo;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

public class EditAcountHelper implements ITaskListener {

    private Context         mContext;
    private AccountUpdateInfo mInfo;
    private ITaskListener   mExListener;
    /**
     * Local path of the last image sent for upload, compared with the next request to avoid
     * uploading the same file twice.
     */
    private String 			mOldPath;

    public EditAcountHelper(Context context, ITaskListener listener) {
        mContext = context;
        mExListener = listener;
    }

    @Override
    public void onTaskFinish(int code, int actionId, Object data) {
        // image upload finished
        if (actionId == 42 && code == 0) {
            // A non-empty avatar means the avatar was uploaded; otherwise the URL belongs to the
            // background image.
            if (!Utils.isEmpty(mInfo.avatar)) {
                mInfo.avatar = (String) data;
            } else {
                mInfo.backImage = (String) data;
            }
            TaskHelper.updateUserInfo(mContext, this, mInfo);
        } else {
            mExListener.onTaskFinish(code, actionId, data);
        }
    }

    public void updateUserModel(AccountUpdateInfo info) {
        LogUtil.i("updateUserModel");
        if (info == null) {
            return;
        }
        if (Utils.isEmpty(info.avatar) && Utils.isEmpty(info.backImage)) {
            TaskHelper.updateUserInfo(mContext, this, info);
        } else {
            String url = null;
            if (!Utils.isEmpty(info.avatar)) {
                url = info.avatar;
            } else {
                url = info.backImage;
            }
            // Example: the same avatar path is picked twice. The first call uploads it, and the
            // success handler replaces mInfo.avatar with the URL. On the second call url equals
            // mOldPath but no longer equals mInfo.avatar, so the stored info is sent again without
            // a new upload. If mInfo still holds the path, the earlier upload has not replaced it,
            // so the file is uploaded again.
            if (Utils.isEmpty(mOldPath) || !url.equals(mOldPath)) {
                mOldPath = url;
                mInfo = info;
                TaskHelper.uploadFile(mContext, this, mOldPath, false);
            } else {
                if (url.equals(mInfo.avatar) || url.equals(mInfo.backImage)) {
                    TaskHelper.uploadFile(mContext, this, mOldPath, false);
                } else {
                    TaskHelper.updateUserInfo(mContext, this, mInfo);
                }
            }
        }
    }

    /**
     * Types 1 to 9 each fill one field; any other type returns without a request.
     */
    public void updateUserInfo(int type, String value) {
        LogUtil.i("updateUserInfo:" + type + "," + value);
        AccountUpdateInfo info = new AccountUpdateInfo();
        switch (type) {
            case 1:
                info.nick = value;
                break;
            case 2:
                info.avatar = value;
                break;
            case 3:
                info.intro = value;
                break;
            case 4:
                info.gender = value;
                break;
            case 5:
                info.birthday = value;
                break;
            case 6:
                info.location = value;
                break;
            case 7:
                info.astro = value;
                break;
            case 8:
                info.backImage = value;
                break;
            case 9:
                info.fanclubId = FileController.getInstance().getFanclubId(value);
                break;
            default:
                return;
        }
        updateUserModel(info);
    }

}
