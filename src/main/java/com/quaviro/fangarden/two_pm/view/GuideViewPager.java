/*
 * Shows one full-size ImageView per drawable resource id in a ViewPager whose adapter is created
 * in the constructor. Callers pass ids with setImageIds and then call initViews, which loads each
 * bitmap, builds its page and keeps both the view and the bitmap. The adapter serves pages
 * straight from that list. clearViews empties the pages and recycles the bitmaps.
 */
package com.quaviro.fangarden.two_pm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaviro.tools.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * view pager showing the guide images
 * 
 */
public class GuideViewPager extends ViewPager {

    protected Context mContext;

    /**
     * Pages in display order; the adapter reads this list directly, so its count and items follow
     * whatever is in it.
     */
    protected List<View> mListViews = new ArrayList<View>();

    /**
     * Bitmaps behind the page images, kept so clearViews can recycle them.
     */
    protected List<Bitmap> mBmpViews = new ArrayList<Bitmap>();

    private Integer[] mImageIds = null;

    protected int mCurrentIndex;

    protected AwesomePagerAdapter mAwesomeAdapter;

    public GuideViewPager(Context context) {
        super(context);
        mContext = context;
        mAwesomeAdapter = new AwesomePagerAdapter();
        setAdapter(mAwesomeAdapter);
    }

    public GuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mAwesomeAdapter = new AwesomePagerAdapter();
        setAdapter(mAwesomeAdapter);
    }

    public void setImageIds(Integer[] imageIds) {
        mImageIds = imageIds;
    }

    public void initViews() {
        if (mImageIds != null) {
            // An id whose bitmap loads as null is skipped, so there can be fewer pages than ids;
            // each call appends to the pages already built.
            for (int id : mImageIds) {
                ImageView iv = new ImageView(mContext);
                Bitmap bitmap = ViewUtils.getBitmapByResId(mContext, id);
                if (bitmap != null) {
                    iv.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                    iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    mBmpViews.add(bitmap);
                    mListViews.add(iv);
                }
            }
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener);
    }

    public View getPageView(int pos) {
        // A position past the end gives the last page, e.g. pos 5 with three pages gives index 2;
        // an empty list or a negative pos makes get throw IndexOutOfBoundsException.
        return pos > mListViews.size() - 1 ? mListViews.get(mListViews.size() - 1) : mListViews
                .get(pos);
    }

    class AwesomePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the key and the view are compared
            // by identity.
            return view == object;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            // The index can be out of range once clearViews has emptied the list, and that case is
            // ignored.
            try {
                ((ViewPager) collection).removeView(mListViews.get(position));
            } catch (IndexOutOfBoundsException e) {
                // do nothing
            }
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            ((ViewPager) collection).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, so the pager restores no adapter state.
            return null;
        }

        @Override
        public void finishUpdate(View arg0) {
            // do nothing
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
            // do nothing
        }

        @Override
        public void startUpdate(View arg0) {
            // do nothing
        }
    }

    public void clearViews() {
        mListViews.clear();
        for (Bitmap b : mBmpViews) {
            // The check keeps an already recycled bitmap from being recycled again, and the list
            // is emptied afterwards so a later call does not see them.
            if (!b.isRecycled()) {
                b.recycle();
            }
        }
        mBmpViews.clear();
    }

    public int getPageCount() {
        return mListViews.size();
    }

}
