/*
 * Runs the comment list below an image's detail view. init wires the pull-to-load list, header,
 * footer, adapter and a CommonDiscussHelper, then starts the first comment load. This object is
 * the listener for both the comment tasks and the image detail load, so every result comes back
 * through onTaskFinish, which posts to a Handler and routes by request code to update the list,
 * header, footer and send state. sendDiscuss and mInSendingCM allow one send at a time, and send
 * results, item clicks and footer clicks go on to the activity's listener. init must run first;
 * after release, results are ignored.
 */
package com.quaviro.fangarden.two_pm.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.fangarden.pullview.PullToLoadBase;
import com.quaviro.fangarden.pullview.PullToLoadListView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.adapter.CommentListAdapter;
import com.quaviro.fangarden.two_pm.adapter.MsgAudioItemHelper;
import com.quaviro.starapp.acthelper.CommonDiscussHelper;
import com.quaviro.starapp.controller.StarDataController;
import com.quaviro.starapp.database.ImageSingleModel;
import com.quaviro.starapp.entity.CommentItem;
import com.quaviro.starapp.task.ITaskListener;
import com.quaviro.tools.utils.LogUtil;
import com.quaviro.tools.utils.Utils;
import com.quaviro.tools.utils.ViewUtils;

public class ImageGalleryHelper implements ITaskListener {

    private CommentListAdapter mAdapter;

    private PullToLoadListView mPullView;

    private ListView mListView;

    private ITaskListener mListener;

    private Context mContext;

    private ImageSingleModel mImage;

    private StarImageDetailHeader mHeader;

    private CommonDiscussHelper mTaskHelper;

    private MsgAudioItemHelper mAudioHelper;

    private Handler mHandler;

    private TextView mCmFooterText;

    /**
     * Activity-side listener; item clicks, footer clicks and send results are forwarded to it.
     */
    private ITaskListener mActListener;

    private long mPid;

    /**
     * True from sendDiscuss until the send request reports back, so further sends in between are
     * dropped.
     */
    private boolean mInSendingCM;

    /**
     * 初始化数据
     *
     */
    public void init(Context context, View view, ImageSingleModel image, MsgAudioItemHelper audioHelper, ITaskListener listener) {
        mContext = context;
        mActListener = listener;
        mListener = this;
        // The Handler takes the looper of the thread calling init, and onTaskFinish posts its work
        // there.
        mHandler = new Handler();
        mImage = image;
        mPid = image.getPid();
        mPullView = (PullToLoadListView) view.findViewById(R.id.lv_commont_list);
        mListView = mPullView.getRefreshableView();
        mHeader = new StarImageDetailHeader(context);
        // The header is added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(mHeader);
        mAudioHelper = audioHelper;

        mTaskHelper = new CommonDiscussHelper(this, mImage.getId(), 4);
        // The context is cast to Activity here, so init needs an Activity context.
        mAdapter = new CommentListAdapter((Activity) context, mTaskHelper, mAudioHelper, mHandler);
        mListView.setAdapter(mAdapter);
        mHeader.updateHeaderInfo(mImage);
        // The first comment page is loaded right away; its result comes back through onTaskFinish.
        mTaskHelper.loadMsgComment(mContext, true);

        mPullView.setOnRefreshListener(new PullToLoadBase.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Without network the refresh ends at once. A negative scrollY means the list was
                // pulled down at its top, which reloads the image detail and the first comment
                // page; any other pull calls loadMsgComment with false instead.
                if (!StarApp.getMyApplication().isNetValid()) {
                    mPullView.onRefreshComplete();
                } else {
                    if (mPullView.getScrollY() < 0) {
                        loadContent(true);
                        mTaskHelper.loadMsgComment(mContext, true);
                    } else {
                        mTaskHelper.loadMsgComment(mContext, false);
                    }
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.i("mListView.onItemClick");
                if (mActListener != null) {
                    // Item clicks report to the activity as result 0 with request -1 and no
                    // entity; the footer does the same.
                    mActListener.onTaskFinish(0, -1, null);
                }
            }
        });

