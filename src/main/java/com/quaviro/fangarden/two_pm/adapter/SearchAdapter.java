/*
 * Backs a search screen list in one of two modes chosen by the constructor: user results from a
 * SearchListHelper, or past search strings from an array. getCount and getItem pick the source by
 * whether a helper is set, while getView picks the layout by whether the array is non-empty. A
 * history row shows only text; a result row shows an avatar, gender icon, verified mark and follow
 * button. Each result row gets an OnClick that opens PersonInfoActivity or starts a follow task.
 * The task's callback updates the model, then posts toasts and a refresh through the Handler the
 * caller supplied.
 */
package com.quaviro.fangarden.two_pm.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.activity.PersonInfoActivity;
import com.quaviro.starapp.acthelper.SearchListHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.UserModel;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.utils.ViewUtils;

/**
 * 搜索列表Adapter
 * 
 */
public class SearchAdapter extends BaseAdapter
{
    private Activity            mContext        = null;
    private SearchListHelper    mDataHelper     = null;
    private LayoutInflater      layoutInflater  = null;
    /**
     * History strings; set only by the history constructor and null in results mode.
     */
    private String[]            searchText      = null;
    /**
     * Supplied by the caller. Follow results are shown and the list is refreshed only through it,
     * so a null handler silences them.
     */
    private Handler             mHandler        = null;

    /**
     * 结果列表
     * 
     * @param context
     * @param mHelper
     * @param handler
     */
    public SearchAdapter(Activity context, SearchListHelper mHelper, Handler handler)
    {
        // Results mode: the array stays null, so getView binds user rows.
        this.mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        mDataHelper = mHelper;
        mHandler = handler;
    }

    /**
     * 历史搜索列表
     * 
     * @param context
     * @param arr
     * @param handler
     */
    public SearchAdapter(Activity context, String[] arr, Handler handler)
    {
        // History mode: the helper stays null, so getCount and getItem read the array.
        mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        searchText = arr;
        mHandler = handler;
    }

    /**
     * History mode is used whenever there is no helper; an empty or null array gives an empty
     * list.
     */
    @Override
    public int getCount()
    {
        if (mDataHelper == null) {
            return searchText != null ? searchText.length : 0;
        }
        return mDataHelper.getAdapterDataSize();
    }

