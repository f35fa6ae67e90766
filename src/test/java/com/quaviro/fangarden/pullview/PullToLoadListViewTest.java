/*
 * Sends synthetic drags to a PullToLoadListView laid out at 480 by 800 and records getScrollY() at
 * every onRefresh call. A negative value at that moment means the header was pulled from the top,
 * and a positive one means the footer was pulled from the bottom. setUp must run first in each
 * test, since it builds the view, adapter, listener and first layout.
 */
package com.quaviro.fangarden.pullview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every list tells a reload from a load-more in onRefresh by getScrollY() < 0.
 */
@RunWith(RobolectricTestRunner.class)
public class PullToLoadListViewTest
{
    private PullToLoadListView mPullView;
    /** getScrollY() as each onRefresh saw it */
    private final List<Integer> mRefreshScrollY = new ArrayList<Integer>();

    private void setUp(int items)
    {
        // Built on the application context; no window is needed because measure and layout are
        // forced by hand.
        mPullView = new PullToLoadListView(RuntimeEnvironment.getApplication());
        List<String> data = new ArrayList<String>();
        for (int i = 0; i < items; i++)
            data.add("item " + i);
        // With 3 items the rows are far shorter than 800, so the list sits at its top and its
        // bottom at once and can show both kinds of pull.
        mPullView.getRefreshableView().setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, data));
        mPullView.setOnRefreshListener(new PullToLoadBase.OnRefreshListener()
        {
            public void onRefresh()
            {
                mRefreshScrollY.add(mPullView.getScrollY());
            }
        });
        // Without a measure and layout the list has no children or height, so it could not tell
        // whether it sits at an edge.
        layout();
    }

    private void layout()
    {
        mPullView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        mPullView.layout(0, 0, 480, 800);
    }

    /**
     * Sends one DOWN, twenty evenly spaced MOVEs 10 ms apart, and an UP at toY, all at x 200. For
     * drag(100, 500) each move adds 20 pixels. Multiplying before dividing makes the twentieth
     * move land exactly on toY.
     */
    private void drag(int fromY, int toY)
    {
        long down = SystemClock.uptimeMillis();
        mPullView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, fromY, 0));
        for (int i = 1; i <= 20; i++)
        {
            int y = fromY + (toY - fromY) * i / 20;
            mPullView.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        mPullView.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, 200, toY, 0));
    }

    @Test
    public void pullDownReloadsAndPullUpLoadsMore()
    {
        setUp(3);

        // A 400-pixel pull from the top of the short list calls onRefresh while the view is still
        // scrolled above 0.
        drag(100, 500);
        assertEquals(1, mRefreshScrollY.size());
        assertTrue("a pull from the top reloads", mRefreshScrollY.get(0) < 0);
        assertTrue(mPullView.isRefreshing());
        mPullView.onRefreshComplete();
        assertFalse(mPullView.isRefreshing());
        // onRefreshComplete ends refreshing and scrolls the header away, back to 0.
        assertEquals(0, mPullView.getScrollY());

        // The short list is also at its bottom, so pulling up shows the footer and the recorded
        // scroll is positive.
        drag(500, 100);
        assertEquals(2, mRefreshScrollY.size());
        assertTrue("a pull from the bottom loads more", mRefreshScrollY.get(1) > 0);
        mPullView.onRefreshComplete();
        assertEquals(0, mPullView.getScrollY());
    }

    @Test
    public void shortPullsAndPullsAwayFromTheEdgesDoNotRefresh()
    {
        setUp(200);

        // released before the header shows whole: springs back
        drag(100, 140);
        assertTrue(mRefreshScrollY.isEmpty());
        assertEquals(0, mPullView.getScrollY());

        // the list is not at its bottom: the list scrolls, no load-more
        drag(500, 100);
        assertTrue(mRefreshScrollY.isEmpty());

        // scrolled into the middle: a pull down scrolls the list back
        mPullView.getRefreshableView().setSelection(100);
        layout();
        drag(100, 500);
        assertTrue(mRefreshScrollY.isEmpty());
        assertEquals(0, mPullView.getScrollY());
    }
}
