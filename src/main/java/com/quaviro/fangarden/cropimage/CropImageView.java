/*
 * Fits the bitmap into the view, keeps a crop rectangle in bitmap pixels and maps it to the screen
 * through mScale, mLeft and mTop for drawing and hit tests. setImage must run before anything is
 * drawn or touched; it sets the aspect and the first rectangle, and layoutImage recomputes the
 * mapping whenever the bitmap or the view size changes. Touch deltas are converted back to bitmap
 * pixels and clamped by move or resize, so the rectangle keeps its aspect and stays inside the
 * bitmap.
 */
package com.quaviro.fangarden.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted to the view with a crop rectangle of a fixed aspect over it. Dragging
 * inside the rectangle moves it; dragging its lower right corner resizes it. The rectangle never
 * leaves the picture.
 */
public class CropImageView extends View
{
    private Bitmap mBitmap;

    /** The crop rectangle in picture pixels. */
    private final RectF mCrop = new RectF();

    /**
     * Width over height of the crop.
     */
    private float mAspect = 1f;

    /** Picture to screen: screen = picture * mScale + (mLeft, mTop). */
    private float mScale = 1f, mLeft, mTop;

    private static final int NONE = 0, MOVE = 1, RESIZE = 2;

    /**
     * Chosen on ACTION_DOWN and kept until the gesture ends.
     */
    private int mMode = NONE;

    /**
     * Previous touch point in view pixels, so each move applies only the change since the last
     * event.
     */
    private float mLastX, mLastY;

    private final float mTouchSlop;

    private final Paint mDimPaint = new Paint();

    private final Paint mEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public CropImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // 24 dp: grab radius around the resize corner and, through resize, half the smallest crop
        // width on screen.
        mTouchSlop = 24 * density;
        mDimPaint.setColor(0x99000000);
        mEdgePaint.setColor(0xFFFF8800);
        mEdgePaint.setStyle(Paint.Style.STROKE);
        mEdgePaint.setStrokeWidth(2 * density);
    }

    /**
     * Shows bitmap with the largest crop rectangle of aspectX:aspectY that it holds, centred.
     */
    public void setImage(Bitmap bitmap, int aspectX, int aspectY)
    {
        mBitmap = bitmap;
        mAspect = aspectX > 0 && aspectY > 0 ? (float) aspectX / aspectY : 1f;
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        // Widest crop that fits, e.g. a 1000x600 bitmap at 1:1 gives min(1000, 600) = 600, centred
        // as a 600x600 square from x 200 to 800.
        float cw = Math.min(w, h * mAspect);
        float ch = cw / mAspect;
        mCrop.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
        layoutImage();
        invalidate();
    }

    /** The crop rectangle in the pixels of the bitmap shown. */
    public Rect getCropRect()
    {
        Rect r = new Rect();
        mCrop.round(r);
        // Rounding may push an edge one pixel past the bitmap; intersect keeps it inside.
        r.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        return r;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        layoutImage();
    }

    private void layoutImage()
    {
        // Runs from both setImage and onSizeChanged, so whichever comes last with both a bitmap
        // and a size sets the mapping.
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0)
        {
            return;
        }
        // One scale for both axes so the whole bitmap fits, e.g. 1000x600 in a 500x500 view gives
        // 0.5, leaving 100 px bands above and below.
        mScale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        mLeft = (getWidth() - mBitmap.getWidth() * mScale) / 2;
        mTop = (getHeight() - mBitmap.getHeight() * mScale) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (mBitmap == null)
        {
            return;
        }
        RectF image = new RectF(mLeft, mTop, mLeft + mBitmap.getWidth() * mScale, mTop + mBitmap.getHeight() * mScale);
        canvas.drawBitmap(mBitmap, null, image, mBitmapPaint);
        RectF c = toScreen();
        // Dims the picture outside the crop rectangle.
        canvas.drawRect(image.left, image.top, image.right, c.top, mDimPaint);
        canvas.drawRect(image.left, c.bottom, image.right, image.bottom, mDimPaint);
        canvas.drawRect(image.left, c.top, c.left, c.bottom, mDimPaint);
        canvas.drawRect(c.right, c.top, image.right, c.bottom, mDimPaint);
        canvas.drawRect(c, mEdgePaint);
        canvas.drawCircle(c.right, c.bottom, mTouchSlop / 3, mEdgePaint);
    }

    private RectF toScreen()
    {
        return new RectF(mLeft + mCrop.left * mScale, mTop + mCrop.top * mScale,
                mLeft + mCrop.right * mScale, mTop + mCrop.bottom * mScale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (mBitmap == null)
        {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                RectF c = toScreen();
                // The corner is checked first, so a touch near it resizes even though it is also
                // inside the rectangle.
                if (Math.abs(x - c.right) < mTouchSlop && Math.abs(y - c.bottom) < mTouchSlop)
                {
                    mMode = RESIZE;
                }
                else
                {
                    mMode = c.contains(x, y) ? MOVE : NONE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dividing by the scale turns screen deltas into bitmap pixels.
                float dx = (x - mLastX) / mScale;
                float dy = (y - mLastY) / mScale;
                if (mMode == MOVE)
                {
                    move(dx, dy);
                }
                else if (mMode == RESIZE)
                {
                    resize(dx, dy);
                }
                invalidate();
                break;
            default:
                mMode = NONE;
                break;
        }
        // Stored for every event, DOWN included, so the first MOVE measures from the touch-down
        // point.
        mLastX = x;
        mLastY = y;
        // Consumes the whole gesture even when it started outside the crop.
        return true;
    }

    private void move(float dx, float dy)
    {
        // Clamps the shift so no edge leaves the bitmap, e.g. left at 10 with dx -30 becomes -10.
        dx = Math.max(-mCrop.left, Math.min(mBitmap.getWidth() - mCrop.right, dx));
        dy = Math.max(-mCrop.top, Math.min(mBitmap.getHeight() - mCrop.bottom, dy));
        mCrop.offset(dx, dy);
    }

    /** Resizes from the lower right corner, keeping the aspect and the upper left corner. */
    private void resize(float dx, float dy)
    {
        // Takes whichever drag direction grows the width more, with vertical motion turned into
        // width through the aspect.
        float width = mCrop.width() + Math.max(dx, dy * mAspect);
        // The smallest width is twice the touch slop on screen, expressed in bitmap pixels.
        float min = 2 * mTouchSlop / mScale;
        float max = Math.min(mBitmap.getWidth() - mCrop.left, (mBitmap.getHeight() - mCrop.top) * mAspect);
        // Clamps the width to min..max, and max wins when the room left is smaller than min, e.g.
        // min 100 and max 60 give 60.
        width = Math.max(Math.min(min, max), Math.min(max, width));
        mCrop.right = mCrop.left + width;
        mCrop.bottom = mCrop.top + width / mAspect;
    }
}
