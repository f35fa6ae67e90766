/*
 * Loads a star's trace list for the month given by the "startDate" request parameter, either from
 * local storage through StarDataController or from the "traces" array of a response.
 */
package com.quaviro.starapp.task;

import android.content.Context;

import com.quaviro.starapp.controller.StarDataController;
import com.quaviro.starapp.database.TraceModel;
import com.quaviro.starapp.httputils.HttpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 返回明星行程列表
 */
public class GetStarTracesTask extends BaseHttpTask
{

    public GetStarTracesTask(Context context, HttpUtils utils)
    {
        super(context, utils);
    }

    // 从本地取该月的行程
    @Override
    protected boolean processLocal()
    {
        // The startDate parameter keys the local lookup; the listener is notified only when that
        // load succeeds.
        String mouth = mUtils.mParams.getValue("startDate");
        if (StarDataController.getInstance().loadTracesFromLocal(mouth))
        {
            setListnerResult(true);
            return true;
        }
        return false;
    }

    protected boolean processData(JSONObject obj)
    {
        if (obj.has("traces"))
        {
            JSONArray ja = obj.optJSONArray("traces");
            String startDate = mUtils.mParams.getValue("startDate");
            ArrayList<TraceModel> list = new ArrayList<TraceModel>();
            for (int i = 0; i < ja.length(); i++)
            {
                // Entries that parse to null are skipped; each kept trace is stamped with the
                // request's startDate, the same key passed to insertTraces.
                TraceModel item = ResultParser.parseTraceModel(ja.optJSONObject(i));
                if (item != null)
                {
                    item.setStartDate(startDate);
                    list.add(item);
                }
            }
            // No result is stored; the list goes only to the controller, and an empty array still
            // returns true.
            StarDataController.getInstance().insertTraces(startDate, list);
            return true;
        }
        return false;
    }
}
