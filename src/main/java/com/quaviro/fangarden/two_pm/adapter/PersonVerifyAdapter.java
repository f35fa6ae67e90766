/*
 * Reuses PersonAdapter's rows but counts and returns items from its own list of verified users,
 * which stays empty until updateItems runs.
 */
package com.quaviro.fangarden.two_pm.adapter;

import android.app.Activity;

import com.quaviro.starapp.acthelper.PersonListHelper;
import com.quaviro.starapp.controller.StarDataController;
import com.quaviro.starapp.database.UserModel;

import java.util.ArrayList;

/**
 * 认证用户列表: PersonAdapter's rows, fed from StarDataController's verified users instead of a
 * PersonListHelper.
 */
public class PersonVerifyAdapter extends PersonAdapter
{
    /**
     * Starts empty so getCount is 0 before the first updateItems.
     */
    private ArrayList<UserModel> mItems = new ArrayList<UserModel>();

    public PersonVerifyAdapter(Activity context, int type, PersonListHelper personListHelper)
    {
        super(context, type, personListHelper);
    }

    /** 重新取认证用户列表 */
    public void updateItems()
    {
        // Replaces the whole list with the controller's current one before redrawing.
        mItems = StarDataController.getInstance().getVerifyItems();
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mItems.size();
    }

    @Override
    public UserModel getItem(int position)
    {
        return mItems.get(position);
    }
}