    @Override
    public Object getItem(int position)
    {
        // In history mode the position indexes the array directly; otherwise the helper supplies a
        // UserModel, which getView casts.
        if (mDataHelper == null && searchText != null) {
            return searchText[position];
        }
        return mDataHelper.getAdapterItem(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids shift whenever the list contents change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // Both layouts live in one inflated view, and the holder caches every child so either mode
        // is shown just by toggling visibility.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.vw_search_item, null);
            holder = new ViewHolder();
            holder.mResultLayout = (RelativeLayout)convertView.findViewById(R.id.search_layout);
            holder.mName = (TextView)convertView.findViewById(R.id.tv_user_name);
            holder.mIntro = (TextView)convertView.findViewById(R.id.tv_user_intro);
            holder.mAvatar = (ImageView)convertView.findViewById(R.id.iv_person_avatar);
            holder.mArrow = (ImageView)convertView.findViewById(R.id.iv_arrow);
            holder.mVerify = convertView.findViewById(R.id.iv_user_verify);
            holder.mHistory = (TextView)convertView.findViewById(R.id.search_text);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }
        // History mode hides the result layout and shows only the text view. The test is a
        // non-empty array, so results mode depends on the array staying null.
        if (searchText != null && searchText.length > 0) {
            holder.mResultLayout.setVisibility(View.GONE);
            holder.mHistory.setVisibility(View.VISIBLE);
            holder.mHistory.setText(searchText[position]);
            // The last history row is centred and the rest are left-aligned; with 5 entries only
            // position 4 is centred.
            if (position == getCount() - 1) {
                holder.mHistory.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            else {
                holder.mHistory.setGravity(Gravity.LEFT);
            }
        }
        else {
            UserModel user = (UserModel)getItem(position);
            if (user != null) {
                holder.mName.setText(user.getNickName());
                holder.mIntro.setText(user.getDescription());
                FileController.getInstance().loadImage(holder.mAvatar, user.getS_avatar(), 2);
                // Only the following flag is refreshed from the controller's cache; followMe stays
                // as the search result reports it.
                boolean following = ViewUtils.parseBool(user.getFollowing());
                boolean followMe = ViewUtils.parseBool(user.getFollowMe());
                UserModel userNew = UserDataController.getInstance().getUserInfo(user.getUid());
                if (userNew != null) {
                    following = ViewUtils.parseBool(userNew.getFollowing());
                }

                // The arrow is removed entirely (GONE) on the signed-in user's own row and shown
                // on every other row.
                if (UserDataController.getInstance().isSelf(((UserModel)getItem(position)).getUid())) {
                    holder.mArrow.setVisibility(View.GONE);
                }
                else {
                    holder.mArrow.setVisibility(View.VISIBLE);
                }

                // Mutual following picks the mutual icon and following alone picks the unfollow
                // icon; otherwise the follow icon is used, as in PersonAdapter.
                if (followMe && following) {
                    holder.mArrow.setBackgroundResource(R.drawable.person_unfollow_each_other_btn_selector);
                }
                else {
                    if (following) {
                        holder.mArrow.setBackgroundResource(R.drawable.person_unfollow_btn_selector);
                    }
                    else {
                        holder.mArrow.setBackgroundResource(R.drawable.person_follow_btn_selector);
                    }
                }

                int sex = PersonAdapter.getGenderRes(user.getGender());
                holder.mName.setCompoundDrawablesWithIntrinsicBounds(0, 0, sex, 0);
                if (ViewUtils.parseBool(user.getIsVerified())) {
                    holder.mVerify.setVisibility(View.VISIBLE);
                }
                else {
                    holder.mVerify.setVisibility(View.GONE);
                }

                // A new listener is made on every bind, so clicks and task results refer to the
                // user this row currently shows.
                OnClick click = new OnClick(user);
                ViewUtils.setClickListener(holder.mArrow, click);
                ViewUtils.setClickListener(holder.mResultLayout, click);
            }
        }
        return convertView;
    }

    class ViewHolder
    {
        RelativeLayout  mResultLayout = null;
        ImageView       mAvatar       = null;
        ImageView       mArrow        = null;
        TextView        mName         = null;
        TextView        mIntro        = null;
        View            mVerify       = null;
        TextView        mHistory      = null;
    }

    class OnClick implements android.view.View.OnClickListener, ITaskListener
    {
        private UserModel mUser = null;

        public OnClick(UserModel user)
        {
            mUser = user;
        }

        @Override
        public void onClick(View v)
        {
                // The result layout and the arrow share this listener, so the view id decides
                // between opening the profile and toggling follow.
                switch (v.getId()) {
                case R.id.search_layout:
                    if (mUser != null) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, PersonInfoActivity.class);
                        intent.putExtra("person_id", mUser.getUid());
                        intent.putExtra("person_name", mUser.getNickName());
                        // Request code 14 routes the profile's result back to the hosting
                        // activity.
                        mContext.startActivityForResult(intent, 14);
                    }
                    break;
                case R.id.iv_arrow:

                    // The cached entry, when present, wins over the model's own flag. Following
                    // sends an unfollow request (false), otherwise a follow request (true), with
                    // this listener as the callback.
                    boolean following = ViewUtils.parseBool(mUser.getFollowing());

                    UserModel user = UserDataController.getInstance().getUserInfo(mUser.getUid());
                    if (user != null) {
                        following = ViewUtils.parseBool(user.getFollowing());
                    }

                    if (following) {
                        UserDataController.getInstance().followUser(null, this, mUser.getUid(), false);
                    }
                    else {
                        UserDataController.getInstance().followUser(null, this, mUser.getUid(), true);
                    }
                    break;
                }
        }

        @Override
        public void onTaskFinish(final int result, final int request, final Object entity)
        {
            // request 59: follow added, 60: follow removed
            if (result == 0) {

                // On success the flag is written into the row's model, which is passed to
                // updateRelationShip before any UI work.
                if (request == 59) {
                    mUser.setFollowing(true);
                    UserDataController.getInstance().updateRelationShip(mUser);
                }
                else if (request == 60) {
                    mUser.setFollowing(false);
                    UserDataController.getInstance().updateRelationShip(mUser);
                }
            }

            // UI work is posted so it runs on the handler's thread; the refresh makes getView
            // redraw the arrow from the updated state.
            if (mHandler != null) {
                mHandler.post(new Runnable()
                {
                    public void run()
                    {
                        if (result == 0) {
                            if (request == 59) {
                                StarApp.getMyApplication().showOkToast(mContext.getString(R.string.person_add_focus_ok));
                            }
                            else if (request == 60) {
                                StarApp.getMyApplication().showOkToast(mContext.getString(R.string.person_undo_focus_ok));
                            }
                            notifyDataSetChanged();
                        }
                        else {
                            // On failure the task's entity goes to the error toast, and the list
                            // is not refreshed.
                            StarApp.getMyApplication().showErrorToast(entity);
                        }
                    }
                });
            }
        }
    }
}
