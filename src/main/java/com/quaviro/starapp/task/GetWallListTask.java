package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.controller.MsgWallController;
import com.quaviro.starapp.entity.MsgItem;
import com.quaviro.starapp.httputils.HttpUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetWallListTask extends BaseHttpTask {
    private int mType = 1;

    public GetWallListTask(Context context, HttpUtils utils, int type) {
        super(context, utils);
        mType = type;
    }

    /**
     * Only the list types 21, 24, 56 and 27 are served from the database; mResult 0 marks a hit
     * from the local store.
     */
    @Override
    protected boolean processLocal() {
        boolean isOk = false;
        //type 6 lists are not loaded from the database
        if(mType != 6
                && (mUtils.mUrlType == 21
                || mUtils.mUrlType == 24
                || mUtils.mUrlType == 56
                || mUtils.mUrlType == 27)){
            isOk = MsgWallController.getInstance().loadDataFromDB(mType);
            if(isOk){
                setListnerResult(true);
                mResult = 0;
            }
        }
        return isOk;
    }


    /**
     * For types 22, 25, 28 and 57 the items are appended through the controller and mResult is
     * the page's size; other types take the value returned by updateList.
     */
    @Override
    protected boolean processData(JSONObject json) {
        boolean isOK = true;

        ArrayList<MsgItem> mList = ResultParser.parseMsgList(json,"statuses");
        if(mList == null){
            isOK = false;
        }else{
            //type 6 lists are not stored in the database

            if(mType == 6){
                mResult = mList;
            }else if(mUtils.mUrlType == 22
                    || mUtils.mUrlType == 25
                    || mUtils.mUrlType == 28
                    || mUtils.mUrlType == 57){
                MsgWallController.getInstance().inserList(mList, mType);
                mResult = mList.size();
            }else{
                mResult = MsgWallController.getInstance().updateList(mList, mType);
            }
        }
        return isOK;
    }
}