        //底部
        View listfooter = LayoutInflater.from(mContext).inflate(R.layout.vw_msg_footer_discuss, null);
        listfooter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtil.i("listfooter onClick");
                if (mActListener != null) {
                    mActListener.onTaskFinish(0, -1, null);
                }
            }
        });

        mCmFooterText = (TextView) listfooter.findViewById(R.id.tv_msg_footer_nocomment);
        // The footer is added as not selectable, and its text view is kept so onTaskFinish can
        // show the list state in it.
        mListView.addFooterView(listfooter, null, false);
    }

    public void updateCMNum() {
        mHeader.updateCMNum(mTaskHelper.getCmNumber());
    }

    public void loadContent(boolean refresh) {
        // Passing this helper as listener sends the image detail result to onTaskFinish.
        StarDataController.getInstance().loadImageDetail(mContext, mListener, mPid, mImage.getId(), refresh);
    }

    public void sendDiscuss(String fileURL, int fileTime, String content, String alertId) {
        if (!mInSendingCM) {
            mInSendingCM = true;
            // itemId stays 0 unless the adapter has a reply item. Empty content sends the file URL
            // and time with empty text; otherwise the text and alertId are sent with no file.
            long itemId = 0;
            if (mAdapter.getReplyItem() != null) {
                itemId = mAdapter.getReplyItem().getId();
            }
            if (Utils.isEmpty(content)) {
                mTaskHelper.sendDiscuss(mContext, fileURL, fileTime, "", "", itemId);
            } else {
                mTaskHelper.sendDiscuss(mContext, null, 0, content, alertId, itemId);
            }
        }
    }

    @Override
    public void onTaskFinish(final int result, final int request, final Object entity) {
        // Work is posted to the handler so views are touched on its looper. After release mHandler
        // is null and results are dropped, and runnables already queued do nothing once
        // mTaskHelper is null.
        if (mHandler != null) {
            mHandler.post(new Runnable() {

                public void run() {
                    if (mTaskHelper != null) {
                        if (result == 0) {
                            // Request codes are matched against the helper's params. The list and
                            // list-more requests end the refresh and reload the adapter and count;
                            // a send reloads the first page and clears the send flag; show updates
                            // the header with the entity as an ImageSingleModel.
                            if ((request == mTaskHelper.getParams().getUrl_list())
                                    || (request == mTaskHelper.getParams().getUrl_list_more())) {
                                mPullView.onRefreshComplete();
                                mAdapter.updateData();
                                updateCMNum();

                            } else if (request == mTaskHelper.getParams().getUrl_send()) {
                                StarApp.getMyApplication().showOkToast(mContext.getString(R.string.send_ok));
                                mTaskHelper.loadMsgComment(mContext, true);
                                mInSendingCM = false;
                                mActListener.onTaskFinish(0, request, entity);
                            } else if (request == mTaskHelper.getParams().getUrl_show()) {//更新
                                mHeader.updateHeaderInfo((ImageSingleModel) entity);
                            }
                        } else {
                            // On failure a send clears the flag and forwards result 1, and any
                            // other request just ends the refresh; both show an error toast.
                            if (request == mTaskHelper.getParams().getUrl_send()) {
                                mInSendingCM = false;
                                mActListener.onTaskFinish(1, request, entity);
                            } else {
                                mPullView.onRefreshComplete();
                            }
                            StarApp.getMyApplication().showErrorToast(entity);
                        }

                        // Only the list request sets the footer: an empty list shows the
                        // no-discussion text, a filled list hides the text's parent view, and a
                        // failure shows a retry text whose click reloads the first page.
                        if (request == mTaskHelper.getParams().getUrl_list()) {
                            if (result == 0) {
                                if (mAdapter.getCount() == 0) {
                                    mCmFooterText.setText(mContext.getString(R.string.no_discuss));
                                } else {
                                    if (mCmFooterText != null) {
                                        ViewUtils.setViewState(((View) mCmFooterText.getParent()), View.GONE);
                                    }
                                }
                            } else {
                                mCmFooterText.setText(mContext.getString(R.string.radio_failed));
                                mCmFooterText.setOnClickListener(new View.OnClickListener() {

                                    public void onClick(View v) {
                                        mCmFooterText.setText(mContext.getString(R.string.loading_discuss));
                                        mTaskHelper.loadMsgComment(mContext, true);
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
    }

    public void setReplyItem(Object object) {
        if (mAdapter != null) {
            // object must be a CommentItem or null; any other type throws ClassCastException.
            mAdapter.setReplyItem((CommentItem) object);
        }
    }

    public void release() {
        mAdapter = null;
        mAudioHelper = null;
        if (mTaskHelper != null) {
            mTaskHelper.clearData();
            mTaskHelper = null;
        }

        if (mListView != null) {
            mListView.removeHeaderView(mHeader);
            mListView.removeAllViewsInLayout();
            // AdapterView subclasses such as ListView throw UnsupportedOperationException from
            // removeAllViews, so that call is wrapped and the exception only logged.
            try {
                mListView.removeAllViews();
            } catch (Exception e) {
                LogUtil.i("MsgWallActivity   mListView removeAllView exception:" + e.toString());
            }
            mListView = null;
        }

        if (mPullView != null) {
            mPullView.removeAllViewsInLayout();
            try {
                mPullView.removeAllViews();
            } catch (Exception e) {
                LogUtil.i("MsgWallActivity   mPullView removeAllView exception:" + e.toString());
            }
            mPullView = null;
        }
        mHeader = null;
        mHandler = null;
    }
}
