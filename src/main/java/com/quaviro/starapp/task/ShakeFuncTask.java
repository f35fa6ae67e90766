/*
 * Parses the responses of several shake requests, choosing the parser by mUtils.mUrlType: 149 and
 * 150 need a marker key before building ShakeCPInfo or ShakePicInfo, 151 builds a user, 154 and
 * 155 a user list, and 152 and 153 a sticker list. Any other type returns false with mResult
 * unset.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.database.UserModel;
import com.quaviro.starapp.entity.ShakeCPInfo;
import com.quaviro.starapp.entity.ShakePicInfo;
import com.quaviro.starapp.httputils.HttpUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShakeFuncTask extends BaseHttpTask {

    public ShakeFuncTask(Context context, HttpUtils utils) {
        super(context, utils);
    }


    @Override
    protected boolean processData(JSONObject json) {
        boolean isOK = false;
        if(mUtils.mUrlType == 149){
            if(json.has("success")){
                ShakeCPInfo item = new ShakeCPInfo();
                // mResult gets the return value of fromJson, not necessarily the object just
                // created.
                mResult = item.fromJson(json);
                isOK = true;
            }
        }
        else if(mUtils.mUrlType == 150){
            if(json.has("code")){
                ShakePicInfo item = new ShakePicInfo();
                mResult = item.fromJson(json);
                isOK = true;
            }
        }
        else if(mUtils.mUrlType == 151){
            if(json.has("uid")){
                mResult = ResultParser.parseUserModel(json);
                isOK = true;
            }
        }
        else if(mUtils.mUrlType == 154
                || mUtils.mUrlType == 155){

            ArrayList<UserModel> lists = ResultParser.parseUserList(json,"users");
            if(lists != null){
                isOK = true;
                mResult = lists;
            }
        }else if(mUtils.mUrlType == 152
                || mUtils.mUrlType == 153){
            int num = json.optInt("totalCount",0);
            // Example: {"totalCount":0} with no stickers gives an empty list, while
            // {"totalCount":3} or any stickers key goes to the parser, whose null return fails.
            if(num == 0 && !json.has("stickers")){
                mResult = new ArrayList<ShakePicInfo>();
                isOK = true;
            }else{
                ArrayList<ShakePicInfo> lists = ResultParser.parseShakePicList(json, "stickers");
                if(lists != null){
                    isOK = true;
                    mResult = lists;
                }
            }
        }
        return isOK;
    }
}
