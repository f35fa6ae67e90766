/*
 * Plugs a ListView into the pull container, uses the shared edge tests for both pulls, and exposes
 * the list's scroll listener.
 */
package com.quaviro.fangarden.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载更多的 ListView
 */
public class PullToLoadListView extends PullToLoadBase<ListView>
{
    public PullToLoadListView(Context context)
    {
        super(context);
    }

    public PullToLoadListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context)
    {
        // Has no id, unlike the grid version.
        return new ListView(context);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener)
    {
        // Sets the listener directly on the inner list; a second call replaces the first.
        getRefreshableView().setOnScrollListener(listener);
    }

    @Override
    protected boolean isReadyForPullDown()
    {
        // Pull-down is allowed only when item 0 is fully shown or the list is empty.
        return isFirstItemVisible(getRefreshableView());
    }

    @Override
    protected boolean isReadyForPullUp()
    {
        return isLastItemVisible(getRefreshableView());
    }
}
