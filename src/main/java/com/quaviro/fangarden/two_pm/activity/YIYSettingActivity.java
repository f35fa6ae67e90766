/*
 * Settings screen for the shake feature. It opens the description, picture list and user list
 * screens, and toggles a shake-music flag stored through FileController. The music button's
 * background is set from that flag when the screen opens and again after each toggle.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quaviro.fangarden.activity.BaseFragmentActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.tools.utils.ViewUtils;

public class YIYSettingActivity extends BaseFragmentActivity
{
    private View mMusicBtn;

    @Override
    protected void initialize(Bundle savedInstanceState)
    {
        setContentView(R.layout.act_yiy_setting);
        ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid), R.drawable.shake_setting_title);
        ViewUtils.setViewState(findViewById(R.id.iv_title_right), View.INVISIBLE);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);

        ViewUtils.setClickListener(findViewById(R.id.rl_yiy_setting_detail), this);
        // Kept as a field because onClick changes its background after each toggle.
        mMusicBtn = findViewById(R.id.yiy_set_music_btn);
        ViewUtils.setClickListener(findViewById(R.id.yiy_set_music_btn), this);
        ViewUtils.setClickListener(findViewById(R.id.rl_yiy_setting_pic), this);
        ViewUtils.setClickListener(findViewById(R.id.rl_yiy_setting_user), this);

        if (FileController.getInstance().getShakeMusic())
        {
            mMusicBtn.setBackgroundResource(R.drawable.push_set_on_btn);
        }
        else
        {
            mMusicBtn.setBackgroundResource(R.drawable.push_set_off_btn);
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
            case R.id.rl_yiy_setting_detail:
                Intent intent0 = new Intent(this, YIYDescriptionActivity.class);
                startActivity(intent0);
                break;
            case R.id.yiy_set_music_btn:
                // The background below is chosen from the value read back after setShakeMusic, not
                // from oldValue.
                boolean oldValue = FileController.getInstance().getShakeMusic();
                FileController.getInstance().setShakeMusic(!oldValue);
                if (FileController.getInstance().getShakeMusic())
                {
                    mMusicBtn.setBackgroundResource(R.drawable.push_set_on_btn);
                }
                else
                {
                    mMusicBtn.setBackgroundResource(R.drawable.push_set_off_btn);
                }
                break;
            case R.id.rl_yiy_setting_pic:
                Intent intent1 = new Intent(this, YIYPicListActivity.class);
                startActivity(intent1);
                break;
            case R.id.rl_yiy_setting_user:
                Intent intent2 = new Intent(this, YIYUserListActivity.class);
                startActivity(intent2);
                break;
        }
    }

}
