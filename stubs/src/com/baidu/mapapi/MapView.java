// Stand-in for the Baidu Map SDK 1.x MapView. It has no map tiles: it shows a plain background,
// draws its overlays and places child views at their GeoPoints, using a flat projection around the
// centre (256 * 2^zoom pixels per 360 degrees). Dragging it pans the centre and, when the finger
// lifts, tells the MKMapViewListener; moves made through the MapController don't.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

    private final MapController mController = new MapController(this);

    private final List<Overlay> mOverlays = new ArrayList<Overlay>();

    private MKMapViewListener mListener;

    private GeoPoint mCenter = new GeoPoint(0, 0);

    private int mZoom = 12;

    private float mLastX, mLastY;

    private boolean mDragged;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE8, 0xE6, 0xDF));
    }

    /** The stand-in has no zoom buttons to show. */
    public void setBuiltInZoomControls(boolean on) {
    }

    /** The stand-in zooms in one step, so overlays are always drawn. */
    public void setDrawOverlayWhenZooming(boolean on) {
    }

    public MapController getController() {
        return mController;
    }

    public GeoPoint getMapCenter() {
        return mCenter;
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
        mListener = listener;
    }

    int setZoom(int zoom) {
        mZoom = Math.max(3, Math.min(19, zoom));
        requestLayout();
        invalidate();
        return mZoom;
    }

    void moveTo(GeoPoint point) {
        if (point != null && !point.equals(mCenter)) {
            mCenter = point;
            requestLayout();
            invalidate();
        }
    }

    /** Pixels per microdegree at the current zoom. */
    private double scale() {
        return 256.0 * (1 << mZoom) / 360E6;
    }

    Point toPixels(GeoPoint p) {
        double s = scale();
        // Latitude is scaled exactly like longitude, with none of the Mercator stretch of the
        // SDK's map, so at 40° north a north–south distance gets about 1/1.31 of the pixels it
        // would there.
        return new Point((int) Math.round(getWidth() / 2.0 + (p.getLongitudeE6() - mCenter.getLongitudeE6()) * s),
                (int) Math.round(getHeight() / 2.0 - (p.getLatitudeE6() - mCenter.getLatitudeE6()) * s));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay o : new ArrayList<Overlay>(mOverlays)) {
            o.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only the first finger is followed, so a pinch just pans here, whereas the SDK's map
        // zooms on a pinch.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                double s = scale();
                int dLat = (int) Math.round((e.getY() - mLastY) / s);
                int dLon = (int) Math.round((e.getX() - mLastX) / s);
                if (dLat != 0 || dLon != 0) {
                    mDragged = true;
                    moveTo(new GeoPoint(mCenter.getLatitudeE6() + dLat, mCenter.getLongitudeE6() - dLon));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragged && mListener != null) {
                    mListener.onMapMoveFinish();
                }
                mDragged = false;
                break;
        }
        mLastX = e.getX();
        mLastY = e.getY();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int x = 0, y = 0;
            if (child.getLayoutParams() instanceof LayoutParams && ((LayoutParams) child.getLayoutParams()).point != null) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                Point p = toPixels(lp.point);
                int hg = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
                int vg = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
                x = hg == Gravity.CENTER_HORIZONTAL ? p.x - w / 2 : hg == Gravity.RIGHT ? p.x - w : p.x;
                y = vg == Gravity.CENTER_VERTICAL ? p.y - h / 2 : vg == Gravity.BOTTOM ? p.y - h : p.y;
            }
            child.layout(x, y, x + w, y + h);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, Gravity.TOP | Gravity.LEFT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p.width, p.height, null, Gravity.TOP | Gravity.LEFT);
    }

    /** Places a child view at a GeoPoint; alignment is a Gravity value telling which of its points sits there. */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        GeoPoint point;

        int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.point = point;
            this.alignment = alignment;
        }
    }
}
