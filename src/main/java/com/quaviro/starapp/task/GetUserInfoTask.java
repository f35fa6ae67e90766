/*
 * Fetches one user's profile. Local lookup reads the database by mRelatedId for every url type
 * except 32. A network response is parsed into a UserModel, added to UserDataController and saved
 * to the database, and its uid becomes the result.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.DatabaseManager;
import com.quaviro.starapp.database.UserModel;
import com.quaviro.starapp.httputils.HttpUtils;

import org.json.JSONObject;

/*
 * 获取用户信息
 */
public class GetUserInfoTask extends BaseHttpTask
{

    public GetUserInfoTask(Context context, HttpUtils utils)
    {
        super(context, utils);
    }

    // 从本地缓存中拿 如果传了 userId 则本地获取
    @Override
    protected boolean processLocal()
    {
        // Url type 32 never reads the cache.
        if (mUtils.mUrlType != 32)
        {
            DatabaseManager db = DatabaseManager.getInstance();
            UserModel user = db.getUserInfo(mUtils.mRelatedId);
            if (user != null)
            {
                UserDataController.getInstance().addUser(user);
                setListnerResult(true);
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean processData(JSONObject obj)
    {
        UserModel user = ResultParser.parseUserModel(obj);
        if (user == null)
        {
            return false;
        }
        else
        {
            UserDataController.getInstance().addUser(user);
            DatabaseManager db = DatabaseManager.getInstance();
            db.insertUser(user);
            // The account entry is written when the parsed uid equals the token's yytUid or when
            // yytUid is 0; with yytUid 0 and a user uid of 42, uid 42 and its nickname are stored.
            if (UserDataController.getInstance().getYytToken().yytUid == user.getUid() || UserDataController.getInstance().getYytToken().yytUid == 0)
            {
                FileController.getInstance().putAccount(user.getUid(), user.getNickName());
            }
            // The result is the uid, not the UserModel.
            mResult = user.getUid();
        }
        return true;
    }
}
