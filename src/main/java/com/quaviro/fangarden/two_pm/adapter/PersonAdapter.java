/*
 * Fills a list of user rows from a PersonListHelper, using a type code to pick the list. Each row
 * shows a name, gender icon, verified mark, an intro or VIP credit, a rank badge for type 13, and
 * a follow button. The row count is cached in notifyDataSetChanged, so callers must notify after
 * the helper's data or the type changes before any rows appear. Each bound row gets an
 * ItemClickListener: tapping the row opens PersonInfoActivity, and tapping the arrow starts a
 * follow or unfollow task through UserDataController. The task's callback updates the row's model,
 * then posts toasts and a list refresh to the Handler built in the constructor.
 */
package com.quaviro.fangarden.two_pm.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.activity.PersonInfoActivity;
import com.quaviro.starapp.acthelper.PersonListHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.UserModel;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

/**
 * 个人页列表Adapter
 * 
 */
public class PersonAdapter extends BaseAdapter
{
    private Activity        mContext     = null;
    private LayoutInflater  mInflater    = null;
    private PersonListHelper      mDataHelper = null;
    /**
     * Built without a Looper argument, so it is bound to the looper of the thread that runs the
     * constructor; onTaskFinish uses it to move toast and refresh work onto that thread.
     */
    private Handler              mHandler     = null;
    /**
     * Prefix for the type 13 intro line: the cabinet_experience string plus one space, with the
     * credit value appended in getView.
     */
    protected String        vipHint      = "";
    /**
     * Passed to every helper call to choose which list the helper serves.
     */
    protected  int mType;

