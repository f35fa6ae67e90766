/*
 * Shows one location, passed in the intent as a LocationInfo under POS_INFO, on a square Baidu map
 * with a marker and a popup holding its address. The map manager is started in onCreate and again
 * in each onStart, and stopped in onStop. Tapping the hide icon closes the activity.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.view.LocationOverItem;
import com.quaviro.starapp.entity.LocationInfo;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;

public class LocationShowActivity extends MapActivity
{
    /**
     * Intent extra key for the LocationInfo to display.
     */
    public static final String POS_INFO = "pos_info";

    private MapView mMapView;

    private View mPopView = null;

    private BMapManager mBMapMan = null;

    @Override
    protected void onCreate(Bundle savedInstanceState_)
    {
        super.onCreate(savedInstanceState_);
        setContentView(R.layout.act_location_show);
        Intent intent = getIntent();
        if (null != intent)
        {
            // The manager is fetched only when an intent exists; onStart and onStop use this same
            // field.
            mBMapMan = StarApp.getMyApplication().getMapManager();
            mBMapMan.start();
            super.initMapActivity(mBMapMan);
            LocationInfo info = (LocationInfo) intent
                    .getSerializableExtra(POS_INFO);
            if (null != info)
            {
                LogUtil.i(info.toString());
                mMapView = (MapView) findViewById(R.id.bmapView);
                // The map container is a square with the screen width on each side, centred in its
                // parent, e.g. 720x720 on a 720-pixel-wide screen.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        Utils.getScreenWidth(), Utils.getScreenWidth());
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                findViewById(R.id.ll_bmapView).setLayoutParams(params);
                mMapView.setBuiltInZoomControls(false);
                // Overlays stay drawn during zooming, so the marker stays visible.
                mMapView.setDrawOverlayWhenZooming(true);
                mMapView.getController().setZoom(16);
                // The coordinates go to GeoPoint as they are, with no 1E6 scaling, the same as
                // updateMapDisplay in LocationActivity.
                GeoPoint point = new GeoPoint(info.latitude, info.longitude);
                mMapView.getController().setCenter(point);
                LocationOverItem overitem = new LocationOverItem(LocationOverItem
                        .getMarker(this), point);
                mMapView.getOverlays().add(overitem);
                mPopView = super.getLayoutInflater().inflate(
                        R.layout.vw_location_pop, null);
                ((TextView) mPopView.findViewById(R.id.tv_location_name))
                        .setText(info.address);
                // The popup is anchored at the point by its bottom centre, so it sits just above
                // the marker.
                mMapView.addView(mPopView, new MapView.LayoutParams(
                        MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
                        point, MapView.LayoutParams.BOTTOM_CENTER));
                overitem.updateView(mMapView, mPopView);
            }
        }
        View iv = findViewById(R.id.iv_hide_icon);
        iv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Closes without setting a result.
                finish();
            }

        });
    }

    @Override
    protected void onStart()
    {
        mBMapMan.start();
        super.onStart();
    }

    @Override
    public void onStop()
    {
        mBMapMan.stop();
        super.onStop();
    }

    @Override
    protected boolean isRouteDisplayed()
    {
        return false;
    }

}
