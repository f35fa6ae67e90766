/*
 * Shows the messages posted under one topic, with a header that shows counts and with pull-to-load
 * paging. initialize reads the topic and the from-list flag from the intent, builds TopicMsgHelper
 * and the views, and then requests both the message list and the topic info. Both requests end in
 * processTaskFinish: request code 165 updates the header counts, and any other code refreshes the
 * adapter. When the screen was not opened from the topic list, its right title button opens
 * TopicListActivity for a result, and the topic it returns replaces the current one and triggers a
 * reload. Back first closes a visible share fragment, and onDestroy releases the adapter, helper,
 * header and refresh listener.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.quaviro.fangarden.activity.BaseFragmentActivity;
import com.quaviro.fangarden.pullview.PullToLoadBase;
import com.quaviro.fangarden.pullview.PullToLoadListView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.adapter.AbstractMsgAdapter;
import com.quaviro.fangarden.two_pm.adapter.TopicMsgListAdapter;
import com.quaviro.fangarden.two_pm.fragment.FragmentHelper;
import com.quaviro.fangarden.two_pm.view.LoginHelper;
import com.quaviro.fangarden.two_pm.view.MsgMoreHelper;
import com.quaviro.fangarden.view.TopicMsgHeader;
import com.quaviro.starapp.acthelper.TopicMsgHelper;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.entity.MsgItem;
import com.quaviro.tools.openshare.OpenShareFragment;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.ViewUtils;

public class TopicMsgActivity extends BaseFragmentActivity implements OpenShareFragment.ShareListener {

    private PullToLoadListView mPullView = null;
    private ListView mListView = null;
    private TopicMsgHeader mHeader = null;
    private TopicMsgListAdapter mAdapter = null;
    private TopicMsgHelper mTopicMsgHelper = null;

    public static final String TOPIC_NAME = "topic_name";
    public static final String TOPIC_SOURCE = "topic_from_list";
    /**
     * Tells initView whether to hide the right title button; it is true only when the intent
     * carries the flag.
     */
    private boolean mIsFromList = false;

    // 登录相关
    protected LoginHelper mLoginHelper = null;
    private MsgMoreHelper mMoreWindow = null;

    @Override
    protected void initialize(Bundle savedInstanceState) {
        setContentView(R.layout.act_topic_status);
        if (getIntent() == null) {
            // 未传参数异常
            finish();
        } else {
            String topic = getIntent().getStringExtra(TOPIC_NAME);
            mIsFromList = getIntent().getBooleanExtra(TOPIC_SOURCE, false);
            // Must be built before initView, because the adapter created there receives this
            // helper.
            mTopicMsgHelper = new TopicMsgHelper(mListener, topic);
            LogUtil.i("topic:" + topic);
            ViewUtils.setTextView(findViewById(R.id.tv_title_mid), topic);
        }
        // Runs after the intent is read, because it checks mIsFromList.
        initView();
        mLoginHelper = new LoginHelper(this);
        mPullView.setOnRefreshListener(new PullToLoadBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull from the top reloads the list from the start and also refetches the topic
                // info, so the header counts stay current; a pull from the bottom only loads more
                // messages.
                if (mPullView.getScrollY() < 0) {
                    mTopicMsgHelper.loadTopicMsgList(TopicMsgActivity.this, true);
                    mTopicMsgHelper.getTopicInfo(TopicMsgActivity.this);
                } else {
                    mTopicMsgHelper.loadTopicMsgList(TopicMsgActivity.this, false);
                }
            }
        });
        // Shows the loading view and hides the divider until processTaskFinish calls
        // showListView(true).
        showListView(false);
        mTopicMsgHelper.loadTopicMsgList(this, true);
        mTopicMsgHelper.getTopicInfo(this);
    }

    /**
     * Does nothing until the helper holds topic info, so an early or failed info request leaves
     * the header as it was.
     */
    private void updateTopicInfo() {
        if (mHeader != null && mTopicMsgHelper.getTopicInfo() != null) {
            mHeader.updateUserCount(mTopicMsgHelper.getTopicInfo().getStatusCount(),
                                        mTopicMsgHelper.getTopicInfo().getUserCount());
        }
    }

    private void initView() {
        // 屏幕顶部布局
        ImageView rightView = (ImageView)findViewById(R.id.iv_title_right);
        // Opened from the list, the right button is hidden; otherwise it gets the topic icon and
        // opens the topic list through onClick.
        if (mIsFromList) {
            ViewUtils.setViewState(rightView, View.INVISIBLE);
        } else {
            if (rightView != null) {
                rightView.setImageResource(R.drawable.title_btn_topic_selector);
            }
            ViewUtils.setClickListener(rightView, this);
        }

        mPullView = (PullToLoadListView)findViewById(R.id.lv_wall_list);
        mListView = mPullView.getRefreshableView();
        mHeader = new TopicMsgHeader(this);
        // Adds the header before setAdapter, which older Android releases require. The header also
        // becomes row 0, moving every message one position down in the ListView.
        mListView.addHeaderView(mHeader);
        mAdapter = new TopicMsgListAdapter(this, mHandler, mTopicMsgHelper);
        mListView.setAdapter(mAdapter);

        mMoreWindow = new MsgMoreHelper(this, 1);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
        ViewUtils.setClickListener(findViewById(R.id.tv_title_mid), this);
    }

    public String getTopic() {
        // Returns an empty string once onDestroy has cleared the helper.
        return mTopicMsgHelper != null ? mTopicMsgHelper.getTopic() : "";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the rows each time the screen comes back to the foreground.
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    private void showListView(final boolean isShow) {
        LogUtil.i("showListView:" + isShow);
        // Both branches go through showbgLine, which also needs the adapter to have rows before it
        // shows the divider.
        if (isShow) {
            showbgLine(true);
            ctrlLoadingView(false);
        } else {
            showbgLine(false);
            ctrlLoadingView(true);
        }
    }

    @Override
    protected boolean onBackClick() {
        if (getAdapter() != null) {
            OpenShareFragment shareFragment = mMoreWindow.getShareFragment();
            if (shareFragment != null && shareFragment.isVisible()) {
                FragmentHelper.showOrHideFragment(getSupportFragmentManager(), shareFragment, false);
            } else {
                finish();
            }
        } else {
            finish();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the hardware back key through onBackClick so the share fragment is closed first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClick();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.iv_title_left:
            finish();
            break;
        case R.id.iv_title_right: {
            Intent intent = new Intent(this, TopicListActivity.class);
            // The request code 36 is matched in onActivityResult to pick up the chosen topic.
            startActivityForResult(intent, 36);
            break;
        }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopAudio();
    }

    private void uploadMsg() {
        // Users who are not logged in get the login hint instead of the upload screen.
        if (!UserDataController.getInstance().isLogin()) {
            mLoginHelper.showLoginHint();
        } else {
            Intent uintent = new Intent(this, UploadMsgActivity.class);
            startActivityForResult(uintent, 19);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("requestCode:" + requestCode + ",resultCode:" + resultCode);
        // Request 15 only refreshes the adapter, and request 32973 is passed on to the more
        // window.
        if (requestCode == 15) {
            updateAdapter();
        } else if (requestCode == 32973 && mMoreWindow != null) {
            mMoreWindow.setWeiboOauth(requestCode, resultCode, data);
        } else if (requestCode == 36
                && resultCode == RESULT_OK) {
            // Repeats the start-up sequence for the new topic: the helper switches topics, the
            // title changes, the loading view shows, and the list and info are requested again.
            String topic = data.getStringExtra(TopicMsgActivity.TOPIC_NAME);
            mTopicMsgHelper.resetTopic(topic);
            LogUtil.i("resetTopic:" + topic);
            ViewUtils.setTextView(findViewById(R.id.tv_title_mid), topic);
            showListView(false);
            mTopicMsgHelper.loadTopicMsgList(this, true);
            mTopicMsgHelper.getTopicInfo(this);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.i("onDestroy");
        // Releases in order: the adapter, then the helper (set to null), the more window and the
        // header. The refresh listener is removed last so a late pull cannot call into the helper
        // after it is gone.
        if (mAdapter != null) {
            mAdapter.release();
            mAdapter = null;
        }

        if (mTopicMsgHelper != null) {
            mTopicMsgHelper.clear();
            mTopicMsgHelper = null;
        }

        if (mMoreWindow != null) {
            mMoreWindow.onDestroy();
        }

        if (mListView != null) {
            mListView.removeHeaderView(mHeader);
            mHeader = null;
        }

        if (mPullView != null) {
            mPullView.setOnRefreshListener(null);
        }
        super.onDestroy();
    }

    private void stopAudio() {
        if (getAdapter() != null) {
            // Called from onStop so the adapter can stop its playback when the screen is no longer
            // visible.
            getAdapter().onStop();
        }
    }

    private void updateAdapter() {
        if (getAdapter() != null) {
            getAdapter().updateData();
        }
    }

    private AbstractMsgAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setShareResult(int type) {
        // Only type 0 hides the share fragment; other types leave it as it is.
        if (type == 0) {
            FragmentHelper.showOrHideFragment(getSupportFragmentManager(),
                                                mMoreWindow.getShareFragment(), false);
        }
    }

    @Override
    protected void processTaskFinish(final int what, final int requestCode, final Object msgObj) {
        // Unlike the other list screens, only a what of 1 is an error here, and every other value
        // is handled as success.
        if (what == 1) {
            StarApp.getMyApplication().showErrorToast(msgObj);
        } else {
            if (requestCode == 165) {
                updateTopicInfo();
            } else {
                updateAdapter();
            }
        }
        // On success and on failure alike, the pull indicator finishes and the loading view is
        // replaced by the list.
        if (mPullView != null) {
            mPullView.onRefreshComplete();
        }
        showListView(true);
    }

    private void showbgLine(final boolean isShow) {
        // The divider shows only when it is requested and the adapter has at least one row;
        // otherwise it is GONE.
        if (getAdapter().getCount() > 0 && isShow) {
            ViewUtils.setViewState(findViewById(R.id.ll_line), View.VISIBLE);
        } else {
            ViewUtils.setViewState(findViewById(R.id.ll_line), View.GONE);
        }
    }

    public void clickBtn(MsgItem msg, View viewId, int id) {
        if (mMoreWindow != null) {
            mMoreWindow.processClick(msg, viewId, id);
        }
    }

    public void processlikeOk(MsgItem msgs, int position) {
        if (getAdapter() != null) {
            // Row views are tagged with their message id, so this finds the like view of a row
            // that is currently on screen.
            View likeView = mListView.findViewWithTag(msgs.getMsg().getMsgId());
            LogUtil.i("likeView:" + likeView);
            // The minus one allows for the header at row 0. For example, with rows 3 to 8 visible,
            // positions 2 to 8 get the found view, and any other position passes null.
            if (mListView.getFirstVisiblePosition() - 1 <= position
                    && position <= mListView.getLastVisiblePosition()) {
                getAdapter().processlikeOk(msgs, position, likeView);
            } else {
                getAdapter().processlikeOk(msgs, position, null);
            }
        }
    }

}
