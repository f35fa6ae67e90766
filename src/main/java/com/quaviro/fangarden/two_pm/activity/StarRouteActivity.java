/*
 * Shows a month calendar as the list header above a pull-to-load list of trace entries for that
 * month. A month change in the calendar builds the month's first and last date strings and asks
 * StarDataController for the traces. On a successful result, processTaskFinish marks the month as
 * loaded, refreshes the adapter and rebuilds mDayMap, which feeds both the calendar's day markers
 * and the per-day filter used when a day is tapped. ctrlLoading switches one overlay between
 * spinner, retry and empty text, and tapping a row opens StarRouteDetailActivity with the chosen
 * TraceModel and the current month.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.calendar.RouteCanlender;
import com.quaviro.fangarden.calendar.SchedualItem;
import com.quaviro.fangarden.pullview.PullToLoadBase;
import com.quaviro.fangarden.pullview.PullToLoadListView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.adapter.StarRouteAdapter;
import com.quaviro.fangarden.two_pm.view.LoginHelper;
import com.quaviro.fangarden.two_pm.view.ViewHelper;
import com.quaviro.starapp.controller.StarDataController;
import com.quaviro.starapp.database.TraceModel;
import com.quaviro.starapp.task.ResultParser;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * @ClassName: StarRouteActivity
 * @Description: 星路历程
 */

