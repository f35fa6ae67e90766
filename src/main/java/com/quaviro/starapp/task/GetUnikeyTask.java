/*
 * Parses a MobileEntity from the response and, when it carries a non-empty phone, copies that
 * phone onto OrderController's shared MobileEntity.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.controller.OrderController;
import com.quaviro.starapp.entity.MobileEntity;
import com.quaviro.starapp.httputils.HttpUtils;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

import org.json.JSONObject;

/**
 * 获取手机号码
 *
 */
public class GetUnikeyTask extends BaseHttpTask
{

    public GetUnikeyTask(Context context, HttpUtils utils)
    {
        super(context, utils);
    }

    @Override
    protected boolean processData(JSONObject obj)
    {
        MobileEntity entity= ResultParser.parseUnikeyMobile(obj);
        // The method returns true even when parsing gives null, in which case the result is left
        // unset.
        if(entity!=null){
			mResult=entity;
			if(!Utils.isEmpty(entity.getPhone())){
				// Only the phone is copied to the shared entity; the parsed entity itself is the
				// result.
				OrderController.getInstance().getMobileEntity().setPhone(entity.getPhone());
				LogUtil.i("手机号码"+entity.getPhone());
			}
		}
		return true;
    }

    /**
     * Uses the base local handling unchanged.
     */
    @Override
    protected boolean processLocal()
    {
        return super.processLocal();
    }
}
