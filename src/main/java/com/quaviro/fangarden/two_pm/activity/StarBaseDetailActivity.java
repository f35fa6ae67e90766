/*
 * Base screen for detail pages. The subclass supplies a content header, CommonDiscussHelper feeds
 * a pull-to-load comment list below it, and logged-in users get a RecordAudioFragment comment bar.
 * initialize needs a fixed order: initView sets mTaskHelper and mHeader, then initList adds the
 * header, builds the adapter and requests the first comment page, and afterInitView adds the bar.
 * processTaskFinish tells results apart by the request codes in mTaskHelper's params: list pages
 * refresh the rows, a send reloads comments and resets the bar, and show fills the header. Flings
 * reach processFling only once a subclass sets mGestureDetector.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.fangarden.activity.BaseFragmentActivity;
import com.quaviro.fangarden.multimedia.AtTextHelper;
import com.quaviro.fangarden.multimedia.BaseAudioFragment;
import com.quaviro.fangarden.multimedia.RecordAudioFragment;
import com.quaviro.fangarden.pullview.PullToLoadBase;
import com.quaviro.fangarden.pullview.PullToLoadListView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.adapter.CommentListAdapter;
import com.quaviro.fangarden.two_pm.adapter.MsgAudioItemHelper;
import com.quaviro.fangarden.two_pm.fragment.FragmentHelper;
import com.quaviro.starapp.acthelper.CommonDiscussHelper;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.utils.UtilsHelper;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

/**
 * 详情页(消息、图片、新闻、行程)的基类：头部是内容，下面是评论列表，登录后底部是评论栏。
 * 子类在 initView 里建好 mTaskHelper 和 mHeader，内容载入后在 updateHeaderView 里显示。
 */
