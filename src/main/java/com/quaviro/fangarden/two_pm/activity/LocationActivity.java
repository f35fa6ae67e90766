/*
 * Lets the user pick a place on a Baidu map and returns it to the caller as a LocationInfo under
 * POS_INFO. On create it asks for the device location; the first fix centres the map and is
 * reverse geocoded, and the addresses fill LocationAdapter's list. After that result, location
 * updates stop and mHasInital lets each finished map drag reverse geocode the new map centre.
 * Typed searches run as POI searches whose results fill the list the same way. The loading dialog
 * is shown before each request and dismissed on a failed POI search or in updateMapDisplay, which
 * marks an item on the map.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MKMapViewListener;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.adapter.LocationAdapter;
import com.quaviro.fangarden.two_pm.view.LocationOverItem;
import com.quaviro.fangarden.view.LoadingDialog;
import com.quaviro.starapp.entity.LocationInfo;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.ViewUtils;

import java.util.ArrayList;

public class LocationActivity extends MapActivity implements View.OnClickListener,
        TextView.OnEditorActionListener
{
    /**
     * Result extra key under which the selected LocationInfo is returned.
     */
    public static final String POS_INFO = "select_pos";

    private BMapManager mBMapMan;

    private MapView mMapView;

    private EditText mAddressView;

    private MKLocationManager mLocationManager;

    private LocationAdapter mAdapter;

    private LocationOverItem mOverItem;

    private LoadingDialog mLoadingDialog;

    private ListView mListView;

    /**
     * False until the first successful address result; until then onMapMoveFinish ignores map
     * moves, so only the location fix drives the first reverse geocode.
     */
    private boolean mHasInital;

    @Override
    protected void onCreate(Bundle savedInstanceState_)
    {
        super.onCreate(savedInstanceState_);
        setContentView(R.layout.act_location);
        ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid),
                R.drawable.location_title);
        mLoadingDialog = new LoadingDialog(this);
        // The map manager comes from the application object and is registered with the MapActivity
        // base before the map view is used.
        mBMapMan = StarApp.getMyApplication().getMapManager();
        super.initMapActivity(mBMapMan);
        mMapView = (MapView) findViewById(R.id.bmapView);
        mListView = (ListView) findViewById(R.id.lv_locations);
        mAdapter = new LocationAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mAdapter);
        mMapView.setBuiltInZoomControls(false);
        mMapView.getController().setZoom(16);
        mSearch = new MKSearch();
        // mkSearchListener is set by a field initializer, which runs at construction, so it
        // already exists when onCreate passes it here.
        mSearch.init(mBMapMan, mkSearchListener);
        mLocationManager = mBMapMan.getLocationManager();
        mLocationListener = new LocationListener()
        {
            @Override
            public void
                    onLocationChanged(Location location_)
            {
                LogUtil.i("onLocationChanged:"
                        + location_);
                // These null checks make a late fix do nothing once onDestroy has nulled mMapView.
                if (null != location_ && null != mMapView
                        && null != mSearch)
                {
                    // Fixes are converted to Baidu's integer microdegrees by multiplying by 1E6
                    // and truncating, e.g. latitude 39.915 becomes 39915000.
                    GeoPoint pt = new GeoPoint(
                            (int) (location_.getLatitude() * 1E6),
                            (int) (location_.getLongitude() * 1E6));
                    mMapView.getController().animateTo(pt);
                    mSearch.reverseGeocode(pt);
                }
            }
        };
        mMapView.regMapViewListener(mBMapMan, new MKMapViewListener()
        {

            @Override
            public void onMapMoveFinish()
            {
                LogUtil.i("onMapMoveFinish");
                if (mHasInital && null != mMapView && null != mSearch)
                {
                    // Each finished drag reverse geocodes the new map centre, so the list follows
                    // what the user has moved to.
                    GeoPoint point = mMapView.getMapCenter();
                    mSearch.reverseGeocode(point);
                    LogUtil.i("onMapMoveFinish");
                }
            }

        });
        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_right), this);
        ViewUtils.setClickListener(findViewById(R.id.iv_search_btn), this);
        ViewUtils.setClickListener(findViewById(R.id.iv_my_pos), this);
        mAddressView = (EditText) findViewById(R.id.et_search_text);
        mAddressView.setOnEditorActionListener(this);
        // First location request; onGetAddrResult removes the updates again after a successful
        // reverse geocode.
        mLocationManager.requestLocationUpdates(mLocationListener);
        if (null != mLoadingDialog)
        {
            // Covers the wait for the first fix.
            mLoadingDialog.showDialog();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_title_left:
                // Hides the soft keyboard before cancelling.
                StarApp.getMyApplication().ctrlInputSoft(
                        mAddressView, false);
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.iv_search_btn:
                if (null != mLoadingDialog)
                {
                    mLoadingDialog.showDialog();
                }
                searchLocation();
                break;
            case R.id.iv_my_pos:
                if (null != mLoadingDialog)
                {
                    mLoadingDialog.showDialog();
                }
                searchMyLocation();
                break;
            case R.id.iv_title_right:
                // With no selection the activity still returns RESULT_OK, only without the
                // POS_INFO extra, so callers have to check for it.
                LocationInfo pos = mAdapter.getSelectedPos();
                if (null != pos)
                {
                    LogUtil.i(pos.toString());
                    Intent data = new Intent();
                    data.putExtra(POS_INFO, pos);
                    setResult(RESULT_OK, data);
                }
                else
                {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop()
    {
        // The map manager is stopped here and started in onStart, so it runs only while the
        // activity is visible.
        mBMapMan.stop();
        super.onStop();
    }

    @Override
    protected void onStart()
    {
        mBMapMan.start();
        super.onStart();
    }

    @Override
    protected void onDestroy()
    {
        // Stops location updates and unregisters the map listener; nulling mMapView makes the null
        // checks in callbacks that still arrive skip their work.
        mLocationManager.removeUpdates(mLocationListener);
        mMapView.regMapViewListener(mBMapMan, null);
        mMapView = null;
        super.onDestroy();
    }

    @Override
    protected boolean isRouteDisplayed()
    {
        // No route is drawn on this map.
        return false;
    }

    private LocationListener mLocationListener = null;

    private void searchLocation()
    {
        LogUtil.i("searchLocation");
        // POI search on the text in the search box; results arrive in onGetPoiResult.
        mSearch.poiSearchInCity("", mAddressView.getText().toString());
    }

    private void searchMyLocation()
    {
        // Requests updates again; the next successful reverse geocode removes them, as on start.
        mLocationManager.requestLocationUpdates(mLocationListener);
    }

    private MKSearch mSearch = null;

    /**
     * Only onGetAddrResult and onGetPoiResult act on results; the other callbacks only log.
     */
    private MKSearchListener mkSearchListener = new MKSearchListener()
    {

        public void onGetAddrResult(MKAddrInfo res, int error)
        {
            LogUtil.i("onGetAddrResult:" + error);
            // Error 0 with a result counts as success; failures leave the list and the dialog
            // unchanged.
            if (null != res && error == 0)
            {
                ArrayList<LocationInfo> items = LocationInfo.getList(res);
                mAdapter.addItems(items, true);
                mHasInital = true;
                // One successful address lookup is enough, so updates stay off until the
                // my-position button asks again.
                mLocationManager.removeUpdates(mLocationListener);
            }
        }

        public void onGetBusDetailResult(MKBusLineResult res, int error)
        {
            LogUtil.i("onGetBusDetailResult:" + error);
        }

        public void onGetDrivingRouteResult(MKDrivingRouteResult res,
                int error)
        {
            LogUtil.i("onGetDrivingRouteResult:" + error);
        }

        public void onGetPoiDetailSearchResult(int type, int error)
        {
            LogUtil.i("onGetPoiDetailSearchResult:" + error);
        }

        public void onGetPoiResult(MKPoiResult res, int type, int error)
        {
            LogUtil.i("onGetPoiResult:" + error);
            if (error == 0 && null != res)
            {
                ArrayList<LocationInfo> items = LocationInfo.getList(res);
                mAdapter.addItems(items, true);
            }
            else if (null != mLoadingDialog)
            {
                mLoadingDialog.dismiss();
            }
        }

        public void onGetRGCShareUrlResult(String res, int error)
        {
            LogUtil.i("onGetRGCShareUrlResult:" + error);
        }

        public void onGetSuggestionResult(MKSuggestionResult res, int error)
        {
            LogUtil.i("onGetSuggestionResult:" + error);
        }

        public void onGetTransitRouteResult(MKTransitRouteResult res,
                int error)
        {
            LogUtil.i("onGetTransitRouteResult:" + error);
        }

        public void onGetWalkingRouteResult(MKWalkingRouteResult res,
                int error)
        {
            LogUtil.i("onGetWalkingRouteResult:" + error);
        }
    };

    /**
     * Replaces every overlay with a single marker at the item's coordinates, which go to GeoPoint
     * without the 1E6 scaling used for device fixes, then animates there and dismisses the loading
     * dialog.
     */
    public void updateMapDisplay(LocationInfo item)
    {
        LogUtil.i("updateMapDisplay:" + item.toString());
        GeoPoint point = new GeoPoint(item.latitude, item.longitude);
        if (null != mMapView)
        {
            if (null != mMapView.getOverlays())
            {
                // Clearing first keeps only one marker on the map.
                mMapView.getOverlays().clear();
            }
            mOverItem = new LocationOverItem(
                    LocationOverItem.getMarker(this), point);
            mMapView.getOverlays().add(mOverItem);
            mOverItem.updateView();
            mMapView.invalidate();
            mMapView.getController().animateTo(point);
            mMapView.forceLayout();
        }
        if (null != mLoadingDialog)
        {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId,
            KeyEvent event)
    {
        LogUtil.i("onEditorAction:" + actionId + "," + event);
        // IME_NULL covers the Enter key and IME_ACTION_SEARCH the keyboard's search key; returning
        // true consumes the event so nothing else handles it.
        if (actionId == EditorInfo.IME_NULL
                || actionId == EditorInfo.IME_ACTION_SEARCH)
        {
            if (null != mLoadingDialog)
            {
                mLoadingDialog.showDialog();
            }
            searchLocation();
            return true;
        }
        return false;
    }
}
