/*
 * Draws the image clipped to a hexagon. draw renders the normal view into an offscreen ARGB
 * bitmap, erases four corner triangles with a DST_OUT paint, and then copies the bitmap onto the
 * real canvas. The corner helpers read roundWidth and roundHeight, which draw sets from the
 * current size just before calling them.
 */
package com.quaviro.fangarden.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quaviro.tools.utils.LogUtil;

public class HexagonImageView extends ImageView
{
    private Paint paint;
    private Paint paint2;
    private int roundHeight;
    private int roundWidth;

    public HexagonImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
    
    public HexagonImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }
    
    public HexagonImageView(Context context)
    {
        super(context);
        init(context, null);
    }
    
    private void init(Context context, AttributeSet attrs)
    {
        paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        paint.setAntiAlias(true);
        // With DST_OUT, the opaque source clears destination pixels under the path to transparent
        // instead of painting white.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        paint2 = new Paint();
        paint2.setXfermode(null);
    }
    
    @Override
    public void draw(Canvas canvas)
    {
        try
        {
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), android.graphics.Bitmap.Config.ARGB_8888);

            // These must be set before the corner helpers run, since every path is built from
            // them.
            roundWidth = getWidth();
            roundHeight = getHeight();

            Canvas canvasNew = new Canvas(bitmap);
            super.draw(canvasNew);

            drawLeftUp(canvasNew);
            drawRightUp(canvasNew);
            drawLeftDown(canvasNew);
            drawRightDown(canvasNew);

            canvas.drawBitmap(bitmap, 0, 0, paint2);

            // The pixel memory is released immediately, because a new bitmap is allocated on every
            // draw.
            bitmap.recycle();
        } catch (OutOfMemoryError e)
        {
            LogUtil.i("OutOfMemoryError");
            // If the offscreen bitmap cannot be allocated, the view draws unclipped as a plain
            // rectangle.
            super.draw(canvas);
        }
    }

    private void drawLeftUp(Canvas canvas)
    {
        Path path = new Path();
        path.moveTo(0, 0);
        // Each triangle joins a corner, the point a quarter of the width along the horizontal
        // edge, and the midpoint of the vertical edge. For 200x100 this leaves a hexagon with
        // vertices (50,0), (150,0), (200,50), (150,100), (50,100) and (0,50).
        path.lineTo(roundWidth / 4, 0);
        path.lineTo(0, roundHeight / 2);
        path.close();
        canvas.drawPath(path, paint);
    }

    private void drawLeftDown(Canvas canvas)
    {
        Path path = new Path();
        path.moveTo(0, roundHeight);
        path.lineTo(roundWidth / 4, roundHeight);
        path.lineTo(0, roundHeight / 2);
        path.close();
        canvas.drawPath(path, paint);
    }

    private void drawRightDown(Canvas canvas)
    {
        Path path = new Path();
        path.moveTo(roundWidth, roundHeight);
        path.lineTo(roundWidth * 3 / 4, roundHeight);
        path.lineTo(roundWidth, roundHeight / 2);
        path.close();
        canvas.drawPath(path, paint);
    }

    private void drawRightUp(Canvas canvas)
    {
        Path path = new Path();
        path.moveTo(roundWidth, 0);
        path.lineTo(roundWidth, roundHeight / 2);
        path.lineTo(roundWidth * 3 / 4, 0);
        path.close();
        canvas.drawPath(path, paint);
    }
}