public class StarRouteActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private StarDataController mController;
    /**
     * Months whose traces loaded successfully, keyed by the same first-day string as mCurMouth; it
     * is appended on each success, so a month can appear more than once.
     */
    private ArrayList<String> mInitList = new ArrayList<String>();
    private StarRouteAdapter mAdapter;
    private RouteCanlender mCalenderLayout;
    /**
     * mCurMouth holds the first day of the shown month and mEndDate its last day, both set
     * together by the month-change listener.
     */
    private String mCurMouth, mEndDate;
    private LoginHelper mHintHelper;
    private ListView mListView;
    private PullToLoadListView mPullView;

    private TextView mLoadingText;
    private View mProgressView, mLoadingView;
    // 每天的行程表
    private SparseArray<ArrayList<TraceModel>> mDayMap = new SparseArray<ArrayList<TraceModel>>();

    /**
     * Turns the calendar's year, month and last day into the two date strings that bound each
     * load; month 3 gives "-03" and month 11 gives "-11", and lastDay is appended without padding.
     */
    private RouteCanlender.OnChangeMouthListener mChangeMouthListener = new RouteCanlender.OnChangeMouthListener() {
        @Override
        public void OnChange(int year, int mouth, int lastDay) {
            String temp = null;
            if (mouth < 10) {
                temp = new StringBuilder().append(year).append("-0").append(mouth).toString();
            } else {
                temp = new StringBuilder().append(year).append("-").append(mouth).toString();
            }
            mCurMouth = new StringBuilder().append(temp).append("-").append("01").toString();
            mEndDate = new StringBuilder().append(temp).append("-").append(lastDay).toString();
            // 重新获取数据
            mController.loadTraces(StarRouteActivity.this, mListener, mCurMouth, mEndDate,
                    mInitList.contains(mCurMouth));
            ctrlLoading(true, false, false);
            // Asks the adapter for the new month's items right away, before the load result
            // arrives.
            if (mAdapter != null)
                mAdapter.updateItems(mCurMouth);
        }

        @Override
        public void OnClickItem(int theDay, boolean showAll) {
            if (mAdapter != null) {
                LogUtil.i("theDay:" + theDay + ", showAll:" + showAll);
                // showAll passes null so the adapter gets no day filter; otherwise the day's list
                // comes from mDayMap, whose get returns null for a day with no traces.
                if (showAll) {
                    mAdapter.showItems(null, mCurMouth);
                } else {
                    mAdapter.showItems(mDayMap.get(theDay), mCurMouth);
                }
            }
        }
    };

    @Override
    protected void initialize(Bundle savedInstanceState) {
        // title
        setContentView(R.layout.act_star_route);
        ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid), R.drawable.schedule_title);
        ViewUtils.setViewState(findViewById(R.id.iv_title_right), View.INVISIBLE);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);

        // loading view
        mLoadingText = (TextView) findViewById(R.id.tv_loading);
        mLoadingView = findViewById(R.id.ll_loading);
        mProgressView = findViewById(R.id.pb_loading);

        mController = StarDataController.getInstance();
        mCalenderLayout = new RouteCanlender(this);
        // Both bitmaps are decoded only while the calendar's static bitmap field is still null;
        // otherwise init receives null for each.
        if (RouteCanlender.mHitDebutBmp == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.schedule_team_birthday_image);
            Bitmap bitmapp = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.schedule_team_birthday_image_p);
            mCalenderLayout.init(this, mChangeMouthListener, bitmap, bitmapp);
        } else {
            mCalenderLayout.init(this, mChangeMouthListener, null, null);
        }

        mPullView = (PullToLoadListView) findViewById(R.id.lv_schedual);
        mListView = mPullView.getRefreshableView();
        // The calendar is added as a header, so every list position is one more than its adapter
        // index, which onItemClick undoes with position - 1.
        mListView.addHeaderView(mCalenderLayout);
        mAdapter = new StarRouteAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mHintHelper = new LoginHelper(this, true);

        mPullView.setOnRefreshListener(new PullToLoadBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A load is requested only when the view is pulled past its top (negative scroll);
                // pulling the other way completes with no request.
                if (mPullView.getScrollY() < 0) {
                    // 从后面翻页
                    mController.loadTraces(StarRouteActivity.this, mListener, mCurMouth, mEndDate,
                            true);
                }

            }
        });

    }

    /**
     * The left title button behaves like the back key in onKeyDown.
     */
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.iv_title_left:
                    checkBackDisplay(StarHomeActicity.class);
                    finish();
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    protected void processTaskFinish(int result, int request, Object entity) {
        // The pull indicator is reset for every result, success or failure, and for any request
        // code.
        if (mPullView != null)
            mPullView.onRefreshComplete();
        if (result == 0) {
            // 给mCurMouth加对勾
            LogUtil.i("mCurMouth:" + mCurMouth);
            // Recording the month here is what makes later loads for it pass true as their last
            // argument.
            mInitList.add(mCurMouth);
            mAdapter.updateItems(mCurMouth);
            updateCalender(mAdapter.getItems());
            // An empty month keeps the overlay up with the empty text; otherwise the overlay is
            // hidden.
            if (mAdapter.getCount() == 0) {
                ctrlLoading(false, false, true);
            } else {
                ctrlLoading(false, false, false);
            }
        } else {
            // A failure switches the overlay to the retry text, whose click listener reloads the
            // same month.
            ctrlLoading(false, true, false);
            StarApp.getMyApplication().showErrorToast(entity);
        }

    }

    /**
     * Groups the month's traces by day of month into mDayMap and builds one calendar marker per
     * day that has at least one trace.
     */
    private void updateCalender(ArrayList<TraceModel> items) {
        // mDayMap is null after onDestroy, so a result arriving later stops here.
        if (mDayMap == null)
            return;
        mDayMap.clear();
        if (items == null || items.size() <= 0) {
            mCalenderLayout.updateCanlender(null);
            return;
        }

        HashMap<Integer, SchedualItem> data = new HashMap<Integer, SchedualItem>();
        Calendar calendar = Calendar.getInstance();
        for (TraceModel traceModel : items) {
            // performDate is parsed as a decimal number and used as epoch milliseconds in the
            // default time zone; a non-numeric value throws NumberFormatException.
            long seconds = Long.parseLong(traceModel.getPerformDate());
            calendar.setTimeInMillis(seconds);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            if (mDayMap.indexOfKey(day) >= 0) {
                mDayMap.get(day).add(traceModel);
            } else {
                ArrayList<TraceModel> list = new ArrayList<TraceModel>();
                list.add(traceModel);
                mDayMap.put(day, list);
            }
        }
        // A single-trace day takes that trace's type; a multi-trace day takes the first type that
        // is not TRACE_OTHER, so types OTHER, A, B give A, and if all are OTHER the last one is
        // kept.
        for (int i = 0; i < mDayMap.size(); i++) {
            ArrayList<TraceModel> list = mDayMap.valueAt(i);
            if (list.size() != 1) {
                SchedualItem item = new SchedualItem();
                for (TraceModel traceModel : list) {
                    item.type = ViewUtils.parseInt(traceModel.getType());
                    if (item.type != ResultParser.TRACE_OTHER)
                        break;
                }
                data.put(mDayMap.keyAt(i), item);
            } else {
                SchedualItem item = new SchedualItem();
                item.type = ViewUtils.parseInt(list.get(0).getType());
                data.put(mDayMap.keyAt(i), item);
            }
        }
        mCalenderLayout.updateCanlender(data);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Users without the right see a login hint and no detail screen opens.
        if (!ViewHelper.hasRight()) {
            mHintHelper.showLoginHint();
            return;
        }
        LogUtil.i("position:" + position);
        TraceModel model = mAdapter.getItem(position - 1);
        if (model != null) {
            Intent intent = new Intent(this, StarRouteDetailActivity.class);
            // The "CONTENT_ITEM" key and TRACE_MOUTH are the extras StarRouteDetailActivity reads
            // when no item ID is given.
            intent.putExtra("CONTENT_ITEM", model);
            intent.putExtra(StarRouteDetailActivity.TRACE_MOUTH, mCurMouth);
            startActivity(intent);
        }
    }

    /**
     * With several flags set, failed wins over empty and empty over loading; all false hides the
     * overlay.
     */
    private void ctrlLoading(boolean loading, boolean failed, boolean empty) {
        if (loading || failed || empty) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingText.setVisibility(View.VISIBLE);
            if (failed) {
                mProgressView.setVisibility(View.GONE);
                mLoadingText.setText(getString(R.string.trace_failed));
                // The retry listener reloads the current month with false as the last argument and
                // shows the spinner again.
                mLoadingText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 重新获取数据
                        mController.loadTraces(StarRouteActivity.this, mListener, mCurMouth,
                                mEndDate, false);
                        ctrlLoading(true, false, false);
                    }
                });
            } else if (empty) {
                mProgressView.setVisibility(View.GONE);
                mLoadingText.setText(getString(R.string.trace_null));
                // Removing the listener keeps the empty and waiting texts from triggering a
                // reload.
                mLoadingText.setOnClickListener(null);
            } else if (loading) {
                mProgressView.setVisibility(View.VISIBLE);
                mLoadingText.setText(getString(R.string.waiting));
                mLoadingText.setOnClickListener(null);
            }
        } else {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDayMap.clear();
        // Nulling the map is what the guard at the top of updateCalender checks.
        mDayMap = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back is always consumed here: checkBackDisplay runs, then finish, and true is returned;
        // other keys go to the superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            checkBackDisplay(StarHomeActicity.class);
            finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
