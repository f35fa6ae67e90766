/*
 * Draws the strings of an ArrayWheelAdapter as a vertical column, with the current item on a
 * highlighted middle band, and lets the user drag through them. Each touch move goes to scrollBy.
 * That method adds to the pixel offset mOffset and moves mCurrentItem one step each time the
 * offset passes half a row. onDraw then places every row from just the current index and that
 * offset. setCurrentItem is the one place that changes the current item and tells the listeners;
 * when the finger lifts, the offset drops back to zero.
 */
package com.quaviro.fangarden.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quaviro.fangarden.common.R;

import java.util.ArrayList;

/**
 * A vertical picker: the current item sits in the middle line, its neighbours above and below.
 * Dragging moves the items; each item that passes the middle becomes current and the changing
 * listeners hear of it. On release the wheel settles on the current item.
 */
public class WheelView extends View
{
    /**
     * Five rows set the measured height. onDraw also draws one extra row at each end, so rows
     * sliding in from outside show while dragging.
     */
    private static final int VISIBLE_ITEMS = 5;

    private ArrayWheelAdapter<?> mAdapter;

    /**
     * Reset to 0 by setAdapter. After that, setCurrentItem and scrollBy keep it inside the
     * adapter's item range.
     */
    private int mCurrentItem = 0;

    private final ArrayList<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mItemHeight;

    /** How far the items are dragged from their rest place, in pixels. */
    private int mOffset = 0;

    /**
     * Raw Y of the previous touch event, so each move applies only the distance since then.
     */
    private float mLastY;

    /**
     * Drawn behind the middle row, exactly one row tall, at every draw even without an adapter.
     */
    private Drawable mCenterDrawable;

    public WheelView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Sizes are in dp and scaled by density: at density 2 the text is 36px and each row 80px.
        float density = context.getResources().getDisplayMetrics().density;
        mTextPaint.setTextSize(18 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mItemHeight = (int) (40 * density);
        setBackgroundResource(R.drawable.wheel_bg);
        mCenterDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter)
    {
        mAdapter = adapter;
        // The old index and drag offset may mean nothing for the new items, so both restart at
        // zero.
        mCurrentItem = 0;
        mOffset = 0;
        invalidate();
    }

    public ArrayWheelAdapter<?> getAdapter()
    {
        return mAdapter;
    }

    public int getCurrentItem()
    {
        return mCurrentItem;
    }

    /**
     * Makes index current; an index outside the items is ignored.
     */
    public void setCurrentItem(int index)
    {
        if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount() || index == mCurrentItem)
        {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        mOffset = 0;
        invalidate();
        // Iterates over a copy, so a listener that adds a listener during its callback does not
        // disturb the loop.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners))
        {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener)
    {
        mChangingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Asks for five rows of height; resolveSize lets an exact or smaller parent limit win.
        // With 80px rows it asks for 400px.
        setMeasuredDimension(width, resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int centerY = getHeight() / 2;
        mCenterDrawable.setBounds(0, centerY - mItemHeight / 2, getWidth(), centerY + mItemHeight / 2);
        mCenterDrawable.draw(canvas);
        if (mAdapter == null)
        {
            return;
        }
        // Ascent is negative, so this average is the distance from the baseline to the middle of
        // the glyphs. With ascent -30 and descent 8 it is -11, and the baseline lands 11px below
        // the row centre.
        float textShift = (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++)
        {
            String text = mAdapter.getItem(i);
            if (text == null)
            {
                continue;
            }
            mTextPaint.setColor(i == mCurrentItem ? 0xFF222222 : 0xFF999999);
            // Example: centerY 200, rows 80px, the row below current, offset -30 gives 200 + 80 -
            // 30 = 250 before the text shift.
            float y = centerY + (i - mCurrentItem) * mItemHeight + mOffset - textShift;
            canvas.drawText(text.trim(), getWidth() / 2f, y, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (mAdapter == null || mAdapter.getItemsCount() == 0)
        {
            return false;
        }
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag once it has started
                // here.
                if (getParent() != null)
                {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (event.getY() - mLastY);
                mLastY = event.getY();
                scrollBy(dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The current item was already chosen during the drag, so settling only means
                // dropping the partial offset.
                mOffset = 0;
                invalidate();
                break;
        }
        // Consuming every action, DOWN included, is what keeps the later MOVE and UP events coming
        // to this view.
        return true;
    }

    /**
     * Drags the items by dy pixels (down is positive), making current each item that comes
     * nearer the middle than the one before; the ends of the list stop the drag.
     */
    private void scrollBy(int dy)
    {
        mOffset += dy;
        int index = mCurrentItem;
        int last = mAdapter.getItemsCount() - 1;
        // The threshold is half a row. With 80px rows, an offset of 50 moves one item up and
        // leaves -30, so the row stays under the finger.
        while (mOffset > mItemHeight / 2 && index > 0)
        {
            index--;
            mOffset -= mItemHeight;
        }
        while (mOffset < -mItemHeight / 2 && index < last)
        {
            index++;
            mOffset += mItemHeight;
        }
        // At the first or last item, an offset pulling past the end is cleared, so the list cannot
        // be dragged beyond its ends.
        if (index == 0 && mOffset > 0 || index == last && mOffset < 0)
        {
            mOffset = 0;
        }
        // setCurrentItem zeroes mOffset, so the offset is saved and put back to keep drawing
        // between rows mid-drag.
        int offset = mOffset;
        setCurrentItem(index);
        mOffset = offset;
        invalidate();
    }
}
