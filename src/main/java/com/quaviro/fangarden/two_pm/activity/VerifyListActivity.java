/*
 * Lists verification entries through PersonVerifyAdapter, with loads requested from
 * StarDataController and reported through the shared mListener. initialize sets up the title bar,
 * an empty-list hint and a pull view. Only a pull from the top reloads; a pull from the bottom
 * ends at once. processTaskFinish refreshes the adapter on success and shows the hint when the
 * list is empty. When a screen returns with request code 14, the rows are rebound.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.pullview.PullToLoadBase;
import com.quaviro.fangarden.pullview.PullToLoadListView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.adapter.PersonVerifyAdapter;
import com.quaviro.starapp.controller.StarDataController;
import com.quaviro.tools.utils.ViewUtils;

public class VerifyListActivity extends BaseActivity {

    private ListView mListView = null;
    private PullToLoadListView mPullView = null;
    private PersonVerifyAdapter mAdapter = null;
    private TextView mHintView = null;

    @Override
    protected void processTaskFinish(final int what, final int requestCode, final Object msgObj) {
        // Stops both loading indicators first so they clear whatever the outcome.
        ctrlLoadingView(false);
        mPullView.onRefreshComplete();
        if (what == 0) {
            if (mAdapter != null) {
                mAdapter.updateItems();
                // After the update, an empty adapter shows the hint text instead of a blank list.
                if (mAdapter.getCount() == 0) {
                    mHintView.setVisibility(View.VISIBLE);
                } else {
                    mHintView.setVisibility(View.GONE);
                }
            }
        } else {
            StarApp.getMyApplication().showErrorToast(msgObj);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
        case R.id.iv_title_left:
            finish();
            break;
        }
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        setContentView(R.layout.act_star_list);
        ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid), R.drawable.verify_list_title);
        ViewUtils.setViewState(findViewById(R.id.iv_title_right), View.INVISIBLE);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);

        mHintView = (TextView)findViewById(R.id.tv_chat_hint);
        mPullView = (PullToLoadListView)this.findViewById(R.id.lv_star_list);
        mListView = mPullView.getRefreshableView();
        mPullView.setOnRefreshListener(new PullToLoadBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only a pull down from the top reloads; a pull at the bottom just ends the
                // refresh, since no more pages are loaded.
                if (mPullView.getScrollY() < 0) {
                    StarDataController.getInstance().loadVerifyList(VerifyListActivity.this, mListener, true);
                } else {
                    mPullView.onRefreshComplete();
                }
            }
        });
        // The 14 passed to the adapter is the same value onActivityResult matches.
        mAdapter = new PersonVerifyAdapter(this, 14, null);
        mListView.setAdapter(mAdapter);
        StarDataController.getInstance().loadVerifyList(this, mListener, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 14) {
            // Rebinds the existing rows without requesting the list again.
            mAdapter.notifyDataSetChanged();
        }
    }

}
