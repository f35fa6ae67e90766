/*
 * Baidu map overlay that shows a single marker at one GeoPoint. The constructor puts that point's
 * item in mGeoList and calls populate, and the overlay reads items back through size and
 * createItem. The updateView methods focus that item and populate again, and the two-argument one
 * also moves a given view on the map to the point. getMarker supplies a marker drawable cached in
 * a static field.
 */
package com.quaviro.fangarden.two_pm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.tools.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationOverItem extends ItemizedOverlay<OverlayItem> {

    /**
     * Holds the overlay's items; the constructor puts exactly one in it, and both updateView
     * methods read it as index 0.
     */
    public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();

    private Drawable marker;

    private GeoPoint mPoint;

    private static Drawable POS_ICON;

    public LocationOverItem(Drawable marker, GeoPoint point) {
        super(boundCenterBottom(marker));

        this.marker = marker;
        // GeoList在new出这个Overlay的时候就开始生成
        mPoint = point;
        mGeoList.add(new OverlayItem(mPoint, "", ""));
        populate(); // createItem(int)方法构造item。一旦有了数据，在调用其它方法前，首先调用这个方法
        LogUtil.i("LocationOverItem:" + point.toString());
    }

    public void updateView() {
        LogUtil.i("updateView 0");
        // Focusing the single item and calling populate again makes the overlay re-read it through
        // size and createItem.
        setFocus(mGeoList.get(0));
        populate();
    }

    public void updateView(MapView mapity, View view) {
        LogUtil.i("updateView 1");
        setFocus(mGeoList.get(0));
        if ((view != null) && (mapity != null)) {
            // 81: 底部居中
            mapity.updateViewLayout(view, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
                    MapView.LayoutParams.WRAP_CONTENT, mPoint,
                    81));
        }
        populate();
    }

    @Override
    public void draw(Canvas canvas, MapView mapView,
            boolean shadow) {
        super.draw(canvas, mapView, shadow);
        LogUtil.i("boundCenterBottom");
        boundCenterBottom(marker);
    }

    // 返回指定位置的item
    @Override
    protected OverlayItem createItem(int i) {
        LogUtil.i("createItem");
        return mGeoList.get(i);
    }

    // 返回item数量
    @Override
    public int size() {
        LogUtil.i("size");
        return mGeoList.size();
    }

    public static Drawable getMarker(Context context) {
        // The drawable is loaded once, from the first context passed, and given its intrinsic size
        // as bounds; later calls return the same instance whatever context they pass.
        if (POS_ICON == null) {
            POS_ICON = context.getResources().getDrawable(R.drawable.location_icon);
            POS_ICON.setBounds(0, 0, POS_ICON.getIntrinsicWidth(),
                    POS_ICON.getIntrinsicHeight());
        }
        LogUtil.i("getMarker:" + POS_ICON);
        return POS_ICON;
    }
}
