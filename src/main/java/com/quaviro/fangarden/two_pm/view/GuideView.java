/*
 * Pages horizontally through TOTAL_PAGE screens by scrolling this view itself over children laid
 * out across the whole strip. dispatchTouchEvent feeds every event to a GestureDetector, whose
 * callbacks drag the content with scrollBy and turn one page on a fast fling. An up event that
 * reaches onTouchEvent snaps the scroll position to the nearest page. Page turns and snaps both
 * start the shared Scroller and call invalidate, and computeScroll then applies the scroller's
 * offsets frame by frame. mCurPage holds the current page, and each change is reported to the
 * PageListener if one is set.
 */
package com.quaviro.fangarden.two_pm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.quaviro.fangarden.two_pm.activity.GuideActivity;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

/**
 * guide view in application
 * 
 */
public class GuideView extends ViewGroup implements
        android.view.GestureDetector.OnGestureListener {

    private static final int TOTAL_PAGE = 4;

    /**
     * Minimum fling speed in pixels per second, in either direction, before onFling turns a page.
     */
    private static final int MAX_VELOCITY = 600;

    private GestureDetector mDetector;

    private Scroller mScroller;

    private PageListener mPageListener;

    /**
     * Index of the page shown. onScroll and onFling read it to block moves past either end, and
     * scrollPage and snapToScreen set it.
     */
    private int mCurPage = 0;

    public GuideView(Context context) {
        super(context);
        init(context);
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        mDetector = new GestureDetector(context, this);
    }

    /**
     * The detector sees every event here, before children or onTouchEvent get it, so drags and
     * flings are caught even when a child would consume the touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        LogUtil.i("======" + ev.getX());
        if (mDetector != null) {
            mDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtil.i("======" + event.getX());
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                snapToDestination();
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // Every child is given the whole strip of TOTAL_PAGE screen widths, e.g. 4 × 720 = 2880
        // pixels on a 720-pixel screen; pages are shown by scrolling this view, not by placing
        // children side by side.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.layout(0, 0, Utils.getScreenWidth() * TOTAL_PAGE, GuideActivity.SCREEN_HEIGHT);
        }
    }

    public void setPageListener(PageListener pageListener) {
        this.mPageListener = pageListener;
    }

    @Override
    public void computeScroll() {
        // Called during drawing. While the scroller still runs, its current offset is applied and
        // postInvalidate asks for another frame, which keeps the loop going until
        // computeScrollOffset returns false.
        if (!mScroller.computeScrollOffset()) {
            LogUtil.i("have done the scoller -----");
        } else {
            LogUtil.i(mScroller.getCurrX() + "======" + mScroller.getCurrY());
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    /*
     * 对手指按下的监控
     */
    @Override
    public boolean onDown(MotionEvent e) {
        LogUtil.i("======" + e.getX());
        // Stopping a running page animation on touch down lets the drag start from where the
        // content is now.
        if ((mScroller != null) && (!mScroller.isFinished())) {
            mScroller.abortAnimation();
        }
        return true;
    }

    /*
     * 对用户点击某个组件短时间内（尚未松开和移动）所做出的反应
     */
    @Override
    public void onShowPress(MotionEvent e) {
        LogUtil.i("======" + e.getX());
    }

    /*
     * 对于手势的抬起动作
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        LogUtil.i("======" + e.getX());
        return false;
    }

    /*
     * 对于屏幕的滑动操作。 e1:第一个ACTION_DOWN MotionEvent 的时间值。 e2:当前的ACTION_MOVE
     * MotionEvent 的时间值。
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        boolean re = false;
        LogUtil.i("--- MotionEvent.ACTION_MOVE" + "--> detaX is " + distanceX);
        // distanceX is the previous x minus the current x, so it is positive when the finger moves
        // left, and scrollBy then moves toward later pages; dragging back on the first page or
        // forward on the last is ignored.
        if ((mCurPage == 0) && (distanceX < 0)) {
            re = false;
        } else if ((mCurPage == (TOTAL_PAGE - 1))
                && (distanceX > 0)) {
            re = false;
        } else {
            scrollBy((int) distanceX, 0);
            re = true;
        }
        return re;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        LogUtil.i("======" + e.getX());
    }

    /*
     * （1） e1:按下时的 MotionEvent.ACTION_DOWN 事件值。 e2:触发滑动的 MotionEvent
     * 事件值。 （2）velocityX:X轴上的移动速度，像素/秒 velocityY:Y轴上的移动速度，像素/秒
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // Example: velocityX 800 on page 2 passes the 600 threshold and goes back to page 1, while
        // 400 turns no page.
        boolean re = false;
        LogUtil.i("======" + velocityX + "," + e1.getX());
        // A positive velocityX is a finger moving right, and it moves mCurPage back, as a drag
        // does; there is no page before the first or after the last.
        if ((velocityX > 0) && (velocityX > MAX_VELOCITY) && (mCurPage > 0)) {
            re = true;
            scrollPage(false);
        } else if ((velocityX < 0) && (velocityX < -MAX_VELOCITY) && (mCurPage < TOTAL_PAGE - 1)) {
            re = true;
            scrollPage(true);
        } else {
            re = false;
        }
        return re;
    }

    private void scrollPage(boolean tag) {
        LogUtil.i("======" + tag + "," + mCurPage);
        // mCurPage changes before the animation starts. The scroller starts at the old page and
        // moves one width forward or back, so it always ends at mCurPage * width.
        if (tag) {
            mCurPage++;
            // The 3000 is the animation length in milliseconds; e.g. width 720 going from page 1
            // to 2 scrolls from 720 by 720 to 1440. The listener hears the new page at once,
            // before the animation ends.
            mScroller.startScroll((mCurPage - 1) * getWidth(), 0,
                    getWidth(), 0, 3000);
            invalidate();
        } else {
            mCurPage--;
            mScroller.startScroll((mCurPage + 1) * getWidth(), 0,
                    -getWidth(), 0, 3000);
            invalidate();
        }
        if (mPageListener != null) {
            mPageListener.onPageChanged(mCurPage);
        }
    }

    private void snapToDestination() {
        int scrollX = getScrollX();
        LogUtil.i("======" + scrollX + "," + getWidth());
        // Adding half a width rounds to the nearest page: with width 720, scrollX 1000 gives (1000
        // + 360) / 720 = 1, and scrollX 1100 gives 2.
        int destScreen = (scrollX + getWidth() / 2) / getWidth();
        snapToScreen(destScreen);
    }

    private void snapToScreen(int whichScreen) {
        mCurPage = whichScreen;
        if (mCurPage > TOTAL_PAGE - 1) {
            mCurPage = TOTAL_PAGE - 1;
        }
        final int newX = mCurPage * getWidth();
        final int delta = newX - getScrollX();
        LogUtil.i("======" + mCurPage + "," + delta + "," + getScrollX());
        // Duration is twice the distance in milliseconds, e.g. a delta of -280 pixels animates
        // over 560 ms; pages past the last are clamped above, and the listener is told even when
        // the page is unchanged.
        mScroller.startScroll(getScrollX(), 0, delta, 0,
                Math.abs(delta) * 2);
        invalidate(); // Redraw the layout
        if (mPageListener != null) {
            mPageListener.onPageChanged(mCurPage);
        }
    }

    /**
     * Receives the page index each time scrollPage or snapToScreen sets mCurPage.
     */
    public interface PageListener {

        void onPageChanged(int page);
    }
}
