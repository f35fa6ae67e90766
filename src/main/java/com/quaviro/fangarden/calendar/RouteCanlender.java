/*
 * Builds a month grid of 42 DayCell views under a weekday header and keeps it in step with mYear,
 * mMonth, the marks map and the selected day. init must run first: it sets the shared colors, text
 * size and bitmaps, builds the cells, then calls changeMonth(0) to show the current month.
 * changeMonth moves the month, drops the marks and selection, refills the cells and tells the
 * listener, which can then supply marks through updateCanlender. A tap on a marked day selects it
 * and reports it; a second tap on it clears the selection and reports showAll.
 */
package com.quaviro.fangarden.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.fangarden.common.R;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 星路历程的月历：6 行 7 列的 DayCell，上月/下月切换，有行程的日子带标记，点选标记日只看当天行程
 */
public class RouteCanlender extends LinearLayout implements View.OnClickListener, DayCell.OnItemClick {

    /**
     * OnChange fires after every month switch, including the one init makes; OnClickItem fires for
     * every tap on a day of the shown month, marked or not.
     */
    public interface OnChangeMouthListener {
        /** 切换到 year 年 mouth 月(1-12)，该月共 lastDay 天 */
        void OnChange(int year, int mouth, int lastDay);

        /** 点了 theDay 日；showAll 为 true 时取消选中，显示全月 */
        void OnClickItem(int theDay, boolean showAll);
    }

    /**
     * Six weeks cover any month: a 31-day month whose 1st falls in the last column fills 1 cell,
     * then 4 full rows of 7, then 2 more cells in the sixth row.
     */
    private static final int ROWS = 6;
    /**
     * Both the header row and fillCells count columns from this day, so changing it moves both
     * together.
     */
    private static final int FIRST_DAY_OF_WEEK = Calendar.SUNDAY;

    /**
     * Static, so every calendar instance shares these; each init overwrites the colors and text
     * size but keeps a bitmap when the one passed is null.
     */
    public static Bitmap mHitDebutBmp;
    public static Bitmap mHitDebutBmpp;
    public static int Calendar_Text;
    public static int Calendar_TextBg;
    public static float fTextSize;

    private OnChangeMouthListener mListener;
    /**
     * Row-major: the cell at row r, column c sits at r * 7 + c, which is the order fillCells walks
     * the dates.
     */
    private DayCell[] mCells = new DayCell[ROWS * 7];
    private int mYear, mMonth; // mMonth: Calendar.MONTH (0-11)
    /**
     * Day of the month (1-31) that is selected, or 0 for none; only marked days of the shown month
     * ever become selected.
     */
    private int mSelectedDay;
    /**
     * Keyed by day of the shown month; null means no marks. Replaced by updateCanlender and
     * cleared by changeMonth.
     */
    private HashMap<Integer, SchedualItem> mMarks;

    public RouteCanlender(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // The inflated layout must contain ll_calender, btn_pre_month, btn_next_month, Top_year
        // and Top_month, all looked up by id later.
        LayoutInflater.from(context).inflate(R.layout.vw_calendar_main, this);
    }

    public void init(Context context, OnChangeMouthListener listener, Bitmap debutBmp, Bitmap debutBmpp) {
        mListener = listener;
        if (debutBmp != null)
            mHitDebutBmp = debutBmp;
        if (debutBmpp != null)
            mHitDebutBmpp = debutBmpp;
        Resources res = context.getResources();
        Calendar_Text = res.getColor(R.color.Calendar_Text);
        Calendar_TextBg = res.getColor(R.color.Calendar_TextBg);
        // 14sp converted to pixels for the current screen density.
        fTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, res.getDisplayMetrics());
        DayStyle.initDayNames(context);

