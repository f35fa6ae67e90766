/*
 * Shows PositionDialog over a plain activity and checks that its two wheels start on the given
 * province and city, that dragging moves them line by line with the city list following the
 * province, and that OK hands the listener the pair. A second showDialog on the same dialog checks
 * the fallback for an unknown place.
 */
package com.quaviro.fangarden.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.quaviro.fangarden.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PositionDialogTest
{
    /**
     * Filled only by the listener, which also fails the test if the dialog reports a cancel.
     */
    private Object mResult;

    @Test
    public void wheelsShowTheGivenPlaceAndOkReturnsThePlacePicked()
    {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PositionDialog dialog = new PositionDialog(activity);
        dialog.setListener(new PositionDialog.MyAlertListener()
        {
            @Override
            public void onResult(boolean canceled, Object result)
            {
                assertFalse(canceled);
                mResult = result;
            }
        });
        dialog.showDialog("广东", "深圳");
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        WheelView province = (WheelView) shown.findViewById(R.id.wheel_province);
        WheelView city = (WheelView) shown.findViewById(R.id.wheel_city);
        assertEquals("广东", shownItem(province));
        assertEquals("深圳", shownItem(city));

        // Dragging the province wheel up by one line brings the next province and its cities.
        float h = 40 * activity.getResources().getDisplayMetrics().density;
        // Moving from y=100 to 100-h drags exactly one line height upward; a line is taken to be
        // 40 dp, scaled by density to pixels.
        drag(province, 100, 100 - h);
        assertEquals("广西", shownItem(province));
        assertEquals("南宁", shownItem(city));
        // Twice the line height moves the city wheel two items on from the first city of the new
        // province.
        drag(city, 100, 100 - 2 * h);
        assertEquals("桂林", shownItem(city));

        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled in case the result is delivered through a posted message; the result joins
        // province and city with one space.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("广西 桂林", mResult);

        // An unknown place falls back to the first province and its first city.
        dialog.showDialog("火星", "");
        // The wheel references from the first showing are read again, so the dialog must reuse its
        // views on a new showDialog.
        assertEquals("北京", shownItem(province));
        assertEquals("东城", shownItem(city));
    }

    private static String shownItem(WheelView wheel)
    {
        // trim drops any padding the adapter puts around names, so comparisons use the bare place
        // name.
        return wheel.getAdapter().getItem(wheel.getCurrentItem()).trim();
    }

    private static void drag(WheelView wheel, float fromY, float toY)
    {
        long t = SystemClock.uptimeMillis();
        // Down, move and up share one down time t and follow within 60 ms, all at x=50, so the
        // wheel sees one short vertical drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, toY, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, toY, 0));
    }
}
