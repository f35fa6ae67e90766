/*
 * Stacks a header, a scrollable child made by the subclass, and a footer vertically, and uses
 * negative top and bottom padding equal to the header height to keep the header and footer outside
 * the bounds until the container scrolls. Touch handling in both onInterceptTouchEvent and
 * onTouchEvent waits until a vertical move passes the touch slop toward an edge the subclass
 * reports as ready. The container then takes the gesture and scrolls by half the finger distance.
 * The state goes from PULL to RELEASE once the offset reaches the header height. Lifting in
 * RELEASE enters REFRESHING, which pins the offset and calls the listener, and it stays there
 * until the caller invokes onRefreshComplete. Every real offset change is passed to the scroll
 * listener.
 */
package com.quaviro.fangarden.pullview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.fangarden.common.R;

/**
 * 下拉刷新、上拉加载更多的容器：头部(header)、可刷新的列表、底部(footer)竖排，头部和底部平时藏在边界外。
 * 从顶部下拉时 getScrollY() < 0，从底部上拉时 getScrollY() > 0；松手触发时这个偏移一直保持到
 * onRefreshComplete()，所以 OnRefreshListener.onRefresh() 里可以用 getScrollY() < 0 区分刷新和加载更多。
 */
public abstract class PullToLoadBase<T extends View> extends LinearLayout
{
    /**
     * Called synchronously from startRefresh on the lift event; no new drag can start until
     * onRefreshComplete, so it fires once per refresh.
     */
    public interface OnRefreshListener
    {
        void onRefresh();
    }

    /** 拉动时的偏移，下拉为负，上拉为正，复位时为 0 */
    public interface OnScrollYListener
    {
        /**
         * Called only from setScroll and only when the offset really changes.
         */
        void onScrollY(int y);
    }

    // attr mode 的取值 (attrs_ui1a.xml)
    static final int MODE_PULL_DOWN = 0x1;
    static final int MODE_PULL_UP = 0x2;
    /**
     * The modes are bit flags, and each direction is tested with a bitwise and; a mode of 0
     * disables both pulls and hides the header and footer.
     */
    static final int MODE_BOTH = 0x3;

    /**
     * PULL covers idle and dragging short of the threshold, RELEASE covers dragging at or past it,
     * and REFRESHING runs from the lift until onRefreshComplete.
     */
    private static final int STATE_PULL = 0;
    private static final int STATE_RELEASE = 1;
    private static final int STATE_REFRESHING = 2;

    /** 手指移动距离与视图移动距离之比 */
    private static final float FRICTION = 2.0f;

    private T mRefreshableView;
    private LoadingLayout mHeader;
    private LoadingLayout mFooter;
    /**
     * Measured once in the constructor and used as the hidden padding, the trigger distance and
     * the pinned refresh offset; the footer inflates the same layout and shares this value.
     */
    private int mHeaderHeight;
    private int mMode = MODE_BOTH;
    private int mState = STATE_PULL;

    private int mTouchSlop;
    /**
     * Y of the last ACTION_DOWN, used only for the slop test.
     */
    private float mDownY;
    /**
     * Y at which the drag began, so the offset starts at 0 instead of jumping by the slop
     * distance.
     */
    private float mStartY;
    private boolean mDragging;
    /**
     * Direction fixed when the drag starts and kept for the whole gesture; pullTo clamps the
     * offset to this side.
     */
    private boolean mFromTop;

    private OnRefreshListener mRefreshListener;
    private OnScrollYListener mScrollYListener;

    public PullToLoadBase(Context context)
    {
        this(context, null);
    }

    public PullToLoadBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        mMode = a.getInteger(R.styleable.PullToRefresh_mode, MODE_BOTH);

        mHeader = new LoadingLayout(context, true);
        mFooter = new LoadingLayout(context, false);
        // The color is set only when the attribute is present, so otherwise the inflated layout's
        // own text color stays.
        if (a.hasValue(R.styleable.PullToRefresh_headerTextColor))
        {
            int color = a.getColor(R.styleable.PullToRefresh_headerTextColor, 0);
            mHeader.mText.setTextColor(color);
            mFooter.mText.setTextColor(color);
        }
        Drawable headerBg = a.getDrawable(R.styleable.PullToRefresh_headerBackground);
        if (headerBg != null)
        {
            mHeader.setBackgroundDrawable(headerBg);
            // The footer gets a new drawable from the constant state so the two views don't share
            // one Drawable instance; without a constant state it falls back to the same object.
            mFooter.setBackgroundDrawable(headerBg.getConstantState() != null
                    ? headerBg.getConstantState().newDrawable() : headerBg);
        }

        // Runs inside this constructor, before any subclass field initializers, so implementations
        // can't rely on subclass fields.
        mRefreshableView = createRefreshableView(context);
        Drawable viewBg = a.getDrawable(R.styleable.PullToRefresh_adapterViewBackground);
        if (viewBg != null)
            mRefreshableView.setBackgroundDrawable(viewBg);
        a.recycle();

