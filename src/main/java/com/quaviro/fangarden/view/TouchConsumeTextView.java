/*
 * Consumes a touch only when LocalLinkMovementMethod finds a ClickableSpan under it, leaving other
 * touches to the parent row. The movement method has to be set on this view, because only it sets
 * linkHit. The superclass runs it during onTouchEvent, and this class clears the flag before that
 * call and reads it afterwards. Without that movement method, every touch passes through.
 */
package com.quaviro.fangarden.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 只在点中链接(@某人、#话题#)时才吃掉触摸事件的 TextView，点在别处时交给列表项处理点击
 */
public class TouchConsumeTextView extends TextView
{
    /** 本次触摸是否点中了链接 */
    boolean linkHit;

    public TouchConsumeTextView(Context context)
    {
        super(context);
    }

    public TouchConsumeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TouchConsumeTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Cleared first so that a hit from an earlier event doesn't carry into this one.
        linkHit = false;
        super.onTouchEvent(event);
        // A down outside a link returns false, so the rest of that gesture goes to the parent.
        return linkHit;
    }

    /**
     * 配合 TouchConsumeTextView 的链接点击：点中 ClickableSpan 时处理并记下 linkHit
     */
    public static class LocalLinkMovementMethod extends LinkMovementMethod
    {
        private static LocalLinkMovementMethod sInstance;

        /**
         * Created lazily without synchronization. Calls from the UI thread share the one instance.
         */
        public static LocalLinkMovementMethod getInstance_2()
        {
            if (sInstance == null)
                sInstance = new LocalLinkMovementMethod();
            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event)
        {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)
            {
                // Converts the touch to layout coordinates by removing padding and adding scroll.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
                if (links.length != 0)
                {
                    // A down highlights the link's text, and an up runs its click.
                    if (action == MotionEvent.ACTION_UP)
                        links[0].onClick(widget);
                    else
                        Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                    if (widget instanceof TouchConsumeTextView)
                        ((TouchConsumeTextView) widget).linkHit = true;
                    return true;
                }
                // Outside a link, any highlight left from a down is cleared.
                Selection.removeSelection(buffer);
            }
            // Other actions, and touches that miss a link, fall back to plain scrolling.
            return Touch.onTouchEvent(widget, buffer, event);
        }
    }
}
