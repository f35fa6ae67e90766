/*
 * Keeps two user lists, chosen by url type: type 95 uses database list 15 and setStarItems, and
 * every other type uses list 14 and setVerifyItems. Local loading reads that database list and
 * copies it into the controller. Network data comes either as a bare array through parseStarList
 * or as an object whose "users" key is parsed. Both paths write to the database and the
 * controller, and only the object path also registers users with UserDataController.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.controller.StarDataController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.DatabaseManager;
import com.quaviro.starapp.database.UserModel;
import com.quaviro.starapp.httputils.HttpUtils;
import com.quaviro.tools.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 返回明星列表与认证了的明星列表
 */
public class GetStarListTask extends BaseHttpTask
{

    public GetStarListTask(Context context, HttpUtils utils)
    {
        super(context, utils);
    }

    // 从本地数据库取明星列表
    @Override
    protected boolean processLocal()
    {
        DatabaseManager db = DatabaseManager.getInstance();
        List<UserModel> list;
        if (mUtils.mUrlType == 95)
        {
            list = db.getUserList(15);
        }
        else
        {
            list = db.getUserList(14);
        }

        // An empty or null cached list returns false; otherwise the list is copied into a new
        // ArrayList before the controller gets it.
        if (list == null || list.size() == 0)
        {
            return false;
        }
        else 
        {
            if (mUtils.mUrlType == 95)
            {
                StarDataController.getInstance().setStarItems(new ArrayList<UserModel>(list));
            }
            else
            {
                StarDataController.getInstance().setVerifyItems(new ArrayList<UserModel>(list));
            }
            setListnerResult(true);
        }
        return true;
    }

    // 注册明星列表
    protected boolean processData(JSONArray array)
    {
        // Parses a top-level JSON array; unlike the object form, it does not add users to
        // UserDataController.
        ArrayList<UserModel> list = ResultParser.parseStarList(array);
        if (list == null)
        {
            return false;
        }
        else
        {
            LogUtil.i("items:" + list.size());
            DatabaseManager db = DatabaseManager.getInstance();
            if (mUtils.mUrlType == 95)
            {
                db.insertUserList(list, 15);
                StarDataController.getInstance().setStarItems(list);
            }
            else
            {
                db.insertUserList(list, 14);
                StarDataController.getInstance().setVerifyItems(list);
            }
        }
        return true;
    }

    // 明星列表
    protected boolean processData(JSONObject obj)
    {
        // No result is stored; the parsed list goes only to the database and the controllers.
        ArrayList<UserModel> list = ResultParser.parseUserList(obj, "users");
        if (list == null)
        {
            return false;
        }
        else
        {
            LogUtil.i("items:" + list.size());
            // Registers every parsed user with UserDataController, in addition to the list storage
            // below.
            UserDataController.getInstance().addUsers(list);
            DatabaseManager db = DatabaseManager.getInstance();
            if (mUtils.mUrlType == 95)
            {
                db.insertUserList(list, 15);
                StarDataController.getInstance().setStarItems(list);
            }
            else
            {
                db.insertUserList(list, 14);
                StarDataController.getInstance().setVerifyItems(list);
            }
        }
        return true;
    }
}