public abstract class StarBaseDetailActivity extends BaseFragmentActivity implements BaseAudioFragment.RecordListner,
        BaseAudioFragment.AlertSendListener {

    /** 横向滑动最短距离(dp) */
    private static final float FLING_MIN_DISTANCE = 80f;

    /**
     * Set by the subclass in initView; it loads and sends comments, and its params give the
     * request codes processTaskFinish matches.
     */
    protected CommonDiscussHelper mTaskHelper;

    /**
     * Optional; added as the list header only when initView set it.
     */
    protected View mHeader;

    protected CommentListAdapter mAdapter;

    protected MsgAudioItemHelper mAudioHelper;

    /**
     * Null here; once a subclass creates one, dispatchTouchEvent feeds it every touch, for example
     * with MyGestureListener.
     */
    protected GestureDetector mGestureDetector;

    protected PullToLoadListView mPullView;

    protected ListView mListView;

    /**
     * Text inside the list footer; its parent is the footer view that updateFooter shows or hides.
     */
    private TextView mCmFooterText;

    private AtTextHelper mAtTextHelper;

    /**
     * True from sendDiscuss until the send result arrives, so only one comment is sent at a time.
     */
    private boolean mInSendingCM;

    /**
     * Last bottom margin given to the list, so editChanged relayouts only when the bar height
     * really changes; 0 matches no margin yet.
     */
    private int mPrevoisChange = 0;

    @Override
    protected void initialize(Bundle savedInstanceState) {
        setContentView(R.layout.act_star_image_detail);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);
        mAudioHelper = new MsgAudioItemHelper();
        mAtTextHelper = new AtTextHelper();
        // Found before initView so subclasses can already use mPullView and mListView there.
        mPullView = (PullToLoadListView) findViewById(R.id.lv_commont_list);
        mListView = mPullView.getRefreshableView();
        // initList reads the mHeader and mTaskHelper that initView sets. afterInitView comes last
        // because the bar's editChanged needs mPullView and mAdapter.
        initView();
        initList();
        afterInitView();
    }

    /**
     * 子类建好 mTaskHelper、mHeader，设置标题
     */
    protected abstract void initView();

    /**
     * 内容载入后更新头部
     */
    protected abstract void updateHeaderView(Object entity);

    protected abstract void updateCMNum();

    /**
     * 载入内容，下拉刷新时也会调用
     */
    protected abstract void loadContent(boolean refresh);

    private void initList() {
        if (mHeader != null) {
            // The header and footer are added before setAdapter, which older ListView versions
            // require.
            mListView.addHeaderView(mHeader);
        }
        View listfooter = LayoutInflater.from(this).inflate(R.layout.vw_msg_footer_discuss, null);
        mCmFooterText = (TextView) listfooter.findViewById(R.id.tv_msg_footer_nocomment);
        // Added as not selectable with no data, so taps on it are not list item clicks; its text
        // gets its own listener in updateFooter.
        mListView.addFooterView(listfooter, null, false);
        mAdapter = new CommentListAdapter(this, mTaskHelper, mAudioHelper, mHandler);
        mListView.setAdapter(mAdapter);
        mPullView.setOnRefreshListener(new PullToLoadBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Without a network the pull indicator closes at once and nothing is loaded.
                if (!StarApp.getMyApplication().isNetValid()) {
                    mPullView.onRefreshComplete();
                } else if (mPullView.getScrollY() < 0) {
                    // 下拉：刷新内容和第一页评论；上拉：下一页评论
                    loadContent(true);
                    mTaskHelper.loadMsgComment(StarBaseDetailActivity.this, true);
                } else {
                    mTaskHelper.loadMsgComment(StarBaseDetailActivity.this, false);
                }
            }
        });
        // Only the first comment page is requested here; initialize itself never calls
        // loadContent.
        mTaskHelper.loadMsgComment(this, true);
    }

    /**
     * 登录后显示评论栏
     */
    protected void afterInitView() {
        if (UserDataController.getInstance().isLogin()) {
            initAudioFragment();
        }
    }

    protected void initAudioFragment() {
        // mAudioFragment is an inherited field; the fragment is created once and reused if the bar
        // is shown again.
        if (mAudioFragment == null) {
            mAudioFragment = new RecordAudioFragment();
        }
        FragmentHelper.showOrHideFragment(getSupportFragmentManager(), mAudioFragment, true);
        // The list gets the bar's default height as bottom margin right away, through the same
        // editChanged path the bar uses later; false keeps any reply target.
        editChanged(UtilsHelper.dip2px(RecordAudioFragment.DEFAULT_HEIGHT), false);
    }

    protected void updateData() {
        if (mAdapter != null) {
            mAdapter.updateData();
        }
    }

    protected void clickBack() {
        finish();
    }

    /**
     * 横向滑动：doNext 为向左滑
     */
    protected synchronized void processFling(boolean doNext) {
    }

    /**
     * Forwards a reply name to the comment bar; does nothing while there is no bar, as for a
     * logged-out user.
     */
    public void setReplay(String name) {
        if (mAudioFragment != null) {
            mAudioFragment.setReplay(name);
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null && v.getId() == R.id.iv_title_left) {
            if (mAudioFragment != null) {
                // The bar closes its keyboard before clickBack runs.
                mAudioFragment.hideInputKeyboard();
            }
            clickBack();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mGestureDetector != null) {
            // Every touch goes to the detector first and then on as usual, so flings are seen over
            // the list without taking its touches.
            mGestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void processTaskFinish(int result, int request, Object entity) {
        // super runs for every request; the rest needs mTaskHelper's params to tell requests
        // apart, so it stops when there is no helper.
        super.processTaskFinish(result, request, entity);
        if (mTaskHelper == null) {
            return;
        }
        CommonDiscussHelper.CommonParams params = mTaskHelper.getParams();
        // First and later pages both end the pull indicator and refresh the rows and count, but
        // only a first page updates the footer.
        if (request == params.getUrl_list() || request == params.getUrl_list_more()) {
            mPullView.onRefreshComplete();
            if (result == 0) {
                updateData();
                updateCMNum();
            } else {
                StarApp.getMyApplication().showErrorToast(entity);
            }
            if (request == params.getUrl_list()) {
                updateFooter(result == 0);
            }
        } else if (request == params.getUrl_send()) {
            mInSendingCM = false;
            mLoadingDialog.dismiss();
            if (result == 0) {
                StarApp.getMyApplication().showOkToast(getString(R.string.send_ok));
                mAtTextHelper.clearData();
                // After a successful send the first page is reloaded so the new comment shows, and
                // the collected @ names are dropped.
                mTaskHelper.loadMsgComment(this, true);
            } else {
                StarApp.getMyApplication().showErrorToast(entity);
            }
            if (mAudioFragment != null) {
                // The bar is reset after every send, told whether the send succeeded.
                mAudioFragment.resetAudio(result == 0);
            }
        } else if (request == params.getUrl_show()) {
            if (result == 0) {
                updateHeaderView(entity);
            } else {
                StarApp.getMyApplication().showErrorToast(entity);
            }
        }
    }

    /**
     * 第一页评论载入后：没有评论显示提示，有评论隐藏底部，失败可点击重试
     */
    private void updateFooter(boolean success) {
        // The footer is the text's parent, so it is shown and hidden as a whole.
        View footer = (View) mCmFooterText.getParent();
        if (success) {
            // mAdapter counts only comments, since ListView wraps the header and footer
            // separately.
            if (mAdapter.getCount() == 0) {
                ViewUtils.setViewState(footer, View.VISIBLE);
                mCmFooterText.setText(getString(R.string.no_discuss));
            } else {
                ViewUtils.setViewState(footer, View.GONE);
            }
            mCmFooterText.setOnClickListener(null);
        } else {
            ViewUtils.setViewState(footer, View.VISIBLE);
            mCmFooterText.setText(getString(R.string.radio_failed));
            // On failure the text becomes a retry control that reloads the first page; the next
            // successful first page removes this listener.
            mCmFooterText.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    mCmFooterText.setText(getString(R.string.loading_discuss));
                    mTaskHelper.loadMsgComment(StarBaseDetailActivity.this, true);
                }
            });
        }
    }

    /**
     * 发评论，同一时间只发一条；有回复对象时带上它的id
     */
    private void sendDiscuss(String path, int len, String text, String alertId) {
        // Ignored without any message while a send is running or when there is no helper.
        if (mInSendingCM || mTaskHelper == null) {
            return;
        }
        mInSendingCM = true;
        // Stays 0 when the adapter has no reply item; otherwise it is that comment's id.
        long replyId = 0;
        if (mAdapter.getReplyItem() != null) {
            replyId = mAdapter.getReplyItem().getId();
        }
        mLoadingDialog.showDialog();
        mTaskHelper.sendDiscuss(this, path, len, text, alertId, replyId);
    }

    @Override
    public void setRecordResult(String path, int length) {
        LogUtil.i("path:" + path + ",length:" + length);
        // Recordings with zero length or no path are not sent.
        if (length != 0 && !Utils.isEmpty(path)) {
            sendDiscuss(path, length, "", null);
        }
    }

    @Override
    public void setRecordResult(String text) {
        // Text comments carry the uids that mAtTextHelper finds for the @ names in the text.
        sendDiscuss(null, 0, text, mAtTextHelper.getAtUids(text));
    }

    @Override
    public void onStartRecord() {
        if (mAudioHelper != null) {
            mAudioHelper.refresh();
        }
    }

    @Override
    public void onError(String msg) {
        StarApp.getMyApplication().showWarnToast(msg);
    }

    /**
     * 评论栏高度变化时列表底部让出位置；输入清空或关闭回复时不再回复
     */
    @Override
    public void editChanged(int height, boolean isEmpty) {
        // Only an empty input clears the reply target. The margin follows the height: 120 sets
        // bottomMargin to 120 once, and a repeated 120 skips the relayout.
        if (isEmpty && mAdapter != null) {
            mAdapter.setReplyItem(null);
        }
        if (mPrevoisChange != height) {
            mPrevoisChange = height;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mPullView.getLayoutParams();
            params.bottomMargin = height;
            mPullView.setLayoutParams(params);
        }
    }

    @Override
    public void onSelectAtUser() {
        // Request code 35 is matched in onActivityResult below.
        startActivityForResult(new Intent(this, AlertSearchActivity.class), 35);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // @用户选择返回
        if (requestCode == 35 && data != null && data.getExtras() != null) {
            Bundle extras = data.getExtras();
            // A person_name of abc gives "@abc". The bar receives " @abc " with spaces, and
            // mAtTextHelper stores "@abc" with person_id so getAtUids can find it later.
            String name = "@" + extras.getString("person_name");
            if (mAudioFragment != null) {
                mAudioFragment.addAtUserName(" " + name + " ");
            }
            mAtTextHelper.addItem(extras.getLong("person_id"), name);
        }
    }

    @Override
    protected void onStop() {
        if (mAudioHelper != null) {
            mAudioHelper.refresh();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mAudioHelper != null) {
            // release runs only here; onStop and onStartRecord just refresh the helper.
            mAudioHelper.release();
        }
        super.onDestroy();
    }

    /**
     * Calls processFling when a fling is long and mostly horizontal; a leftward swipe (negative
     * dx) passes true.
     */
    protected class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Either event can be null, and then the fling is not handled.
            if (e1 == null || e2 == null) {
                return false;
            }
            float dx = e2.getX() - e1.getX();
            float dy = e2.getY() - e1.getY();
            // 横向为主且够远才算
            if (Math.abs(dx) > UtilsHelper.dip2px(FLING_MIN_DISTANCE) && Math.abs(dx) > Math.abs(dy) * 2) {
                processFling(dx < 0);
                return true;
            }
            return false;
        }
    }
}