    public PersonAdapter(Activity context, int type, PersonListHelper personListHelper)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mHandler = new Handler();
        mDataHelper = personListHelper;
        mType = type;
        vipHint = mContext.getString(R.string.cabinet_experience) + " ";
    }

    /**
     * Only stores the type; the count and rows stay on the old type until notifyDataSetChanged is
     * called.
     */
    public void setState(int type)
    {
        mType = type;
    }

    /**
     * The helper's list changes on the task's thread; the count is taken when the list is told of
     * the change (on the UI thread), so the ListView never sees a count it was not told about.
     */
    private int mCount;

    @Override
    public void notifyDataSetChanged()
    {
        // With no helper the previous count is kept.
        if (mDataHelper != null)
            mCount = mDataHelper.adapterDataSize(mType);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // Zero until the first notifyDataSetChanged, since mCount starts at its default.
        return mCount;
    }

    @Override
    public UserModel getItem(int position)
    {
        // Reads straight from the helper, unlike getCount, so it sees the helper's current list
        // for the current type.
        return mDataHelper.adapterItem(mType, position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // Child views are looked up only for a newly inflated row; a recycled row reuses the
        // holder stored in its tag.
        if(convertView==null){
            convertView = mInflater.inflate(R.layout.vw_person_item, null);
            holder = new ViewHolder();
            holder.mName = (TextView)convertView.findViewById(R.id.tv_user_name);
            holder.mIntro = (TextView)convertView.findViewById(R.id.tv_user_intro);
            holder.mAvatar = (ImageView)convertView.findViewById(R.id.iv_person_avatar);
            holder.mArrow = (ImageView)convertView.findViewById(R.id.iv_arrow);
            holder.mPersonLayout=(LinearLayout) convertView.findViewById(R.id.ll_person_layout);
            holder.mRankNum=(TextView) convertView.findViewById(R.id.tv_tank_num);
            holder.mVerify=convertView.findViewById(R.id.iv_user_verify);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        
        UserModel user = getItem(position);
        // Each view below is set for both outcomes, because a recycled row still shows the
        // previous user's state.
        if(user!=null){
            // type 13: VIP ranking list
            if(mType==13)
            {
                ViewUtils.setViewState(holder.mIntro, View.VISIBLE);
                // Example: with a credit of 120 the intro reads the cabinet_experience text, a
                // space, then 120.
                holder.mIntro.setText(new StringBuilder(vipHint).append(ViewUtils.parseInt(user.getCredit())).toString());
            }else{
                // Outside type 13 the intro shows the description parsed as HTML, and is hidden
                // when the description is empty.
                if(Utils.isEmpty(user.getDescription())){
                    ViewUtils.setViewState(holder.mIntro, View.GONE);
                }else{
                    ViewUtils.setViewState(holder.mIntro, View.VISIBLE);
                    holder.mIntro.setText(Utils.parseHtml(user.getDescription()));
                }
            }
            
            if(ViewUtils.parseBool(user.getIsVerified())){
                holder.mVerify.setVisibility(View.VISIBLE);
            }else{
                holder.mVerify.setVisibility(View.GONE);
            }
            
            boolean following = user.getFollowing();
            boolean followMe = user.getFollowMe();
            // A cached entry from UserDataController, when present, overrides both follow flags
            // carried by the list item, so the row shows the controller's relationship rather than
            // the item's copy.
            UserModel userNew = UserDataController.getInstance().getUserInfo(user.getUid());
            if(userNew != null){
                following = ViewUtils.parseBool(userNew.getFollowing());
                followMe = ViewUtils.parseBool(userNew.getFollowMe());
            }
            
            // Mutual following picks the mutual icon and following alone picks the unfollow icon;
            // otherwise, including when only the other user follows, the follow icon is used.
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
            
            int sex = getGenderRes(user.getGender());
            holder.mName.setCompoundDrawablesWithIntrinsicBounds(0, 0, sex, 0);
            // Outside type 13 the rank view is hidden, so a reused row does not keep a rank
            // badge.
            if(13==mType){
                ViewUtils.setViewState(holder.mRankNum, View.VISIBLE);
                // Positions 0 to 2 get their own badge and all later positions share rank_item_4;
                // the text is one-based, so position 4 shows 5.
                if(position == 0)
                    holder.mRankNum.setBackgroundResource(R.drawable.rank_item_1);
                else if(position==1){
                    holder.mRankNum.setBackgroundResource(R.drawable.rank_item_2);
                }
                else if(position==2){
                    holder.mRankNum.setBackgroundResource(R.drawable.rank_item_3);
                }else{
                    holder.mRankNum.setBackgroundResource(R.drawable.rank_item_4);
                }
                holder.mRankNum.setText(new StringBuilder("").append(position+1).toString());
            }else{
                ViewUtils.setViewState(holder.mRankNum, View.GONE);
            }
            // One listener per bind serves both the row and the arrow; it holds this row's model
            // for the click and for the task callback.
            ItemClickListener listener = new ItemClickListener(user);
            // On the signed-in user's own row, the name and avatar come from the self record. The
            // arrow is made INVISIBLE, so it keeps its space, and its listener is removed so that
            // row offers no follow action.
            if(UserDataController.getInstance().isSelf(user.getUid())){
                UserModel item = UserDataController.getInstance().getSelfInfo();
                FileController.getInstance().loadImage(holder.mAvatar, item.getS_avatar(), 2);
                holder.mName.setText(item.getNickName());
                ViewUtils.setViewState(holder.mArrow, View.INVISIBLE);
                ViewUtils.setClickListener(holder.mArrow, null);
            }
            else{
                ViewUtils.setViewState(holder.mArrow, View.VISIBLE);
                ViewUtils.setClickListener(holder.mArrow, listener);
                FileController.getInstance().loadImage(holder.mAvatar, user.getS_avatar(), 2);
                holder.mName.setText(user.getNickName());
            }
            
            ViewUtils.setClickListener(holder.mPersonLayout, listener);
        }
        
        return convertView;
    }
    
    protected class ViewHolder{
        public TextView mName;
        public TextView mIntro;
        public ImageView mAvatar;
        public ImageView mArrow;
        public LinearLayout mPersonLayout;
        private TextView mRankNum;
        private View mVerify;
    }
    
    private class ItemClickListener implements android.view.View.OnClickListener, ITaskListener
    {
        /**
         * The model bound when the row was drawn; onTaskFinish writes the new follow flag into it.
         */
        private UserModel mUser;
        
        public ItemClickListener(UserModel user){
            mUser = user;
        }
        
        @Override
        public void onClick(View v)
        {
            if(v!=null){
                // The same listener is set on the row layout and on the arrow, so the clicked
                // view's id decides the action.
                switch(v.getId()){
                case R.id.ll_person_layout:
                    if(mUser!=null){
                        Intent intent = new Intent();
                        intent.setClass(mContext, PersonInfoActivity.class);
                        intent.putExtra("person_id", mUser.getUid());
                        intent.putExtra("person_name", mUser.getNickName());
                        // Started for a result with request code 14, so the hosting activity
                        // receives the result when the profile closes.
                        mContext.startActivityForResult(intent, 14);
                    }
                    break;
                case R.id.iv_arrow:
                    // Follow state is read again at click time, preferring the controller's cached
                    // entry, and the request is its opposite: following sends an unfollow request
                    // (false), otherwise a follow request (true).
                    boolean following = ViewUtils.parseBool(mUser.getFollowing());

                    UserModel user = UserDataController.getInstance().getUserInfo(mUser.getUid());
                    if (user != null) {
                        following = ViewUtils.parseBool(user.getFollowing());
                    }

                    LogUtil.i("following:" + following);
                    if (following) {
                        // This listener is passed as the task callback, so the outcome returns to
                        // onTaskFinish with its request code.
                        UserDataController.getInstance().followUser(null, this, mUser.getUid(), false);
                    }
                    else {
                        UserDataController.getInstance().followUser(null, this, mUser.getUid(), true);
                    }
                    break;
                }
            }
        }

        @Override
        public void onTaskFinish(final int result, final int request, final Object entity)
        {
            // request 59: follow added, 60: follow removed
            if (result == 0) {
            	// Result 0 counts as success; the model update happens on the calling thread, and
            	// only the UI work below is posted.
            	if (request == 59) {
            	    mUser.setFollowing(true);
                    UserDataController.getInstance().updateRelationShip(mUser);
                }
                else if (request == 60) {
                    mUser.setFollowing(false);
                    UserDataController.getInstance().updateRelationShip(mUser);
                }
            }
            
            // Toasts and the refresh run through the handler, so they happen on the handler's
            // thread rather than the task's.
            if(mHandler!=null){
                mHandler.post(new Runnable(){
                    @Override
                    public void run()
                    {
                        if (result == 0) {
                            if (request == 59) {
                                StarApp.getMyApplication().showOkToast(mContext.getString(R.string.person_add_focus_ok));
                            }
                            else if (request == 60) {
                                StarApp.getMyApplication().showOkToast(mContext.getString(R.string.person_undo_focus_ok));
                            }
                            LogUtil.i("user:"+mUser);
                            // Recounts through the override above and redraws, so the arrow icon
                            // picks up the new follow state.
                            notifyDataSetChanged();
                        }
                        else {
                            // On failure the task's entity is handed to the error toast, and the
                            // list is left as it is.
                            StarApp.getMyApplication().showErrorToast(entity);
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Maps a gender string to a drawable id by substring. "f" is tested first, so "female" (which
     * also contains "m") gives the female icon, while "male" gives the male icon. Null, empty or
     * other text gives 0, which setCompoundDrawablesWithIntrinsicBounds treats as no drawable.
     * SearchAdapter also calls this method.
     */
    public static int getGenderRes(String gender){
        int res = 0;
        if(!Utils.isEmpty(gender) && gender.contains("f"))
            res = R.drawable.female_icon;
        else if(!Utils.isEmpty(gender) && gender.contains("m"))
            res = R.drawable.male_icon;
        return res;
    }
}
