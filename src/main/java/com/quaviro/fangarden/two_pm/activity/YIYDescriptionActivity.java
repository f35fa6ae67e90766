/*
 * Shows a static description page with an image title and a back button that finishes the
 * activity; it keeps no state and sends no requests.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.os.Bundle;
import android.view.View;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.tools.utils.ViewUtils;

public class YIYDescriptionActivity extends BaseActivity
{
    @Override
    public void onClick(final View v)
    {
        // Only the back button is registered, and other IDs match no case.
        switch (v.getId())
        {
            case R.id.iv_title_left:
                finish();
                break;
        }
    }

    @Override
    protected void initialize(final Bundle savedInstanceState)
    {
        setContentView(R.layout.act_yiy_about);

        ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid), R.drawable.description_title);

        ViewUtils.setViewState(findViewById(R.id.iv_title_right), View.INVISIBLE);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
    }
}
