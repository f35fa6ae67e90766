/*
 * Shows a pull-to-refresh list of people fetched by PersonListHelper.loadShakeUserHistory, with a
 * title bar whose left icon closes the screen and whose send button opens SendMsgActivity.
 * initialize builds the helper first, hands that same helper to the adapter, and then starts the
 * first load. Each finished task arrives in processTaskFinish, which redraws the adapter and shows
 * or hides the empty-state view.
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
import com.quaviro.fangarden.two_pm.adapter.PersonAdapter;
import com.quaviro.starapp.acthelper.PersonListHelper;
import com.quaviro.tools.utils.ViewUtils;

public class YIYUserListActivity extends BaseActivity
{
    private PersonAdapter  mAdapter;
    private ListView       mListView;
    private PullToLoadListView  mPullView;
    private PersonListHelper mTaskHelper;
    private View           mNoneView;

    @Override
    protected void onDestroy() {
        // The helper is released before the base teardown runs and is then dropped, so no
        // reference to it is kept after destruction.
        mTaskHelper.release();
        mTaskHelper = null;
        super.onDestroy();
        mAdapter = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.btn_title_send: {
                Intent intent = new Intent(this, SendMsgActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 14 redraws the list; any other result gets just the base handling.
        if (requestCode == 14) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void processTaskFinish(int flag, int taskId, Object obj) {
        // The loading indicator and the pull header are reset before the flag is checked, so they
        // stop on failure as well as on success.
        ctrlLoadingView(false);
        mPullView.onRefreshComplete();
        // 0 means the task succeeded
        if (flag == 0) {
            mAdapter.notifyDataSetChanged();
            // An empty result shows the none view and sets its text here each time; a non-empty
            // result hides it.
            if (mAdapter.getCount() == 0) {
                mNoneView.setVisibility(View.VISIBLE);
                TextView tv = (TextView) mNoneView.findViewById(R.id.tv_person_none);
                tv.setText(getString(R.string.no_shake_use));
            } else {
                mNoneView.setVisibility(View.GONE);
            }
        } else {
            // On failure the list is left as it was, and obj is handed to the error toast.
            StarApp.getMyApplication().showErrorToast(obj);
        }
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        setContentView(R.layout.act_relation_ship);
        mNoneView = findViewById(R.id.ll_person_none);
        // Created before the adapter, because the adapter is given this same helper instance.
        mTaskHelper = new PersonListHelper(mListener);
        mPullView = (PullToLoadListView) findViewById(R.id.lv_person_list);
        mListView = mPullView.getRefreshableView();
        mAdapter = new PersonAdapter(this, 16, mTaskHelper);
        mListView.setAdapter(mAdapter);
        mPullView.setOnRefreshListener(new PullToLoadBase.OnRefreshListener()
        {
            public void onRefresh() {
                // A negative scroll offset means the list was pulled past its top, which reloads
                // with false; any other pull passes true. In both cases the empty view is hidden
                // while the request runs.
                if (mPullView.getScrollY() < 0) {
                    mTaskHelper.loadShakeUserHistory(YIYUserListActivity.this, false);
                    mNoneView.setVisibility(View.GONE);
                } else {
                    mTaskHelper.loadShakeUserHistory(YIYUserListActivity.this, true);
                    mNoneView.setVisibility(View.GONE);
                }
            }
        });
        ViewUtils.setTextView(findViewById(R.id.tv_title_mid), getString(R.string.yiy_setting_user));
        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
        ViewUtils.setViewState(findViewById(R.id.btn_title_send), View.VISIBLE);
        ViewUtils.setClickListener(findViewById(R.id.btn_title_send), this);
        // The initial load runs last, after the refresh listener and title bar are wired, and uses
        // the same false argument as a pull from the top.
        mTaskHelper.loadShakeUserHistory(this, false);
    }
}
