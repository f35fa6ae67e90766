// Stand-in for the Baidu Map SDK 1.x ItemizedOverlay: draws a marker at each item's point, the
// focused item last (on top). populate() reads the items through size() and createItem(i).
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable mMarker;

    private final ArrayList<Item> mItems = new ArrayList<Item>();

    private Item mFocus;

    public ItemizedOverlay(Drawable defaultMarker) {
        mMarker = defaultMarker;
    }

    /** Sets the bounds so that the drawable's bottom centre sits on the item's point. */
    protected static Drawable boundCenterBottom(Drawable d) {
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();
        d.setBounds(-w / 2, -h, w - w / 2, 0);
        return d;
    }

    protected final void populate() {
        mItems.clear();
        for (int i = 0; i < size(); i++) {
            mItems.add(createItem(i));
        }
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    public void setFocus(Item item) {
        mFocus = item;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || mMarker == null) {
            return;
        }
        for (Item item : mItems) {
            if (item != mFocus) {
                drawAt(canvas, mapView, item);
            }
        }
        if (mFocus != null && mItems.contains(mFocus)) {
            drawAt(canvas, mapView, mFocus);
        }
    }

    private void drawAt(Canvas canvas, MapView mapView, Item item) {
        Point p = mapView.toPixels(item.getPoint());
        canvas.save();
        canvas.translate(p.x, p.y);
        mMarker.draw(canvas);
        canvas.restore();
    }
}
