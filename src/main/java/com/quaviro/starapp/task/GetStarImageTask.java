/*
 * Loads image data for the item in mRelatedId, with the url type choosing the path. Type 110 works
 * on a single image model, other types on a list of ImageSingleModel. Local lookup reads the
 * database. A parsed network list goes to StarDataController, and url type 109 skips the database
 * write.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.controller.StarDataController;
import com.quaviro.starapp.database.DatabaseManager;
import com.quaviro.starapp.database.ImageSingleModel;
import com.quaviro.starapp.httputils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/***
 * get user photos / package info
 */
public class GetStarImageTask extends BaseHttpTask
{

    public GetStarImageTask(Context context, HttpUtils utils)
    {
        super(context, utils);
    }

    // 从本地取数据
    @Override
    protected boolean processLocal()
    {
        DatabaseManager db = DatabaseManager.getInstance();
        if (mUtils.mUrlType == 110)
        {
            // For type 110 the database record becomes the result directly; a null record falls
            // through to return false.
            mResult = db.getImageItem(mUtils.mRelatedId);
            if (mResult != null)
            {
                setListnerResult(true);
                return true;
            }
        }
        else if (mUtils.mUrlType == 107)
        {
            // For type 107 a non-empty cached list goes to the controller with false, the same
            // flag the non-109 network path uses.
            List<ImageSingleModel> list = db.getImageList(mUtils.mRelatedId);
            if (list != null && list.size() > 0)
            {
                StarDataController.getInstance().setImageItems(mUtils.mRelatedId, list, false);
                setListnerResult(true);
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean processData(JSONObject obj)
    {
        if (mUtils.mUrlType == 110)
        {
            // Type 110 stores whatever parseImageModel returns, even null, and still returns true.
            mResult = ResultParser.parseImageModel(obj);
        }
        else
        {
            ArrayList<ImageSingleModel> list = ResultParser.parseImageList(obj, "images", mUtils.mRelatedId);
            if (list == null)
            {
                return false;
            }
            else
                mResult = list;
            // Type 109 passes true to setImageItems and writes nothing to the database; other list
            // types insert into the database first and then update the controller with false.
            if (mUtils.mUrlType == 109)
            {
                StarDataController.getInstance().setImageItems(mUtils.mRelatedId, list, true);
            }
            else
            {
                DatabaseManager db = DatabaseManager.getInstance();
                db.insertImages(list, mUtils.mRelatedId);
                StarDataController.getInstance().setImageItems(mUtils.mRelatedId, list, false);
            }
        }
        return true;
    }
}
