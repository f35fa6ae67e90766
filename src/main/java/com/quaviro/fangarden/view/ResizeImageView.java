/*
 * Once it holds a drawable with a known size, takes the full width offered and a height that keeps
 * the image's aspect ratio. Every new drawable triggers a relayout and, when a real bitmap is in
 * place, a call to the listener. setImageBitmap reaches that path through the superclass.
 */
package com.quaviro.fangarden.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按图片宽高比撑满宽度的 ImageView；异步加载的图片设上后通知 BitmapListener
 */
public class ResizeImageView extends ImageView
{
    public interface BitmapListener
    {
        void onBitmapSet();
    }

    private BitmapListener mListener;

    public ResizeImageView(Context context)
    {
        super(context);
    }

    public ResizeImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setBitmapListener(BitmapListener listener)
    {
        mListener = listener;
    }

    /** 图片还没下载下来 */
    public boolean isBitmapNotExists()
    {
        Drawable drawable = getDrawable();
        // A placeholder that is not a BitmapDrawable, or one without a bitmap, counts as not
        // downloaded.
        return !(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null;
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        // Relayout so that onMeasure recomputes the height for the new image's aspect.
        requestLayout();
        // Fires for every bitmap set, but not for placeholders or null.
        if (mListener != null && !isBitmapNotExists())
            mListener.onBitmapSet();
    }

    @Override
    public void setImageBitmap(Bitmap bm)
    {
        // 交给 setImageDrawable 通知
        super.setImageBitmap(bm);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
        {
            // Without a usable intrinsic size, the normal ImageView measuring applies.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: 1080 px wide with a 400x300 image gives 1080*300/400 = 810.
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(width, height);
    }
}
