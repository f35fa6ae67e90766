/*
 * Fetches a user list, reading it from the local database for types 61 and 64 when the related id
 * is the current user's, and otherwise parsing the server's "users" array. Both paths set mResult
 * and register the users with UserDataController, and the network path also saves the list to the
 * database. Types 61 and 64 map to database list types 11 and 12 in both methods, so these two
 * mappings must change together.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.DatabaseManager;
import com.quaviro.starapp.database.UserModel;
import com.quaviro.starapp.httputils.HttpUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Description：获取用户列表
 */

public class GetUserListTask extends BaseHttpTask {

    public GetUserListTask(Context context, HttpUtils utils) {
        super(context, utils);
    }


    @Override
    protected boolean processLocal() {
        boolean isOK = false;
        DatabaseManager mDB = DatabaseManager.getInstance();
        ArrayList<UserModel> mList = null;
        // Any url type other than 61 or 64 leaves mList null, so the method returns false.
        if (mUtils.mUrlType == 61) {
            if (UserDataController.getInstance().isSelf(mUtils.mRelatedId)) {
                mList = mDB.getUserList(11);
            } else {
                return isOK;
            }
        } else if (mUtils.mUrlType == 64) {
            if (UserDataController.getInstance().isSelf(mUtils.mRelatedId)) {
                mList = mDB.getUserList(12);
            } else {
                return isOK;
            }
        }

        // An empty cached list counts as a miss, the same as null.
        if (mList != null && mList.size() != 0) {
            isOK = true;
            mResult = mList;
            UserDataController.getInstance().addUsers(mList);
            setListnerResult(true);
        }

        return isOK;
    }


    @Override
    protected boolean processData(JSONObject json) {
        boolean isOK = true;

        ArrayList<UserModel> mList = ResultParser.parseUserList(json, "users");
        // A null parse fails; an empty list succeeds but sets nothing.
        if (mList == null) {
            isOK = false;
        } else if (mList.size() != 0) {
            mResult = mList;
            // Type 124 sets mResult without registering the users with the controller.
            if (mUtils.mUrlType != 124) {
                UserDataController.getInstance().addUsers(mList);
            }

            DatabaseManager mDB = DatabaseManager.getInstance();
            if (mUtils.mUrlType == 61) {
                mDB.insertUserList(mList, 11);
            } else if (mUtils.mUrlType == 64) {
                mDB.insertUserList(mList, 12);
            }

        }
        return isOK;
    }
}
