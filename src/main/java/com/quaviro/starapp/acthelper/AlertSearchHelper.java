/*
 * Pages through a user search list from one of three sources: contacts, followed users, or a
 * keyword search over all users. Results are kept in allList and the next page offset in
 * mSearchOffset. loadSearchList asks for a first page at offset 0, and loadMoreSearchList asks for
 * the page at the current offset. Each source uses its own pair of request codes (159/160, 64/66,
 * 145/146), which onTaskFinish uses to choose between replacing and appending. Every result is
 * then forwarded to the activity's listener.
 */
package com.quaviro.starapp.acthelper;

import android.content.Context;

import com.quaviro.starapp.database.UserModel;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.utils.LogUtil;

import java.util.ArrayList;

public class AlertSearchHelper implements ITaskListener
{
    private ITaskListener actListener = null;
    public static final int SEARCH_ALL = 10;// 全部搜索
    public static final int SEARCH_CONTACT = SEARCH_ALL + 1;//搜索通过好友关系
    public static final int SEARCH_ATTENTION = SEARCH_ALL + 2;//搜索通过关注用户关系
    private int mSearchOffset = 0;// searchList,分页标示
    private ArrayList<UserModel> allList = new ArrayList<UserModel>();// 此页所有请求回来的数据

    public AlertSearchHelper(ITaskListener listener)
    {
        this.actListener = listener;
    }

    public void loadSearchList(Context context, boolean progress, String key, int type)
    {
        // Only the offset is reset here; allList keeps its old rows until the response arrives.
        mSearchOffset = 0;
        if (type == SEARCH_CONTACT)
        {
            TaskHelper.downContactSearchList(context, this, 159, mSearchOffset);
        }
        else if (type == SEARCH_ATTENTION)
        {
            TaskHelper.downAttentionSearchList(context, this, 64, mSearchOffset);
        }
        else if (type == SEARCH_ALL)
        {
            // key is sent only for SEARCH_ALL. A type that matches none of the three constants
            // sends no request.
            TaskHelper.downSearchList(context, this, 145, mSearchOffset, key, type);
        }
    }

    public void loadMoreSearchList(Context context, String key, int type)
    {
        // Uses the offset left by the last successful response.
        if (type == SEARCH_CONTACT)
        {
            TaskHelper.downContactSearchList(context, this, 160, mSearchOffset);
        }
        else if (type == SEARCH_ATTENTION)
        {
            TaskHelper.downAttentionSearchList(context, this, 66, mSearchOffset);
        }
        else if (type == SEARCH_ALL)
        {
            TaskHelper.downSearchList(context, this, 146, mSearchOffset, key, type);
        }
    }

    public int getAdapterDataSize()
    {
        ArrayList<UserModel> list = getList();
        return list != null ? list.size() : 0;
    }

    public UserModel getAdapterItem(int position)
    {
        ArrayList<UserModel> list = getList();
        // A position at or past the end returns null instead of throwing.
        if (list != null && list.size() > position)
            return list.get(position);
        return null;
    }

    private ArrayList<UserModel> getList()
    {
        return allList;
    }

    /**
     * With force true it appends the new items, skipping any already present by equals. With force
     * false it clears the old items first. For old [A,B] and new [B,C], force true gives [A,B,C].
     */
    private void updateList(ArrayList<UserModel> olditems, ArrayList<UserModel> items, boolean force)
    {
        if (!force)
            olditems.clear();
        if (items != null && items.size() > 0)
        {
            for (UserModel item : items)
            {
                if (!olditems.contains(item))
                    olditems.add(item);
            }
        }
    }


    @Override
    public void onTaskFinish(int errorcode, int requestCode, Object entity)
    {
        LogUtil.i("2222222222222 entity:"+entity);
        if (errorcode == 0)
        {
            // entity is cast unchecked to a list of UserModel.
            ArrayList<UserModel> list = (ArrayList<UserModel>) entity;
            // An empty result on a more-page request leaves both the list and the offset
            // unchanged.
            if ((list == null || list.size() == 0)
                    && (requestCode == 159 || requestCode == 64 || requestCode == 145))
            {
                // An empty first page still replaces the list.
                allList = new ArrayList<UserModel>();
                mSearchOffset = 0;
            }
            if (list != null && list.size() > 0)
            {
                switch (requestCode)
                {
                    // first page requests
                    case 159:
                    case 64:
                    case 145:
                        // allList becomes the same list object carried in entity, so later appends
                        // also change the list the listener received.
                        allList = list;
                        mSearchOffset = allList.size();
                        break;
                    // next page requests
                    case 160:
                    case 66:
                    case 146:
                        updateList(allList, list, true);
                        // The offset counts only the unique items kept, so dropped duplicates make
                        // the next request start lower than the number of rows the server
                        // returned.
                        mSearchOffset = allList.size();
                        break;
                }
            }
        }
        LogUtil.i("返回的条数"+mSearchOffset);
        // Forwarded for every request, error or not, with the original entity.
        actListener.onTaskFinish(errorcode, requestCode, entity);
    }

    public ArrayList<UserModel> getAllList()
    {
        return allList;
    }

    public void setAllList(ArrayList<UserModel> allList)
    {
        // Replaces the list without changing mSearchOffset.
        this.allList = allList;
    }
}
