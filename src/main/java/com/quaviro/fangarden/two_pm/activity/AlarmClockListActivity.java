/*
 * Shows the user's alarm clocks in a list and opens AlarmClockActivity to add a new one. The list
 * adapter is built on one AlarmClockHelper. initialize wires the title buttons and the list and
 * sizes the bottom background. onStart refreshes the adapter and switches between the list and an
 * empty-state layout each time the screen becomes visible.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.adapter.AlarmClockAdapter;
import com.quaviro.starapp.acthelper.AlarmClockHelper;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

public class AlarmClockListActivity extends BaseActivity {

    private AlarmClockHelper mController;
    private ListView mListView;
    private AlarmClockAdapter mAlarmClockAdapter;
    private View mShowView;

    @Override
    protected void initialize(Bundle savedInstanceState) {
        setContentView(R.layout.act_alarm_list);
        ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid), R.drawable.clock_title);
        ((ImageView)findViewById(R.id.iv_title_right)).setImageResource(R.drawable.title_btn_add_selector);

        ViewUtils.setClickListener(findViewById(R.id.iv_title_right), this);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
        ViewUtils.setClickListener(findViewById(R.id.iv_alarm_none_add), this);

        mController = new AlarmClockHelper(this);
        mListView = (ListView) findViewById(R.id.lv_alarmclock_list);
        mAlarmClockAdapter = new AlarmClockAdapter(this, mController);
        mListView.setAdapter(mAlarmClockAdapter);

        mShowView = findViewById(R.id.ll_alarmclock_list);
        initViewSize();
    }

    /**
     * Gives the background the full screen width and a height of width*417/640, pinned to the
     * parent's bottom. For a 1080-pixel-wide screen that is 450360/640 = 703 pixels after integer
     * division.
     */
    private void initViewSize() {
        Utils.initDip2px(this);

        findViewById(R.id.iv_alarm_bg).setBackgroundResource(R.drawable.clock_list_bg);
        int mBGHeight = Utils.getScreenWidth() * 417 / 640;
        android.widget.RelativeLayout.LayoutParams mParams = new android.widget.RelativeLayout.LayoutParams(Utils.getScreenWidth(), mBGHeight);
        mParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        findViewById(R.id.iv_alarm_bg).setLayoutParams(mParams);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_right:
            case R.id.iv_alarm_none_add:
                // Both add buttons do nothing while the application reports no valid network, so
                // the editor is not opened then.
                if (!StarApp.getMyApplication().isNetValid()) {
                    return;
                }
                Intent mIntent = new Intent(this, AlarmClockActivity.class);
                mIntent.putExtra("alarm_item_id", "");
                startActivity(mIntent);
                break;
            case R.id.iv_title_left:
                finish();
            default:
                break;
        }

    }

    @Override
    protected void onStart() {
        // This runs on every onStart, so the refresh and the empty check are redone whenever the
        // screen comes back into view. A count of zero hides the list container and shows the
        // ll_alarmclock_none layout; any other count does the reverse.
        mAlarmClockAdapter.notifyDataSetChanged();
        LogUtil.i("mAlarmClockAdapter.getCount():" + mAlarmClockAdapter.getCount());
        if (mAlarmClockAdapter.getCount() == 0) {
            mShowView.setVisibility(View.GONE);
            findViewById(R.id.ll_alarmclock_none).setVisibility(View.VISIBLE);
        } else {
            mShowView.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_alarmclock_none).setVisibility(View.GONE);
        }

        super.onStart();
    }
}
