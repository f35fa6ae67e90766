/*
 * Plugs a GridView into the pull container and uses the shared first-item and last-item tests to
 * decide when each pull is allowed.
 */
package com.quaviro.fangarden.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.quaviro.fangarden.common.R;

/**
 * 可下拉刷新、上拉加载更多的 GridView
 */
public class PullToLoadGridView extends PullToLoadBase<GridView>
{
    public PullToLoadGridView(Context context)
    {
        super(context);
    }

    public PullToLoadGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context)
    {
        GridView gridView = new GridView(context);
        // The id lets the grid be found by R.id.gridview and lets its saved view state be
        // restored.
        gridView.setId(R.id.gridview);
        return gridView;
    }

    @Override
    protected boolean isReadyForPullDown()
    {
        // Uses the base class test for a fully shown first item.
        return isFirstItemVisible(getRefreshableView());
    }

    @Override
    protected boolean isReadyForPullUp()
    {
        return isLastItemVisible(getRefreshableView());
    }
}
