/*
 * Inflates a profile header and fills it from a UserModel in updateUserModel: avatar, name, gender
 * icon, intro, and follow and fan counts. The lower block then takes one of two paths. For a
 * non-star user it shows the user's own credit, VIP level and fan-club line at once. For a star it
 * calls TaskHelper.getRankFirst with request 124 and fills the star block later, when onTaskFinish
 * gets the result and posts back through the Handler made in the constructor. showVipInfo picks
 * which block to fill and passes its views to showCreditInfo, which writes the experience text and
 * VIP badge.
 */
package com.quaviro.fangarden.two_pm.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.activity.PersonInfoActivity;
import com.quaviro.fangarden.two_pm.activity.VipDetailActivity;
import com.quaviro.fangarden.two_pm.adapter.PersonAdapter;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.database.UserModel;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

import java.util.ArrayList;

public class PersonInfoHeader extends RelativeLayout implements ITaskListener {
    private ImageView   mAvatar;
    private TextView    mNameView;
    private TextView    mIntroView;

    private TextView    mListenNum;
    private TextView    mFansNum;
    private TextView    mFrom;
    private ImageView mGender;

    /**
     * Created in the constructor, so it is bound to the thread that builds the view; onTaskFinish
     * posts through it so view changes run on that thread.
     */
    private Handler mHandler;

    private View mStarVipInfo;
    private View mNotStarVipInfo;

    private Context mContext;

    public PersonInfoHeader(Context context) {
        super(context);
        mContext = context;
        mHandler = new Handler();
        // Inflating with this as root puts the layout's children directly under this
        // RelativeLayout, so lookups on parent search this view's own tree.
        View parent = LayoutInflater.from(context).inflate(R.layout.vw_person_info_header, this);
        // The avatar is looked up inside its frame because showVipInfo also finds an
        // iv_person_avatar inside the star VIP block.
        mAvatar = (ImageView) parent.findViewById(R.id.fl_person_avatar).findViewById(R.id.iv_person_avatar);
        mAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mNameView = (TextView) parent.findViewById(R.id.tv_person_name);
        mIntroView = (TextView) parent.findViewById(R.id.tv_person_intro);
        mListenNum = (TextView) parent.findViewById(R.id.tv_person_num_focus);
        mFansNum = (TextView) parent.findViewById(R.id.tv_person_num_fans);

        mFrom = ((TextView) parent.findViewById(R.id.tv_person_from));

        mGender = (ImageView) parent.findViewById(R.id.iv_user_gender);

        mStarVipInfo = parent.findViewById(R.id.ll_star_vip);
        mNotStarVipInfo = parent.findViewById(R.id.ll_not_star_vip);
    }

