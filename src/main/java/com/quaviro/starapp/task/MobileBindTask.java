/*
 * Turns a response into a MobileBindItem via ResultParser, or into an ErrorInfo when it carries
 * error_code.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.entity.ErrorInfo;
import com.quaviro.starapp.entity.MobileBindItem;
import com.quaviro.starapp.httputils.HttpUtils;

import org.json.JSONObject;

/**
 * Description：1.获取手机绑定 2.修改手机绑定
 */

public class MobileBindTask extends BaseHttpTask {

    public MobileBindTask(Context context, HttpUtils utils) {
        super(context, utils);
    }


    @Override
    protected boolean processData(JSONObject json) {
        boolean isOK = false;
        // An error reply still fills mResult but returns false, so the ErrorInfo travels with a
        // failed result.
        if(json.has("error_code")){
            ErrorInfo item = new ErrorInfo();
            item.fromJson(json);
            mResult = item;
        }else{
            MobileBindItem item = ResultParser.parseMobileBindItem(json);
            // A null parse returns false and leaves mResult as it was.
            if(item != null){
                isOK = true;
                mResult = item;
            }
        }
        return isOK;
    }
}
