/*
 * Robolectric test of the month calendar view. It records every listener callback as a string,
 * steps back to a known month, checks the 42-cell grid, then taps cells and checks the selection
 * state and the reported days. Events are compared in order, so the list is cleared before the tap
 * sequence.
 */
package com.quaviro.fangarden.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.fangarden.common.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouteCanlenderTest
{
    /**
     * Each callback appends one line, either "change year-month-lastDay" or "day N showAll", so
     * the assertions compare plain strings in order.
     */
    private final List<String> mEvents = new ArrayList<String>();

    private final RouteCanlender.OnChangeMouthListener mListener = new RouteCanlender.OnChangeMouthListener()
    {
        public void OnChange(int year, int mouth, int lastDay)
        {
            mEvents.add("change " + year + "-" + mouth + "-" + lastDay);
        }

        public void OnClickItem(int theDay, boolean showAll)
        {
            mEvents.add("day " + theDay + " " + showAll);
        }
    };

    /**
     * Collects DayCell views depth-first in child order, so index i is the i-th cell in layout
     * order.
     */
    private static List<DayCell> cells(View view, List<DayCell> out)
    {
        if (view instanceof DayCell)
            out.add((DayCell) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                cells(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    private static void tap(View view)
    {
        long t = SystemClock.uptimeMillis();
        // A DOWN and then an UP at (5, 5), 50 ms apart and dispatched directly to the cell, act as
        // a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void laysOutTheMonthAndReportsTheTappedDay()
    {
        RouteCanlender calendar = new RouteCanlender(RuntimeEnvironment.getApplication());
        calendar.init(RuntimeEnvironment.getApplication(), mListener, null, null);
        Calendar now = Calendar.getInstance();
        // The first event comes from init and names the current month, 1-based, with its number of
        // days.
        assertEquals("change " + now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-"
                + now.getActualMaximum(Calendar.DAY_OF_MONTH), mEvents.get(0));

        // back to March 2014: the 1st is a Saturday, 31 days
        int back = (now.get(Calendar.YEAR) - 2014) * 12 + now.get(Calendar.MONTH) - Calendar.MARCH;
        // back counts the months from March 2014 to now: from May 2015 it is 12 + 4 - 2 = 14
        // presses.
        for (int i = 0; i < back; i++)
            calendar.findViewById(R.id.btn_pre_month).performClick();
        assertEquals("change 2014-3-31", mEvents.get(mEvents.size() - 1));
        List<DayCell> cells = cells(calendar, new ArrayList<DayCell>());
        // Six rows of seven cells: with the 1st at index 6, there are 6 February cells before
        // March and 42 - 6 - 31 = 5 April cells after it.
        assertEquals(42, cells.size());
        List<Integer> active = new ArrayList<Integer>();
        for (int i = 0; i < cells.size(); i++)
            if (cells.get(i).isActiveMonth())
                active.add(i);
        assertEquals(31, active.size());
        assertEquals(6, (int) active.get(0)); // 日 一 二 三 四 五 [六]
        assertEquals(1, cells.get(6).getDay());
        // Index 36 = 6 + 30 holds the 31st.
        assertEquals(31, cells.get(36).getDay());

        // a marked day is selected and shows its own items; tapping it again shows all
        HashMap<Integer, SchedualItem> marks = new HashMap<Integer, SchedualItem>();
        SchedualItem item = new SchedualItem();
        item.type = SchedualItem.TRACE_BIRTH;
        marks.put(5, item);
        calendar.updateCanlender(marks);
        mEvents.clear();
        // Index 6 holds the 1st, so 6 + 4 holds the 5th.
        DayCell fifth = cells.get(6 + 4);
        tap(fifth);
        assertTrue(fifth.getSelected());
        tap(fifth);
        assertFalse(fifth.getSelected());
        tap(cells.get(6 + 9)); // the 10th has no mark
        tap(cells.get(0)); // February's day: ignored
        // The second tap on the 5th deselects it and reports showAll true; the unmarked 10th
        // reports true at once; the February cell adds nothing.
        assertEquals(Arrays.asList("day 5 false", "day 5 true", "day 10 true"), mEvents);

        calendar.findViewById(R.id.btn_next_month).performClick();
        // Stepping forward from March reports April with 30 days.
        assertEquals("change 2014-4-30", mEvents.get(mEvents.size() - 1));
    }
}