    /**
     * A null info does nothing and leaves the previous content on screen. The star path never
     * touches the non-star block's visibility, and the non-star path never touches the star block.
     */
    public void updateUserModel(UserModel info,boolean isStar) {
        if (info != null) {

            FileController.getInstance().loadImage(mAvatar, info.getL_avatar(), 2);
            LogUtil.i("头像"+info.getL_avatar());
            ViewUtils.setTextView(mNameView, info.getNickName());
            LogUtil.i("个人中心的用户名"+info.getNickName());

            if (mGender != null) {
                // A result of 0 means no drawable applies, so the icon is hidden rather than left
                // showing an earlier user's gender.
                int genderRes = PersonAdapter.getGenderRes(info.getGender());
                if (genderRes != 0) {
                    mGender.setVisibility(View.VISIBLE);
                    mGender.setBackgroundResource(genderRes);
                } else {
                    mGender.setVisibility(View.GONE);
                }
            }

            if (!Utils.isEmpty(info.getDescription())) {
                // The description is parsed as HTML before display, and the view is set to GONE
                // when the description is empty so it takes no space.
                ViewUtils.setTextView(mIntroView, Utils.parseHtml(info.getDescription()));
                ViewUtils.setViewState(mIntroView, View.VISIBLE);
            }else{
                ViewUtils.setViewState(mIntroView, View.GONE);
            }
            ViewUtils.setTextView(mListenNum, info.getFriend_num());
            ViewUtils.setTextView(mFansNum, info.getFollower_num());

            //是否是明星
            if (isStar) {
                // Nothing is shown here yet; the star block is filled only when onTaskFinish
                // receives request 124 with result 0.
                TaskHelper.getRankFirst(mContext ,this ,124);
            }else {
                if(mNotStarVipInfo != null){
                    mNotStarVipInfo.setVisibility(View.VISIBLE);
                    showVipInfo(info, false);
                    // The fan-club line needs both a non-empty name and a positive id; for example
                    // an id that parses to 0 hides the line.
                    if(!Utils.isEmpty(info.getFanclub()) && ViewUtils.parseInt(info.getFanclubId()) > 0){
                        mFrom.setVisibility(View.VISIBLE);
                        mFrom.setText(info.getFanclub());
                        // Non-managers get their compound drawables cleared, so any icon the
                        // layout places beside the fan-club name stays only for managers.
                        if(!ViewUtils.parseBool(info.getIsManager())){
                            mFrom.setCompoundDrawablesWithIntrinsicBounds(null, null,null, null);
                        }
                    }else{
                        mFrom.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * 改变粉丝数目
     */
    public void updateFanNum(boolean add) {
        // The current count is read back from the displayed text, so this relies on the view
        // holding a plain integer; for example "12" becomes "13" when add is true and "11" when it
        // is false. Text that is not an integer makes parseInt throw NumberFormatException.
        int oldNum = Integer.parseInt(mFansNum.getText().toString().trim());
        if (add) {
            mFansNum.setText((oldNum + 1) + "");
        } else {
            mFansNum.setText((oldNum - 1) + "");
        }
    }

    /**
     * 展示明星或者普通VIP信息
     */
    @SuppressWarnings("deprecation")
    private void showVipInfo(final UserModel user, boolean isStar) {
        // The star branch fills mStarVipInfo with the ranked user's avatar, nickname and credit
        // info, and makes that avatar open PersonInfoActivity. The non-star branch fills only the
        // credit views inside mNotStarVipInfo.
        if (isStar) {
            ImageView avatar = (ImageView) mStarVipInfo.findViewById(R.id.iv_person_avatar);
            FileController.getInstance().loadImage(avatar, user.getS_avatar(),2);

            TextView nick = (TextView) mStarVipInfo.findViewById(R.id.tv_manager_name);
            ViewUtils.setTextView(nick, user.getNickName());

            TextView vipInfo = (TextView) mStarVipInfo.findViewById(R.id.tv_person_vip_info);

            ImageView viplevel = (ImageView) mStarVipInfo.findViewById(R.id.iv_cabinet_level);
            showCreditInfo(user, vipInfo, viplevel);
            avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // startActivityForResult delivers result code 14 to the hosting Activity, and
                    // the cast requires mContext to be an Activity.
                    Intent intent = new Intent();
                    intent.setClass(mContext, PersonInfoActivity.class);
                    intent.putExtra("person_id", user.getUid());
                    intent.putExtra("person_name", user.getNickName());
                    ((Activity)mContext).startActivityForResult(intent, 14);
                }
            });
        } else {
            TextView vipInfo = (TextView) mNotStarVipInfo.findViewById(R.id.tv_person_vip_info);
            ImageView viplevel = (ImageView) mNotStarVipInfo.findViewById(R.id.iv_cabinet_level);
            showCreditInfo(user, vipInfo, viplevel);
        }
    }

    /**
     * A null level counts as 0. Levels 1, 2 and 4 set the cabinet_vip_level_1, _2 and _3
     * backgrounds. Any other value leaves the view's background as it was.
     */
    public static void showVipLevel(Integer vip_vlevel, ImageView viplevel) {
        int vipLevel = 0;
        if (vip_vlevel != null) {
            vipLevel = vip_vlevel;
        }
        if (vipLevel == 1) {
            viplevel.setBackgroundResource(R.drawable.cabinet_vip_level_1);
        } else if (vipLevel == 2) {
            viplevel.setBackgroundResource(R.drawable.cabinet_vip_level_2);
        } else if (vipLevel == 4) {
            viplevel.setBackgroundResource(R.drawable.cabinet_vip_level_3);
        }
    }
    
    /**
     * This field is shared by every showCreditInfo call, so a badge's click listener reads the
     * level from the most recent call, not from the call that set it.
     */
    private int vipLevelNum = 0;
    /**
     * 显示经验值，vip等级
     */
    private void showCreditInfo(final UserModel user, TextView textView, ImageView viplevel) {
        boolean isVerify = ViewUtils.parseBool(user.getIsVerified());
        LogUtil.i("isVerify:" + isVerify);
        vipLevelNum = ViewUtils.parseInt(user.getVipLevel());
        showVipLevel(vipLevelNum, viplevel);
        
        // The listener is set only for positive levels; at level 0 any listener set by an earlier
        // call stays on the view.
        if(vipLevelNum > 0){
            viplevel.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent vipIntent = new Intent( mContext, VipDetailActivity.class);
                    vipIntent.putExtra("intent_vip_level", vipLevelNum);
                    mContext.startActivity(vipIntent);
                }
            });
        }
        
        // The verified badge is always taken from the non-star block, even when the star block is
        // the one being filled.
        if (mNotStarVipInfo != null) {
            View vipView = mNotStarVipInfo.findViewById(R.id.iv_verified);
            if (vipView != null) {
                if(isVerify){
                    vipView.setVisibility(View.VISIBLE);
                    vipView.setBackgroundResource(R.drawable.user_verify_icon);
                }else{
                    vipView.setVisibility(View.GONE);
                }
            }
        }

        // For example, credit "350" with level 1 gives the cabinet_experience string, " 350", a
        // run of spaces, then the cabinet_viplevel string. With level 0 and not verified, only the
        // experience part is shown.
        StringBuilder builder = new StringBuilder();
        builder.append(mContext.getString(R.string.cabinet_experience) + " ");
        builder.append(ViewUtils.parseInt(user.getCredit()));
        if (vipLevelNum > 0 || isVerify) {
            builder.append("         ");
            builder.append(mContext.getString(R.string.cabinet_viplevel));
            builder.append(" ");
        }
        ViewUtils.setTextView( textView,builder.toString());
    }

    @Override
    public void onTaskFinish(final int result,final int request ,final Object entity) {
        // The task may report from another thread, so all view work is posted to mHandler.
        if(mHandler!=null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only request 124 with result 0 shows the star block; any other result leaves
                    // it as it was.
                    if(request == 124) {
                        if(result == 0){
                            mStarVipInfo.setVisibility(View.VISIBLE);
                            if (entity != null) {
                                try {
                                    @SuppressWarnings("unchecked")
                                    ArrayList<UserModel> items = (ArrayList<UserModel>) entity;
                                    if (items.size() > 0) {
                                        showVipInfo(items.get(0),true);
                                    } 
                                } catch (Exception e) {
                                    LogUtil.e(e.getMessage());
                                }
                            }
                        }
                    }
                }
            });
        }
    }
}
