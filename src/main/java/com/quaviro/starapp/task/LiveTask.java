/*
 * Parses live-stream responses by mUtils.mUrlType: 1000 gives a list of LiveItem, 1001 a
 * LiveRoomData, 1002 a LivingInfo, 1003 comment polling data as CommentData, and 1004 succeeds
 * with no result. The JSONArray overload handles only type 1003, gathering comments and the
 * highest event id from an event array. The JSONObject overload covers a 1003 reply that holds
 * only an event id and time code. Other types fail.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.entity.CommentData;
import com.quaviro.starapp.entity.CommentItem;
import com.quaviro.starapp.entity.LiveItem;
import com.quaviro.starapp.entity.LiveRoomData;
import com.quaviro.starapp.entity.LivingInfo;
import com.quaviro.starapp.httputils.HttpUtils;
import com.quaviro.tools.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveTask extends BaseHttpTask {

    public LiveTask(Context context, HttpUtils utils) {
        super(context, utils);
    }


    @Override
    protected boolean processData(JSONArray jsonArray) {
        // A null array or any type other than 1003 returns false with mResult unset.
        if(mUtils.mUrlType == 1003 && jsonArray != null){
            CommentData cmData = new CommentData();
            ArrayList<CommentItem> comments = new ArrayList<CommentItem>();
            int eventIndex = 0;
            cmData.timeCode = "";
            for(int i=0;i<jsonArray.length();i++){
                JSONObject obj = jsonArray.optJSONObject(i);
                LogUtil.i("" + obj);
                if(obj != null){
                    // count ends as the largest eventid seen, e.g. ids 5, 7, 6 give 7; entries
                    // without eventid read as 0 and never lower it.
                    if(eventIndex < obj.optInt("eventid")){
                        eventIndex = obj.optInt("eventid");
                    }

                    // timeCode starts empty and keeps the last value found in array order.
                    if(obj.has("timeCode")){
                        cmData.timeCode = obj.optString("timeCode");
                    }
                    JSONObject textObj = obj.optJSONObject("text");
                    if(textObj != null){
                        // Only a text object with commentId becomes a comment; a loadPageByStage
                        // entry whose params.liveStage is above 2 marks the live as finished
                        // instead.
                        if(textObj.has("commentId")){
                            CommentItem cmItem = new CommentItem();
                            cmItem.fromLiveJson(textObj);
                            comments.add(cmItem);
                        }else if(textObj.has("name") && textObj.optString("name").equals("loadPageByStage")
                                && textObj.optJSONObject("params") != null
                                && textObj.optJSONObject("params").optInt("liveStage") > 2){
                            cmData.liveFinish = true;
                        }
                    }
                }
            }

            cmData.items = comments;
            cmData.count = eventIndex;
            mResult = cmData;
            return true;
        }
        return false;
    }

    @Override
	protected boolean processData(JSONObject json) {
		boolean isOK = false;
        if(mUtils.mUrlType == 1000){
            // A missing key, a null list and an empty list all fail.
            ArrayList<LiveItem> lives = parseLiveList(json,"lives");
            if(lives != null && lives.size() > 0){
                mResult = lives;
                isOK = true;
            }
        }else if(mUtils.mUrlType == 1001){
            mResult = new LiveRoomData().fromJson(json);
            isOK = true;
        }
        else if(mUtils.mUrlType == 1002){
            mResult = new LivingInfo().fromJson(json);
            isOK = true;
        }
        else if(mUtils.mUrlType == 1003){
            // items is not filled here, and count and timeCode are set only when their keys exist.
            CommentData cmData = new CommentData();
            if(json.has("eventid")){
                cmData.count = json.optInt("eventid");
            }
            if(json.has("timeCode")){
                cmData.timeCode = json.optString("timeCode");
            }

            mResult = cmData;
            isOK = true;
        }
        else if(mUtils.mUrlType == 1004){
            isOK = true;
        }

		return isOK;
	}


    /**
     * Returns null when key is absent, an empty list when its value is not an array, and otherwise
     * one LiveItem per entry; non-object entries pass null to fromJson.
     */
    private ArrayList<LiveItem> parseLiveList(JSONObject object,String key) {
        ArrayList<LiveItem> list = null;
        if(object.has(key)){
            list = new ArrayList<LiveItem>();
            JSONArray array = object.optJSONArray(key);
            if(array != null){
                for(int i=0;i<array.length();i++){
                    LiveItem item = new LiveItem().fromJson(array.optJSONObject(i));
                    list.add(item);
                }
            }
            LogUtil.i("parseLiveList size:" + list.size());
        }
        return list;
    }
}