        // Cells are square and seven of them span the full screen width, e.g. 1080 px gives 154 px
        // per cell, the remainder dropped by integer division.
        int cellWidth = res.getDisplayMetrics().widthPixels / 7;
        LinearLayout container = (LinearLayout) findViewById(R.id.ll_calender);
        LinearLayout week = new LinearLayout(context);
        week.setBackgroundColor(res.getColor(R.color.Calendar_HeaderBg));
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setTextColor(res.getColor(R.color.Calendar_HeaderText));
            name.setText(DayStyle.getWeekDayName(DayStyle.getWeekDay(i, FIRST_DAY_OF_WEEK)));
            week.addView(name, new LinearLayout.LayoutParams(cellWidth, LayoutParams.WRAP_CONTENT));
        }
        container.addView(week);
        for (int row = 0; row < ROWS; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                DayCell cell = new DayCell(context, cellWidth, cellWidth);
                // Every cell reports its taps to OnClick below.
                cell.setItemClick(this);
                mCells[row * 7 + col] = cell;
                line.addView(cell);
            }
            container.addView(line);
        }
        findViewById(R.id.btn_pre_month).setOnClickListener(this);
        findViewById(R.id.btn_next_month).setOnClickListener(this);

        Calendar today = Calendar.getInstance();
        mYear = today.get(Calendar.YEAR);
        mMonth = today.get(Calendar.MONTH);
        // A step of 0 keeps the current month but still fills the grid and fires OnChange once.
        changeMonth(0);
    }

    /**
     * 更新本月的行程标记，key 为日期(1-31)；null 清空标记
     */
    public void updateCanlender(HashMap<Integer, SchedualItem> dayMarks) {
        // The selection is reset because the new marks may not include the day that was selected.
        mMarks = dayMarks;
        mSelectedDay = 0;
        fillCells();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_pre_month)
            changeMonth(-1);
        else if (v.getId() == R.id.btn_next_month)
            changeMonth(1);
    }

    @Override
    public void OnClick(DayCell cell) {
        // Leading and trailing days from the neighbouring months ignore taps.
        if (!cell.isActiveMonth())
            return;
        int day = cell.getDay();
        boolean marked = mMarks != null && mMarks.get(day) != null;
        // Toggle: a marked day that isn't selected becomes selected; tapping the selected day or
        // any unmarked day clears it. E.g. with 5 selected, tap 5 gives 0, tap marked 9 gives 9,
        // tap unmarked 12 gives 0.
        mSelectedDay = marked && mSelectedDay != day ? day : 0;
        for (DayCell c : mCells)
            c.setSelected(c.isActiveMonth() && c.getDay() == mSelectedDay);
        // showAll is true whenever nothing ends up selected, including taps on unmarked days.
        if (mListener != null)
            mListener.OnClickItem(day, mSelectedDay == 0);
    }

    private void changeMonth(int step) {
        Calendar cal = Calendar.getInstance();
        // clear() drops the current time fields so only year, month and day 1 are set; add then
        // rolls the year, e.g. month 11 plus 1 becomes month 0 of the next year.
        cal.clear();
        cal.set(mYear, mMonth, 1);
        cal.add(Calendar.MONTH, step);
        mYear = cal.get(Calendar.YEAR);
        mMonth = cal.get(Calendar.MONTH);
        // The old marks belong to the previous month, so none are shown until the listener
        // supplies new ones through updateCanlender.
        mMarks = null;
        mSelectedDay = 0;
        ((TextView) findViewById(R.id.Top_year)).setText(String.valueOf(mYear));
        ((TextView) findViewById(R.id.Top_month)).setText(DayStyle.getMouthName(mMonth));
        fillCells();
        // The listener gets a 1-based month and the month's length, e.g. February of a leap year
        // gives mouth 2 and lastDay 29.
        if (mListener != null)
            mListener.OnChange(mYear, mMonth + 1, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private void fillCells() {
        Calendar today = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(mYear, mMonth, 1);
        // 第一格是本月 1 日所在那一周的第一天
        cal.add(Calendar.DATE, -((cal.get(Calendar.DAY_OF_WEEK) - FIRST_DAY_OF_WEEK + 7) % 7));
        for (DayCell cell : mCells) {
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DATE);
            // Compares year, month and day only, so the time of day plays no part.
            boolean isToday = year == today.get(Calendar.YEAR) && month == today.get(Calendar.MONTH)
                    && day == today.get(Calendar.DATE);
            // Cells of the neighbouring months are inactive: they carry no mark and can't be
            // selected.
            boolean active = month == mMonth;
            cell.setData(year, month, day, isToday, false, mMonth,
                    active && mMarks != null ? mMarks.get(day) : null);
            cell.setSelected(active && day == mSelectedDay);
            cell.invalidate();
            cal.add(Calendar.DATE, 1);
        }
    }
}
