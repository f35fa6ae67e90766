/*
 * Shows one applicant's request message read-only: the UserShortInfo passed under SEND_DATA
 * supplies the avatar, nickname and message text, and the left title button closes the screen.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.fangarden.activity.BaseFragmentActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.entity.UserShortInfo;
import com.quaviro.tools.utils.ViewUtils;

/**
 * 查看 增加申请好友的内容
 * 
 */
public class ShowGroupMsgActivity extends BaseFragmentActivity {

    /**
     * Intent extra key under which the caller must put a serializable UserShortInfo.
     */
    public static final String SEND_DATA = "send_data";

    @Override
    protected void initialize(Bundle savedInstanceState) {
        setContentView(R.layout.act_seng_msg_show);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
        ViewUtils.setViewState(findViewById(R.id.iv_title_right), View.GONE);
        ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid), R.drawable.group_msg_title);
        
        TextView editText = (TextView) findViewById(R.id.et_info_content);
        TextView tvNick = (TextView) findViewById(R.id.tv_person_nick);
        if (getIntent() != null) {
            // Avatar, message and nickname all come from this one extra, so it must be present
            // whenever the screen has an intent.
            UserShortInfo shortInfo = (UserShortInfo) getIntent().getSerializableExtra(SEND_DATA);
            ImageView headImg = (ImageView) findViewById(R.id.iv_person_avatar);
            FileController.getInstance().loadImage(headImg, shortInfo.getAvatar(), 2);
            editText.setText(shortInfo.getContent());
            tvNick.setText(shortInfo.getNick());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; other clicks do nothing.
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            default:
                break;
        }
    }
}
