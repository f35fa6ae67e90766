/*
 * Shows the results of a city, fan club or Weibo friend search. Rows are read from the
 * SearchListHelper singleton, and the adapter reads that same helper. initialize takes the search
 * value, type, title and optional fan club names from the intent extras, points the helper's task
 * results at mListener and wires pull-to-load. For city and fan club searches the change row opens
 * a choice dialog, and picking an entry starts a fresh search. processTaskFinish handles every
 * result by closing both loading indicators, then refreshing the list or showing a toast.
 */
package com.quaviro.fangarden.two_pm.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaviro.fangarden.activity.BaseActivity;
import com.quaviro.fangarden.pullview.PullToLoadBase;
import com.quaviro.fangarden.pullview.PullToLoadListView;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.fangarden.two_pm.adapter.SearchAdapter;
import com.quaviro.starapp.acthelper.SearchListHelper;
import com.quaviro.starapp.acthelper.TaskHelper;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.tools.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 搜索结果列表 (同城、同粉丝团、微博好友). 同城和粉丝团可以换一个城市或粉丝团重新搜索;
 * 结果放在与搜索页共用的 SearchListHelper 里.
 */
public class SearchListActivity extends BaseActivity {
    private PullToLoadListView mPullView;
    private SearchAdapter mAdapter;
    private SearchListHelper mHelper;
    private TextView mTitleView;
    /**
     * Kept so the item click listener can dismiss it; showChoices builds a new dialog each time it
     * runs.
     */
    private Dialog mChoiceDialog;

    /** 粉丝团名称 */
    private ArrayList<String> mFanclubs;
    /** 当前搜索内容: 城市名、粉丝团 id 或微博 token */
    private String mSearch;
    /**
     * One of SearchListHelper's search type constants; it picks the title image, whether the
     * change row is shown, what the choice dialog lists and how a choice becomes mSearch.
     */
    private int mType;

    @Override
    protected void initialize(Bundle savedInstanceState) {
        setContentView(R.layout.act_search_list);
        Bundle bundle = getIntent().getExtras();
        // Names passed in the intent win; otherwise they are read from FileController, which may
        // still give null, and then showChoices loads them first.
        mFanclubs = bundle.getStringArrayList("list");
        mSearch = bundle.getString("search");
        // Defaults to SEARCH_ALL when the extra is missing; that type gets the normal title image
        // and a hidden change row.
        mType = bundle.getInt("type", SearchListHelper.SEARCH_ALL);
        if (mFanclubs == null) {
            mFanclubs = FileController.getInstance().getFanclubs();
        }

        ViewUtils.setBackgroud(findViewById(R.id.iv_title_mid),
                mType == SearchListHelper.SEARCH_WEIBO ? R.drawable.search_sinaresult_title : R.drawable.search_title);
        ViewUtils.setViewState(findViewById(R.id.iv_title_right), View.INVISIBLE);
        ViewUtils.setClickListener(findViewById(R.id.iv_title_left), this);

        mTitleView = (TextView) findViewById(R.id.title_bar);
        mTitleView.setText(bundle.getString("title"));
        if (mType == SearchListHelper.SEARCH_CITY || mType == SearchListHelper.SEARCH_FANS) {
            ViewUtils.setClickListener(findViewById(R.id.rl_change_city), this);
        } else {
            ViewUtils.setViewState(findViewById(R.id.rl_change_city), View.GONE);
        }

        mHelper = SearchListHelper.getInstance();
        // The helper is shared, so its task results are pointed at this screen's listener before
        // any load starts.
        mHelper.setITaskListener(mListener);
        mPullView = (PullToLoadListView) findViewById(R.id.search_list);
        // The adapter gets the helper object, so clearing or refilling mHelper.getAllList()
        // changes the rows once notifyDataSetChanged runs.
        mAdapter = new SearchAdapter(this, mHelper, mHandler);
        mPullView.getRefreshableView().setAdapter(mAdapter);
        mPullView.setOnRefreshListener(new PullToLoadBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 下拉从头搜索, 上拉加载更多
                if (mPullView.getScrollY() < 0) {
                    mHelper.loadSearchList(SearchListActivity.this, true, mSearch, mType);
                } else {
                    mHelper.loadMoreSearchList(SearchListActivity.this, mSearch, mType);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.rl_change_city:
                showChoices();
                break;
            default:
                break;
        }
    }

    /**
     * 列出可选的城市或粉丝团, 选中后按它重新搜索
     */
    private void showChoices() {
        // City searches list the province_city array, and every other type lists mFanclubs. When
        // mFanclubs is still null, the list is loaded first and the method returns without a
        // dialog.
        final List<String> items;
        if (mType == SearchListHelper.SEARCH_CITY) {
            items = Arrays.asList(getResources().getStringArray(R.array.province_city));
        } else if (mFanclubs != null) {
            items = mFanclubs;
        } else {// 粉丝团列表还没有: 先读取, 到了再列出 (processTaskFinish)
            TaskHelper.loadFanclubList(this, mListener);
            mLoadingDialog.showDialog(getString(R.string.load_fanclub_site));
            return;
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.vw_city_item, R.id.city, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mChoiceDialog.dismiss();
                String name = items.get(position);
                mTitleView.setText(name);
                // A city is searched by its name. A fan club is searched by its id, looked up by
                // name and turned into a string, so an id of 42 becomes "42".
                mSearch = mType == SearchListHelper.SEARCH_CITY ? name
                        : String.valueOf(FileController.getInstance().getFanclubId(name));
                mLoadingDialog.showDialog();
                // The shared list is emptied first so rows of the old choice do not mix with the
                // new results; this load passes false, unlike a pull-down.
                mHelper.getAllList().clear();
                mHelper.loadSearchList(SearchListActivity.this, false, mSearch, mType);
            }
        });
        mChoiceDialog = new Dialog(this, R.style.city_dialog_type);
        mChoiceDialog.setContentView(list);
        mChoiceDialog.show();
    }

    @Override
    protected void processTaskFinish(int result, int request, Object entity) {
        // Both indicators close for every request, because this one method answers refreshes,
        // load-more, choice searches and the fan club list.
        mLoadingDialog.dismiss();
        mPullView.onRefreshComplete();
        if (request == 135) {// 粉丝团列表 (本地的先到时, 服务器的还会再来一次)
            // Only a delivery that finds mFanclubs still null reads the names and may open the
            // dialog; later deliveries do nothing.
            if (mFanclubs == null) {
                mFanclubs = FileController.getInstance().getFanclubs();
                if (mFanclubs != null) {
                    showChoices();
                } else {
                    StarApp.getMyApplication().showWarnToast(R.string.no_funclub);
                }
            }
        } else if (result == 0) {
            // A successful search with no rows gets a warning, and the adapter is notified either
            // way.
            if (mHelper.getAllList().size() == 0) {
                StarApp.getMyApplication().showWarnToast(R.string.no_data);
            }
            mAdapter.notifyDataSetChanged();
        } else {
            StarApp.getMyApplication().showErrorToast(entity);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 14: 从个人页回来, 关注状态可能变了
        if (requestCode == 14) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
