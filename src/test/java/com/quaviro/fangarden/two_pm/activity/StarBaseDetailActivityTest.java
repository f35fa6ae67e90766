/*
 * Checks the base detail screen's shared behaviour through Screen, a minimal subclass. Screen
 * swaps in a Helper that only counts loads and records sends, and uses a plain TextView as its
 * header. The test plays the server by calling Helper.answer, which feeds a result code, a request
 * number and data to the screen's listener. answer then idles the main looper so the screen's
 * updates run. Swipes are real touch events passed to dispatchTouchEvent; they reach processFling
 * through the gesture detector that initView sets.
 */
package com.quaviro.fangarden.two_pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.StarApp;
import com.quaviro.starapp.acthelper.CommonDiscussHelper;
import com.quaviro.starapp.entity.CommentItem;
import com.quaviro.starapp.task.ITaskListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules all four detail screens rest on: comments load on open, the footer tells none from a
 * failed load (which retries on a tap), one comment is sent at a time with the reply it answers,
 * and a swipe to the right goes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StarApp.class)
public class StarBaseDetailActivityTest {

    /** Answers like the server would, when the test says so. */
    static class Helper extends CommonDiscussHelper {
        /**
         * Counts loadMsgComment calls: one on open, one per retry tap and one after each finished
         * send.
         */
        int loads;
        /**
         * Each send is recorded as input|replyId, so the test sees both the text and the reply it
         * answers.
         */
        List<String> sent = new ArrayList<String>();

        Helper(ITaskListener listener) {
            super(listener, 7, TYPE_NEWS);
        }

        @Override
        public void loadMsgComment(Context context, boolean reset) {
            loads++;
        }

        @Override
        public void sendDiscuss(Context context, String path, int len, String input, String alertId, long replyId) {
            // Nothing goes out; the send stays open until the test calls answer.
            sent.add(input + "|" + replyId);
        }

        void answer(int code, int request, Object data) {
            // Uses the listener the screen passed to the constructor, the same path a real reply
            // takes.
            mActListener.onTaskFinish(code, request, data);
            // Runs whatever the screen posted in reaction, so assertions right after this see the
            // updated views.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static class Screen extends StarBaseDetailActivity {
        Object shown;

        @Override
        protected void initView() {
            // Needed so that touch events from swipe reach processFling.
            mGestureDetector = new GestureDetector(this, new MyGestureListener());
            mTaskHelper = new Helper(mListener);
            mHeader = new TextView(this);
        }

        @Override
        protected void updateHeaderView(Object entity) {
            shown = entity;
        }

        @Override
        protected void updateCMNum() {
        }

        @Override
        protected void loadContent(boolean refresh) {
        }

        @Override
        protected synchronized void processFling(boolean doNext) {
            // Only a fling that is not a next fling goes back; the test shows a left-to-right
            // swipe finishes the screen and a right-to-left one does not.
            if (!doNext) {
                clickBack();
            }
        }

        void swipe(float fromX, float toX) {
            // Down, five moves 10 ms apart, then up at 60 ms, all at height 300; from 60 to 400
            // the moves land at 128, 196, 264, 332 and 400.
            long t = SystemClock.uptimeMillis();
            dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
            for (int i = 1; i <= 5; i++) {
                dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                        fromX + (toX - fromX) * i / 5, 300, 0));
            }
            dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 300, 0));
        }
    }

    @Test
    public void commentsLoadFooterSendAndSwipe() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        Helper helper = (Helper) screen.mTaskHelper;
        TextView footer = (TextView) screen.findViewById(R.id.tv_msg_footer_nocomment);
        // Opening the screen has already asked for comments once.
        assertEquals(1, helper.loads);

        helper.answer(1, 119, null);
        assertEquals("加载失败，点击重试", footer.getText().toString());
        // After a failed load, tapping the footer loads again.
        footer.performClick();
        assertEquals(2, helper.loads);
        helper.answer(0, 119, null);
        assertEquals("暂无评论", footer.getText().toString());

        helper.answer(0, 116, "news");
        assertEquals("news", screen.shown);

        // one comment in flight at a time; a sent one reloads the list
        screen.setRecordResult("加油");
        // Dropped because the first send is still in flight; with no reply chosen, the reply id is
        // 0.
        screen.setRecordResult("再来");
        assertEquals("[加油|0]", helper.sent.toString());
        // Finishing the send reloads the list and lets the screen send again.
        helper.answer(0, 121, null);
        assertEquals(3, helper.loads);
        // The chosen reply item's id, 55 here, goes with the next send.
        screen.mAdapter.setReplyItem(new CommentItem(55));
        screen.setRecordResult("同意");
        assertEquals("[加油|0, 同意|55]", helper.sent.toString());

        screen.swipe(400, 60);
        assertFalse(screen.isFinishing());
        screen.swipe(60, 400);
        assertTrue(screen.isFinishing());
    }
}
