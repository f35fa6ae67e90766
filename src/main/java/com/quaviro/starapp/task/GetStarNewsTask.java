/*
 * Loads star news, as a single StarNewsModel for url type 116 or as a list from the "news" key for
 * other types. Local loading applies only to type 115 and pushes the stored list into
 * StarDataController. A single item updates both the controller and the database. A list goes to
 * the controller with true for type 118, or to the database and then the controller with false for
 * other types.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.controller.StarDataController;
import com.quaviro.starapp.database.DatabaseManager;
import com.quaviro.starapp.database.StarNewsModel;
import com.quaviro.starapp.httputils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetStarNewsTask extends BaseHttpTask
{
    public GetStarNewsTask(Context context, HttpUtils utils)
    {
        super(context, utils);
    }

    // 从本地取数据
    protected boolean processLocal()
    {
        if (mUtils.mUrlType == 115)
        {
            DatabaseManager db = DatabaseManager.getInstance();
            List<StarNewsModel> list = db.getNewsList();
            // A null or empty stored list returns false; other url types never read locally.
            if (list == null || list.size() <= 0)
            {
                return false;
            }
            StarDataController.getInstance().setNewsItems(list, false);
            setListnerResult(true);
            return true;
        }
        return false;
    }

    @Override
    protected boolean processData(JSONObject obj)
    {
        if (mUtils.mUrlType == 116)
        {
            StarNewsModel news = ResultParser.parseNewsModel(obj);
            if (news == null)
            {
                return false;
            }
            else
            {
                // The single news item becomes the result, then is updated in the controller and
                // inserted into the database.
                mResult = news;
                StarDataController.getInstance().updateNewsItem(news);
                DatabaseManager db = DatabaseManager.getInstance();
                db.insertNewsItem(news);
            }
        }
        else
        {
            // On every list type the whole list is the result; a null parse returns false before
            // anything is stored.
            ArrayList<StarNewsModel> list = ResultParser.parseNewsList(obj, "news");
            if (list == null)
            {
                return false;
            }
            else
                mResult = list;

            if (mUtils.mUrlType == 118)
            {
                StarDataController.getInstance().setNewsItems(list, true);
            }
            else
            {
                DatabaseManager db = DatabaseManager.getInstance();
                db.insertNews(list);
                StarDataController.getInstance().setNewsItems(list, false);
            }
        }
        return true;
    }
}
