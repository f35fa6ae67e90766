/*
 * Recommendation bar for one message wall row: a ViewPager with one page per suggestion and a dot
 * per page, with the row's own message view added below. getDates copies MsgWallController's list,
 * rebuilds the dots and pages and goes back to page 0; page changes move the selected dot. Tapping
 * a page or its download button opens the item's URL, either through ACTION_VIEW or in
 * WebViewActivity. mSelfPosition is only stored and read back here.
 */
package com.quaviro.fangarden.two_pm.suggestions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.activity.WebViewActivity;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.MsgWallController;
import com.quaviro.starapp.entity.SuggestionsItem;
import com.quaviro.tools.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 留言墙上的推荐栏: a pager of suggestions (MsgWallController's list) with dots, shown as the wall
 * row at getSelfPosition(); that row's own message view is appended below the pager.
 */
public class SuggestionsBar extends LinearLayout
{
    /** 推荐栏加上挂在下面的那条消息 */
    public ViewGroup mViewPagerLayout;
    /** 推荐图片的框 */
    public View mFrameViewPagerLayout;

    private Activity mContext;
    private ViewPager mViewPager;
    private LinearLayout mPointLayout;
    private View mWaitView;
    /**
     * Defaults to 1 and is read back only through getSelfPosition.
     */
    private int mSelfPosition = 1;
    private List<SuggestionsItem> mItems = new ArrayList<SuggestionsItem>();

    public SuggestionsBar(Activity context)
    {
        super(context);
        mContext = context;
        setOrientation(VERTICAL);
        // Inflated into this LinearLayout, so the views found below are its children.
        LayoutInflater.from(context).inflate(R.layout.vw_suggestions_main, this);
        mViewPagerLayout = (ViewGroup) findViewById(R.id.ll_suggestions);
        mFrameViewPagerLayout = findViewById(R.id.fl_suggestions);
        mViewPager = (ViewPager) findViewById(R.id.vp_guanggao);
        mPointLayout = (LinearLayout) findViewById(R.id.ll_vp_point);
        mWaitView = findViewById(R.id.vp_wait);
        // The adapter reads mItems directly, so getDates must replace mItems before notifying it.
        mViewPager.setAdapter(new SuggestionsAdapter());
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                selectPoint(position);
            }
        });
        // Loaded once here; getDates must be called again to show a newer list.
        getDates();
    }

    public int getSelfPosition()
    {
        return mSelfPosition;
    }

    public void setSelfPosition(int position)
    {
        mSelfPosition = position;
    }

    /** 把这一位置的消息挂在推荐栏下面 */
    public void addViewBelow(View row)
    {
        // Appended after the pager frame inside ll_suggestions, so repeated calls stack rows in
        // order.
        mViewPagerLayout.addView(row);
    }

    /** 从 MsgWallController 取推荐列表, 重建页面和圆点 */
    public void getDates()
    {
        List<SuggestionsItem> list = MsgWallController.getInstance().getSuggestionsList();
        // A copy is kept, so later changes to the controller's list do not reach the pager until
        // getDates runs again; null gives an empty list.
        mItems = list != null ? new ArrayList<SuggestionsItem>(list) : new ArrayList<SuggestionsItem>();
        // The wait view stays until there is something to show.
        mWaitView.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
        // Dots are rebuilt from scratch, one per item, so 3 items leave exactly 3 children.
        mPointLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (int i = 0; i < mItems.size(); i++)
        {
            inflater.inflate(R.layout.vw_suggestions_item_dots, mPointLayout);
        }
        // Because getItemPosition returns POSITION_NONE, this drops every old page and builds new
        // ones from mItems.
        mViewPager.getAdapter().notifyDataSetChanged();
        mViewPager.setCurrentItem(0);
        // Called directly because setCurrentItem(0) does not fire onPageSelected when the pager is
        // already on page 0.
        selectPoint(0);
    }

    private void selectPoint(int position)
    {
        // Only the dot whose index equals position is highlighted; a position past the last dot
        // leaves none selected.
        for (int i = 0; i < mPointLayout.getChildCount(); i++)
        {
            mPointLayout.getChildAt(i).setBackgroundResource(
                    i == position ? R.drawable.friwall_viewpager_point_sel : R.drawable.friwall_viewpager_point);
        }
    }

    /** type "download" 用浏览器下载, 其他在 WebViewActivity 里打开 */
    private void open(SuggestionsItem item)
    {
        // Items without a URL do nothing when tapped.
        if (Utils.isEmpty(item.getUrl()))
            return;
        Intent intent;
        if ("download".equals(item.getType()))
        {
            // Download items go out as ACTION_VIEW, so the system picks the app that opens the
            // URL.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
        }
        else
        {
            intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra(WebViewActivity.URL_TYPE, WebViewActivity.URL_TYPE_WEB);
            intent.putExtra(WebViewActivity.WEB_URL, item.getUrl());
        }
        mContext.startActivity(intent);
    }

    class SuggestionsAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return mItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Pages are rebuilt whenever the list is reloaded.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            final SuggestionsItem item = mItems.get(position);
            // Inflated without attaching and then added by hand, which destroyItem undoes.
            View page = LayoutInflater.from(mContext).inflate(R.layout.vw_suggestions_item_pager_image, container, false);
            FileController.getInstance().loadImage((ImageView) page.findViewById(R.id.item_ic), item.getThumbnailPic(), 12);
            View download = page.findViewById(R.id.downloadbtn);
            download.setVisibility("download".equals(item.getType()) ? View.VISIBLE : View.GONE);
            // One listener serves both the page and the download button, so both open the same
            // item.
            View.OnClickListener listener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    open(item);
                }
            };
            page.setOnClickListener(listener);
            download.setOnClickListener(listener);
            container.addView(page);
            // The page view itself is the key object, matching the identity check in
            // isViewFromObject.
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }
    }
}
