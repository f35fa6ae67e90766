/*
 * Shows a membership detail screen whose title and cabinet text depend on the level passed in the
 * launching intent. Only the year level asks TaskHelper for member info. The reply arrives through
 * processTaskFinish, which fills the member fields on success or sends the request again once on
 * failure. The mMemberInfoRetried flag links these steps, so a failing request is repeated at most
 * one time for each activity instance.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.os.Bundle;
import android.view.View;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.entity.MemberEntity;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

public class VipDetailActivity extends BaseActivity
{
    /**
     * Read from INTENT_VIP_LEVEL in initialize; it stays 0 when the extra is absent, and initView
     * treats 0 like any unknown level.
     */
    private int     mVipLevel       = 0;

    /**
     * Set before the second request goes out, so a second failure reaching processTaskFinish sends
     * no further request.
     */
    private boolean mMemberInfoRetried = false;

    // 要与Activity互相传递的参数
    
    /**
     * 伴手礼领取会员等级
     */
    public static final String INTENT_VIP_LEVEL     = "intent_vip_level";

    /**
     * 伴手礼领取会员等级
     */
    public static final int    VIP_LEVEL_MONTH      = 1;

    /**
     * 伴手礼领取会员等级
     */
    public static final int    VIP_LEVEL_QUARTER    = 2;

    /**
     * 伴手礼领取会员等级
     */
    public static final int    VIP_LEVEL_YEAR       = 4;

    @Override
    protected void initialize(Bundle savedInstanceState)
    {
        setContentView(R.layout.act_vipdetail);

        // 初始化标题栏
        ViewUtils.setViewState(findViewById(R.id.iv_title_right), View.INVISIBLE);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);

        // Read before initView, which branches on it. For example, a value of 3 matches none of
        // the constants, so the title keeps the layout's text and the month cabinet text is shown.
        mVipLevel = getIntent().getIntExtra(INTENT_VIP_LEVEL, 0);
        initView();
    }

    private void initView()
    {
        if ( mVipLevel == VIP_LEVEL_YEAR )
        {
            ViewUtils.setTextView(findViewById(R.id.tv_title_mid), getString(R.string.title_member_year));
            ViewUtils.setTextView(findViewById(R.id.vipdetail_cabinet_textview), getString(R.string.vip_detail_cabinet_year));
            // The member info request is sent only for the year level, and its result returns
            // through processTaskFinish.
            TaskHelper.getMemberInfo(this, mListener);
        }
        else
        {
            // Every level other than the year level, including 0 and unknown values, shares the
            // month cabinet text; only the title differs.
            ViewUtils.setTextView(findViewById(R.id.vipdetail_cabinet_textview),
                                  getString(R.string.vip_detail_cabinet_month));

            if ( mVipLevel == VIP_LEVEL_QUARTER )
            {
                ViewUtils.setTextView(findViewById(R.id.tv_title_mid), getString(R.string.title_member_season));
            }
            else if ( mVipLevel == VIP_LEVEL_MONTH )
            {
                ViewUtils.setTextView(findViewById(R.id.tv_title_mid), getString(R.string.title_member_month));
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_title_left:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Each field is written only when its value is non-empty, so an empty field keeps the text
     * from the layout.
     */
    private void updateMemberView(MemberEntity model)
    {
        if (model != null)
        {
            ViewUtils.setViewState(findViewById(R.id.vipdetail_memberinfo_layout), View.VISIBLE);
        }

        if (!Utils.isEmpty(model.getName()))
            ViewUtils.setTextView(findViewById(R.id.vipdetail_cabinet_name), model.getName());

        if (!Utils.isEmpty(model.getTel()))
            ViewUtils.setTextView(findViewById(R.id.vipdetail_cabinet_phone), model.getTel());

        if (!Utils.isEmpty(model.getIdCard()))
            ViewUtils.setTextView(findViewById(R.id.vipdetail_cabinet_idcard), model.getIdCard());

        if (!Utils.isEmpty(model.getZip()))
            ViewUtils.setTextView(findViewById(R.id.vipdetail_cabinet_postid), model.getZip());

        if (!Utils.isEmpty(model.getAddress()))
            ViewUtils.setTextView(findViewById(R.id.vipdetail_cabinet_address), model.getAddress());

        if (!Utils.isEmpty(model.getVipid()))
            ViewUtils.setTextView(findViewById(R.id.vipdetail_cabinet_memberNum), model.getVipid());
    }

    @Override
    protected void processTaskFinish(int result, int request, Object entity)
    {
        // 获取会员信息的请求
        if (request == 81)
        {
            // Success needs both a zero result and an entity; a zero result with a null entity
            // takes the failure branch.
            if (result == 0 && entity != null)
            {
                MemberEntity model = (MemberEntity)entity;
                updateMemberView(model);
            }
            else
            {
                // On failure the request is sent again once; a further failure only shows the error.
                if (!mMemberInfoRetried)
                {
                    mMemberInfoRetried = true;
                    TaskHelper.getMemberInfo(this, mListener);
                }
                // The error toast appears on every failure that carries an entity, including the
                // first one that triggers the repeat request.
                if (entity != null)
                    StarApp.getMyApplication().showErrorToast(entity);
            }
        }
    }
}
