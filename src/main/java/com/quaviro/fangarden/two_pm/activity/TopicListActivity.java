/*
 * Shows a pull-to-load list of topics and opens a topic's message screen when a row is tapped.
 * initialize sets up the title bar and the list, then starts a first load through TopicListHelper,
 * which is built with the shared mListener. Each load reports back through processTaskFinish,
 * which stops the loading indicators and, on success, makes the adapter take the helper's current
 * data. The adapter also handles row clicks and passes the topic name to TopicMsgActivity.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.pullview.PullToLoadBase;
import com.quaviro.fangarden.pullview.PullToLoadListView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.starapp.acthelper.TopicListHelper;
import com.quaviro.starapp.entity.TopicItem;
import com.quaviro.tools.utils.ViewUtils;

import java.util.ArrayList;

public class TopicListActivity extends BaseActivity {

    private ListView mListView = null;
    private PullToLoadListView mPullView = null;
    private TopicAdapter mAdapter = null;
    private LayoutInflater mInflater = null;
    private TopicListHelper mTopicListHelper = null;

    @Override
    protected void processTaskFinish(final int what, final int requestCode, final Object msgObj) {
        // Runs before the branch so the loading view and the pull indicator are cleared on success
        // and on failure alike.
        ctrlLoadingView(false);
        mPullView.onRefreshComplete();
        // A what of 0 counts as success; any other value passes msgObj to the error toast.
        if (what == 0) {
            if (mAdapter != null) {
                mAdapter.updateItems();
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
        setContentView(R.layout.act_topic_list);
        ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid), R.drawable.hot_topic_title);
        ViewUtils.setViewState(findViewById(R.id.iv_title_right), View.INVISIBLE);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);

        mTopicListHelper = new TopicListHelper(mListener);

        mPullView = (PullToLoadListView)this.findViewById(R.id.topic_list);
        mListView = mPullView.getRefreshableView();
        mPullView.setOnRefreshListener(new PullToLoadBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A negative scrollY means the list was pulled down past its top, which passes
                // true; a pull at the bottom passes false.
                if (mPullView.getScrollY() < 0) {
                    mTopicListHelper.loadTopicList(TopicListActivity.this, true);
                } else {
                    mTopicListHelper.loadTopicList(TopicListActivity.this, false);
                }
            }
        });

        mInflater = LayoutInflater.from(this);
        mAdapter = new TopicAdapter();
        mListView.setAdapter(mAdapter);
        // The first load uses the same true flag as a pull from the top.
        mTopicListHelper.loadTopicList(this, true);

        // The adapter doubles as the row click listener, so clicks read from the same list the
        // rows are drawn from.
        mListView.setOnItemClickListener(mAdapter);
    }

    private class TopicAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        /**
         * Stays null until the first successful load, and getCount reports 0 while it is null.
         */
        ArrayList<TopicItem> mTopicList = null;

        @Override
        public int getCount() {
            return mTopicList != null ? mTopicList.size() : 0;
        }

        /**
         * Drops the current list, takes whatever list the helper holds now, and tells the ListView
         * to rebuild its rows.
         */
        public void updateItems() {
            if (mTopicList != null) {
                mTopicList.clear();
                mTopicList = null;
            }

            if (mTopicListHelper != null) {
                mTopicList = mTopicListHelper.adapterData();
            }
            notifyDataSetChanged();
        }

        @Override
        public TopicItem getItem(int position) {
            // Returns null when there is no list or the position is past its end, so callers must
            // check the result.
            return mTopicList != null && mTopicList.size() > position ? mTopicList .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so onItemClick finds the topic by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The title TextView is stored as the row's tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.vw_topic_item, null);
                TextView view =(TextView)convertView.findViewById(R.id.tv_topic_title);
                convertView.setTag(view);
            }
            TextView holder =(TextView)convertView.getTag();
            ViewUtils.setTextView(holder, getItem(position).getName());
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // No header is added to this list, so the clicked position is also the index into the
            // topic list.
            TopicItem item = getItem(position);
            if (item != null) {
                Intent intent = new Intent(TopicListActivity.this, TopicMsgActivity.class);
                intent.putExtra(TopicMsgActivity.TOPIC_NAME, item.getName());
                // Passing true makes TopicMsgActivity hide its right title button, which would
                // otherwise open this list again.
                intent.putExtra(TopicMsgActivity.TOPIC_SOURCE, true);
                startActivity(intent);
            }
        }
    }
}
