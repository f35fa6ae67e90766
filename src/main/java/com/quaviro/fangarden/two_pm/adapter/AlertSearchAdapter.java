/*
 * Shows user search results taken from an AlertSearchHelper, one row per UserModel with nickname,
 * description, avatar, gender icon, uid and a verified badge. Tapping a row ends the hosting
 * Activity with result code 35 and an Intent carrying that user's uid and nickname. The screen
 * that started it for a result receives the chosen person that way.
 */
package com.quaviro.fangarden.two_pm.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.starapp.acthelper.AlertSearchHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.database.UserModel;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

public class AlertSearchAdapter extends BaseAdapter
{
    // 数据
    private AlertSearchHelper mDataHelper = null;

    // 界面对象
    private Activity mContext = null;

    private LayoutInflater layoutInflater = null;

    public AlertSearchAdapter(Activity context, AlertSearchHelper mHelper)
    {
        this.mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        mDataHelper = mHelper;
    }

    @Override
    public int getCount()
    {
        return mDataHelper.getAdapterDataSize();
    }

    @Override
    public Object getItem(int position)
    {
        return mDataHelper.getAdapterItem(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Returns the position itself as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.vw_alert_search_item, null);
            holder = new ViewHolder();
            holder.mResultLayout =
                    (RelativeLayout) convertView.findViewById(R.id.search_layout);
            holder.mName =
                    (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.mIntro =
                    (TextView) convertView.findViewById(R.id.tv_user_intro);
            holder.mUid =
                    (TextView) convertView.findViewById(R.id.tv_user_uid);
            holder.mAvatar =
                    (ImageView) convertView.findViewById(R.id.iv_person_avatar);
            holder.mVerify = convertView.findViewById(R.id.iv_user_verify);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // For a null item nothing in the row is rebound and no click listener is attached.
        UserModel user = (UserModel) getItem(position);
        if (user != null)
        {
            // The nickname is written only when Utils.isEmpty reports it as non-empty.
            if (!Utils.isEmpty(user.getNickName()))
            {
                holder.mName.setText(user.getNickName());
            }
            holder.mIntro.setText(user.getDescription());
            // Loads the avatar from getS_avatar into the row's ImageView through FileController.
            FileController.getInstance().loadImage(holder.mAvatar,
                    user.getS_avatar(), 2);
            
            //性别
            int genderRes = PersonAdapter.getGenderRes(user.getGender());
            // The gender drawable from PersonAdapter.getGenderRes is placed at the right end of
            // the name text.
            holder.mName.setCompoundDrawablesWithIntrinsicBounds(0, 0, genderRes, 0);
            // The uid is wrapped in parentheses, so uid 1024 shows as "(1024)".
            holder.mUid.setText("("+user.getUid()+")");
            // The badge is shown or hidden on every bind, so a recycled row never keeps the
            // previous user's badge.
            if (ViewUtils.parseBool(user.getIsVerified()))
            {
                holder.mVerify.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.mVerify.setVisibility(View.GONE);
            }
            
            // Each bind makes a new OnClick that captures this row's user.
            OnClick click = new OnClick(user);
            ViewUtils.setClickListener(holder.mResultLayout, click);
        }

        return convertView;
    }

    class OnClick implements View.OnClickListener
    {
        private UserModel mUser = null;

        public OnClick(UserModel user)
        {
            this.mUser = user;
        }

        @Override
        public void onClick(View v)
        {
            // Only clicks on the search_layout view act; any other id does nothing.
            switch (v.getId())
            {
                case R.id.search_layout:
                    if (mUser != null)
                    {
                        Intent intent = new Intent();
                        intent.putExtra("person_id", mUser.getUid());
                        intent.putExtra("person_name", mUser.getNickName());
                        // setResult runs before finish so the caller receives this result and its
                        // extras.
                        mContext.setResult(35, intent);
                        mContext.finish();
                    }
                    break;
            }
        }
    }

    /**
     * Kept in the row view's tag so recycled rows reuse the same views.
     */
    class ViewHolder
    {

        RelativeLayout mResultLayout = null;

        ImageView mAvatar = null;

        TextView mName = null;

        TextView mIntro = null;
        
        private TextView mUid;
        
        View mVerify = null;

    }

}
