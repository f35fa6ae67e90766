/*
 * Lists news items in a pull-to-load list backed by StarNewsAdapter. initialize asks
 * StarDataController for the news list, and each pull asks it for an update. Every finished task,
 * whatever its request code, either refreshes the adapter or shows the error toast, then closes
 * the pull and hides the loading view. Returning from request 20 also refreshes the adapter.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.pullview.PullToLoadBase;
import com.quaviro.fangarden.pullview.PullToLoadListView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.adapter.StarNewsAdapter;
import com.quaviro.starapp.controller.StarDataController;
import com.quaviro.tools.utils.ViewUtils;

/**
 * @ClassName: StarNewsActivity
 */
public class StarNewsActivity extends BaseActivity {
    private StarNewsAdapter mAdapter;

    private PullToLoadListView mPullView;

    private ListView mListView;

    @Override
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
        // Request codes are ignored here, so any successful task refreshes the adapter data.
        if (0 == result) {
            mAdapter.updateData();
        } else {
            StarApp.getMyApplication().showErrorToast(entity);
        }
        mPullView.onRefreshComplete();
        
        // The inherited mLoadingView is looked up from R.id.rl_loading when still null, just
        // before ctrlLoadingView(false) is called.
        if (null == mLoadingView) {
			mLoadingView = findViewById(R.id.rl_loading);
		}

		ctrlLoadingView(false);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        setContentView(R.layout.act_star_news);
        ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid), R.drawable.news_title);
        ViewUtils.setViewState(findViewById(R.id.iv_title_right), View.INVISIBLE);
		ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);

        mPullView = (PullToLoadListView)findViewById(R.id.lv_star_news);
        mListView = mPullView.getRefreshableView();
        mAdapter = new StarNewsAdapter(this);
        mListView.setAdapter(mAdapter);

        mPullView.setOnRefreshListener(new PullToLoadBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A negative scroll offset on the wrapper, as when its top is pulled down, passes
                // true to updateNewsList; any other pull passes false.
                if (mPullView.getScrollY() < 0) {
                    StarDataController.getInstance().updateNewsList(StarNewsActivity.this, mListener, true);
                } else {
                    StarDataController.getInstance().updateNewsList(StarNewsActivity.this, mListener, false);
                }
            }
        });

        StarDataController.getInstance().loadNewsList(this, mListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on request 20 whatever resultCode came back.
        if (requestCode == 20) {
            mAdapter.updateData();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and runs the same checkBackDisplay-then-finish path as the left
        // title icon.
        if (keyCode == KeyEvent.KEYCODE_BACK ){
        	 checkBackDisplay(StarHomeActicity.class);
             finish();
             return true; 
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
