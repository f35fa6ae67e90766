/*
 * Lists the alarm clocks held by an AlarmClockHelper, showing each alarm's hour, minute, am/pm
 * text and week text, with an on/off button whose background follows the stored state. Count and
 * items are read from the helper on each call, so the adapter keeps no list of its own. Each bound
 * row gets one ItemClickListener tied to its AlarmClockModel. A tap on the row opens
 * AlarmClockActivity for that alarm's id. A tap on the button flips the state, saves it through
 * the helper, cancels or schedules the alarm with AlarmClockReciever, and redraws the list.
 */
package com.quaviro.fangarden.two_pm.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.activity.AlarmClockActivity;
import com.quaviro.fangarden.two_pm.reciever.AlarmClockReciever;
import com.quaviro.starapp.acthelper.AlarmClockHelper;
import com.quaviro.starapp.database.AlarmClockModel;
import com.quaviro.tools.utils.ViewUtils;

public class AlarmClockAdapter extends BaseAdapter
{

    private LayoutInflater mInflater;

    private Activity mContext;

    /**
     * getCount uses getAlarmListSize while getItem indexes getAlarmClockList, so every position
     * below that size must be valid in the list.
     */
    private AlarmClockHelper mController;

    public AlarmClockAdapter(Activity context, AlarmClockHelper controller)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mController = controller;
    }

    @Override
    public int getCount()
    {
        return mController.getAlarmListSize();
    }

    @Override
    public AlarmClockModel getItem(int position)
    {
        // Indexes the helper's list directly, so a position outside it throws from the list's get.
        return mController.getAlarmClockList().get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.vw_alarmclock_item, null);
            holder = new ViewHolder();
            holder.mHourText =
                    (TextView) convertView.findViewById(R.id.alarmclock_item_time_hour);
            holder.mMinuteText =
                    (TextView) convertView.findViewById(R.id.alarmclock_item_time_minute);
            holder.mAPText = (TextView) convertView.findViewById(R.id.alarmclock_item_apm);
            holder.mWeekText = (TextView) convertView.findViewById(R.id.alarmclock_item_week);
            holder.mOnOffBtn =
                    (ImageButton) convertView.findViewById(R.id.alarmclock_item_onoff_btn);
            holder.mItemLayout =
                    (LinearLayout) convertView.findViewById(R.id.alarmclock_item_layout);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        AlarmClockModel alarmModel = getItem(position);
        if (alarmModel == null)
        {
            convertView = null;
        }
        else
        {
            holder.mHourText.setText(alarmModel.getHour());
            holder.mMinuteText.setText(alarmModel.getMinute());
            holder.mAPText.setText(alarmModel.getAmpm());
            holder.mWeekText.setText(alarmModel.getWeek());
            if (alarmModel.getOnoff())
            {
                holder.mOnOffBtn.setBackgroundResource(R.drawable.push_set_on_btn);
            }
            else
            {
                holder.mOnOffBtn.setBackgroundResource(R.drawable.push_set_off_btn);
            }
            // A new listener per bind captures this row's model, so a recycled view acts on the
            // alarm it now shows, not the one it showed before.
            ItemClickListener listener = new ItemClickListener(alarmModel);
            ViewUtils.setClickListener(holder.mOnOffBtn, listener);
            ViewUtils.setClickListener(holder.mItemLayout, listener);
        }
        return convertView;
    }

    private class ItemClickListener implements View.OnClickListener
    {
        private AlarmClockModel mAlarmModel;

        public ItemClickListener(AlarmClockModel alarmClockModel)
        {
            this.mAlarmModel = alarmClockModel;
        }

        /**
         * The same listener serves the row layout and the on/off button; the clicked view's id
         * picks the action.
         */
        @Override
        public void onClick(View v)
        {

            if (v != null)
            {
                switch (v.getId())
                {
                    case R.id.alarmclock_item_layout:
                        if (mAlarmModel != null)
                        {
                            Intent intent = new Intent(mContext, AlarmClockActivity.class);
                            // The id is sent as a String under "alarm_item_id", the same String
                            // form passed to startAlarm and cancelAlarm.
                            intent.putExtra("alarm_item_id",
                                    String.valueOf(mAlarmModel.getId()));
                            mContext.startActivity(intent);
                        }
                        break;
                    case R.id.alarmclock_item_onoff_btn:

                        // The model is changed before updateAlarmClock, so the saved copy holds
                        // the new state. When switching on, the hour and minute strings go through
                        // Integer.parseInt: "07" and "30" schedule 7 and 30. Text that isn't a
                        // whole number throws NumberFormatException after the update has already
                        // run.
                        if (mAlarmModel.getOnoff())
                        {
                            // 闹钟关闭
                            mAlarmModel.setOnoff(false);
                            mController.updateAlarmClock(mAlarmModel);
                            mController.cancelAlarm(String.valueOf(mAlarmModel.getId()),
                                    AlarmClockReciever.class);
                        }
                        else
                        {
                            mAlarmModel.setOnoff(true);
                            // 闹钟开启
                            mController.updateAlarmClock(mAlarmModel);
                            mController.startAlarm(String.valueOf(mAlarmModel.getId()),
                                    Integer.parseInt(mAlarmModel.getHour()),
                                    Integer.parseInt(mAlarmModel.getMinute()),
                                    AlarmClockReciever.class);
                        }
                        // Redraws so the button background is chosen again from the flipped
                        // getOnoff value.
                        AlarmClockAdapter.this.notifyDataSetChanged();
                        break;
                }
            }
        }

    }

    /**
     * Kept in the row view's tag so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder
    {
        public TextView mHourText;

        public TextView mMinuteText;

        private TextView mWeekText;

        private ImageButton mOnOffBtn;

        public TextView mAPText;

        private LinearLayout mItemLayout;
    }

}