        addView(mHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the child take whatever height is left after the header and
        // footer.
        addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(mFooter, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // 头部和底部用负的内边距藏到边界外，拉动时靠 scrollTo 露出来
        mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // UNSPECIFIED specs give the header's natural height, because no layout pass has happened
        // yet.
        mHeaderHeight = mHeader.getMeasuredHeight();
        // Example: a 120 px header gives padding of -120 at the top and bottom, so the header lies
        // in y -120..0, and a scroll of -120 shows all of it.
        setPadding(getPaddingLeft(), -mHeaderHeight, getPaddingRight(), -mHeaderHeight);
        // INVISIBLE rather than GONE keeps the header's space, so the negative padding still hides
        // exactly the header and footer.
        mHeader.setVisibility((mMode & MODE_PULL_DOWN) != 0 ? View.VISIBLE : View.INVISIBLE);
        mFooter.setVisibility((mMode & MODE_PULL_UP) != 0 ? View.VISIBLE : View.INVISIBLE);
    }

    protected abstract T createRefreshableView(Context context);

    /** 列表已到顶部，可以下拉 */
    protected abstract boolean isReadyForPullDown();

    /** 列表已到底部，可以上拉 */
    protected abstract boolean isReadyForPullUp();

    public final T getRefreshableView()
    {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener)
    {
        mRefreshListener = listener;
    }

    public void setOnScrollYListener(OnScrollYListener listener)
    {
        mScrollYListener = listener;
    }

    public boolean isRefreshing()
    {
        return mState == STATE_REFRESHING;
    }

    /**
     * 刷新或加载结束：头部、底部复原并收回
     */
    public void onRefreshComplete()
    {
        // Safe to call when not refreshing; it also clears a drag in progress, and setScroll
        // notifies the listener only if the offset was not already 0.
        mState = STATE_PULL;
        mDragging = false;
        mHeader.reset();
        mFooter.reset();
        setScroll(0);
    }

    /**
     * 在头部显示新消息条数
     */
    public void showNum(int num)
    {
        // The count stays visible until the next onRefreshComplete, whose reset hides it.
        mHeader.showNum(num);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Returning false for the down lets the child handle taps and its own scrolling
                // until a pull is recognized.
                mDownY = event.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once checkStartDrag sets mDragging, returning true takes the rest of the gesture
                // from the child, and later moves arrive in onTouchEvent.
                if (!mDragging)
                    checkStartDrag(event.getY());
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // 列表没有接住的按下，在能拉动时由这里接住
                mDownY = event.getY();
                // Returning false while refreshing, or when neither edge is ready, lets the event
                // go back to the parent.
                return mState != STATE_REFRESHING && (isPullDownEnabled() || isPullUpEnabled());
            case MotionEvent.ACTION_MOVE:
                if (!mDragging)
                    checkStartDrag(event.getY());
                if (mDragging)
                {
                    pullTo(event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging)
                {
                    mDragging = false;
                    // ACTION_CANCEL is handled like ACTION_UP, so a cancelled gesture past the
                    // threshold also starts a refresh; below the threshold the view jumps straight
                    // back to 0.
                    if (mState == STATE_RELEASE)
                        startRefresh();
                    else
                        setScroll(0);
                    return true;
                }
                break;
            default:
                break;
        }
        // Moves still inside the slop are not consumed.
        return false;
    }

    private boolean isPullDownEnabled()
    {
        return (mMode & MODE_PULL_DOWN) != 0 && isReadyForPullDown();
    }

    private boolean isPullUpEnabled()
    {
        return (mMode & MODE_PULL_UP) != 0 && isReadyForPullUp();
    }

    private void checkStartDrag(float y)
    {
        // Dragging is refused while refreshing, so the pinned offset stays put and onRefresh
        // cannot fire twice.
        if (mState == STATE_REFRESHING)
            return;
        float dy = y - mDownY;
        // Inside the slop nothing is decided yet; every later move is measured again against the
        // same mDownY.
        if (Math.abs(dy) <= mTouchSlop)
            return;
        // A move toward an edge that isn't enabled returns without dragging. Example: an upward
        // move at the top of the list with pull-up disabled leaves the child to scroll.
        if (dy > 0 && isPullDownEnabled())
            mFromTop = true;
        else if (dy < 0 && isPullUpEnabled())
            mFromTop = false;
        else
            return;
        mDragging = true;
        mStartY = y;
    }

    private void pullTo(float y)
    {
        // Example: the drag starts at y 300 and the finger is at 500, so (300-500)/2 gives -100.
        // If the finger moves back above 300 the offset turns positive and is clamped to 0 for a
        // pull from the top.
        int offset = Math.round((mStartY - y) / FRICTION);
        offset = mFromTop ? Math.min(offset, 0) : Math.max(offset, 0);
        setScroll(offset);

        LoadingLayout layout = mFromTop ? mHeader : mFooter;
        // With a 120 px header, an offset of -100 stays in PULL and -120 or beyond switches to
        // RELEASE; the prompt changes only on a transition.
        if (Math.abs(offset) >= mHeaderHeight)
        {
            if (mState != STATE_RELEASE)
            {
                mState = STATE_RELEASE;
                layout.releaseToRefresh();
            }
        }
        else if (mState != STATE_PULL)
        {
            // Moving back under the threshold returns to PULL and restores the pull prompt and
            // arrow.
            mState = STATE_PULL;
            layout.pullToRefresh();
        }
    }

    /**
     * 停在刚好露出头部(或底部)的位置再通知刷新，偏移的正负留给 onRefresh 判断方向
     */
    private void startRefresh()
    {
        // The state is set before the listener runs, so isRefreshing() is already true inside
        // onRefresh.
        mState = STATE_REFRESHING;
        if (mFromTop)
        {
            mHeader.refreshing();
            // Pins the offset at exactly one header height, leaving the header fully shown while
            // the work runs.
            setScroll(-mHeaderHeight);
        }
        else
        {
            mFooter.refreshing();
            setScroll(mHeaderHeight);
        }
        if (mRefreshListener != null)
            mRefreshListener.onRefresh();
    }

    private void setScroll(int y)
    {
        // Skipping equal offsets keeps the listener from getting repeats, for example while the
        // clamp holds the offset at 0.
        if (getScrollY() != y)
        {
            scrollTo(0, y);
            if (mScrollYListener != null)
                mScrollYListener.onScrollY(y);
        }
    }

    /** AbsListView 的第一项完整显示 */
    static boolean isFirstItemVisible(AbsListView view)
    {
        // An empty list, or one with no children laid out yet, counts as being at the top, so it
        // can be pulled.
        if (view.getCount() == 0 || view.getChildCount() == 0)
            return true;
        // Requires item 0 to be fully shown; a partly scrolled first row does not count.
        return view.getFirstVisiblePosition() == 0
                && view.getChildAt(0).getTop() >= view.getPaddingTop();
    }

    /** AbsListView 的最后一项完整显示 */
    static boolean isLastItemVisible(AbsListView view)
    {
        int count = view.getCount();
        if (count == 0 || view.getChildCount() == 0)
            return true;
        // Example: with 20 items, position 19 must be the last visible row and its bottom must be
        // no lower than the height minus the bottom padding.
        View last = view.getChildAt(view.getChildCount() - 1);
        return view.getLastVisiblePosition() == count - 1
                && last.getBottom() <= view.getHeight() - view.getPaddingBottom();
    }

    /**
     * 头部/底部：箭头、提示文字、进度条，头部还有新消息条数
     */
    private static class LoadingLayout extends LinearLayout
    {
        /**
         * Chooses the texts and the arrow rotation for the header (true) or the footer (false).
         */
        private final boolean mTop;
        /**
         * Read directly by the outer constructor to apply the header text color.
         */
        private final TextView mText;
        private final View mImage;
        private final View mProgress;
        private final TextView mNewNum;

        LoadingLayout(Context context, boolean top)
        {
            super(context);
            mTop = top;
            LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_wall, this);
            mText = (TextView) findViewById(R.id.pull_to_refresh_text);
            mImage = findViewById(R.id.pull_to_refresh_image);
            mProgress = findViewById(R.id.pull_to_refresh_progress);
            mNewNum = (TextView) findViewById(R.id.tv_wall_new_num);
            // Starts in the pull prompt with the count hidden.
            reset();
        }

        void reset()
        {
            mNewNum.setVisibility(View.GONE);
            pullToRefresh();
        }

        void pullToRefresh()
        {
            mText.setText(mTop ? R.string.pull_down_to_refreash : R.string.pull_up_to_load_more);
            mImage.setVisibility(View.VISIBLE);
            // The arrow sits at 0 for the header and 180 for the footer; releaseToRefresh swaps
            // these, so the arrow flips at the threshold.
            mImage.setRotation(mTop ? 0 : 180);
            mProgress.setVisibility(View.GONE);
        }

        void releaseToRefresh()
        {
            mText.setText(mTop ? R.string.lose_hold_to_refreash : R.string.lose_hold_to_load_more);
            // Only the text and the arrow change; the visibility of the arrow and the progress bar
            // is left as it was.
            mImage.setRotation(mTop ? 180 : 0);
        }

        void refreshing()
        {
            mText.setText(mTop ? R.string.be_refreashing : R.string.be_loading);
            // pullToRefresh reverses this by showing the arrow and hiding the progress bar.
            mImage.setVisibility(View.GONE);
            mProgress.setVisibility(View.VISIBLE);
        }

        void showNum(int num)
        {
            mNewNum.setText(getContext().getString(R.string.data_load_number, num));
            mNewNum.setVisibility(View.VISIBLE);
        }
    }
}
