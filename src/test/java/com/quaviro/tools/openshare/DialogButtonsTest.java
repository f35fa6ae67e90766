/*
 * Drives both share dialog classes under Robolectric and checks what they show and how their
 * buttons answer. One listener records every answer in click order, so the first test can compare
 * the whole sequence at the end. The second test checks that the type number passed to the
 * constructor decides which buttons appear, what they say and whether the title shows.
 */
package com.quaviro.tools.openshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.quaviro.fangarden.two_pm.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The left button answers true (cancel), the right one false (confirm), as every caller reads it. */
@RunWith(RobolectricTestRunner.class)
public class DialogButtonsTest
{
    /**
     * JUnit builds a new test instance for each test method, so each test starts with an empty
     * list.
     */
    private final List<Boolean> answers = new ArrayList<Boolean>();
    private final BaseDialog.MyDialogListener listener = new BaseDialog.MyDialogListener()
    {
        @Override
        public boolean onResult(boolean b)
        {
            answers.add(b);
            return true;
        }
    };

    @Test
    public void leftAnswersTrueRightAnswersFalseAndBothClose()
    {
        Activity act = Robolectric.setupActivity(Activity.class);
        // Both dialog classes go through the same loop, so a single sequence check at the end
        // covers both.
        BaseDialog[] dialogs = { new ShareAlertDialog(act, listener, "删除这条消息?"),
                new ShareBigAlertDialog(act, listener, "闹钟提醒") };
        for (BaseDialog dlg : dialogs)
        {
            dlg.show();
            // The identity test against dialogs[0] picks the expected message for whichever dialog
            // the loop is on.
            assertEquals(dlg == dialogs[0] ? "删除这条消息?" : "闹钟提醒",
                    ((TextView) dlg.findViewById(R.id.share_dlg_content)).getText().toString());
            dlg.findViewById(R.id.share_dlg_btn_left).performClick();
            assertFalse(dlg.isShowing());
            // The left click closed the dialog, so it is shown again before the right button is
            // clicked.
            dlg.show();
            dlg.findViewById(R.id.share_dlg_btn_right).performClick();
            assertFalse(dlg.isShowing());
        }
        // Each dialog gives a left click (true) and then a right click (false), and there are two
        // dialogs, so the list reads true, false, true, false.
        assertEquals("[true, false, true, false]", answers.toString());
    }

    @Test
    public void typesPickTheButtons()
    {
        Activity act = Robolectric.setupActivity(Activity.class);
        // With type 1 the right button reads "删除" and the title stays hidden.
        ShareAlertDialog del = new ShareAlertDialog(act, listener, 1, "删除?");
        del.show();
        assertEquals("删除", ((TextView) del.findViewById(R.id.share_dlg_btn_right)).getText().toString());
        assertEquals(View.GONE, del.findViewById(R.id.share_dlg_title).getVisibility());

        // With type 11 the left button is gone, and the right button alone still closes the
        // dialog.
        ShareAlertDialog hint = new ShareAlertDialog(act, listener, 11, "摇一摇分享");
        hint.show();
        assertEquals(View.GONE, hint.findViewById(R.id.share_dlg_btn_left).getVisibility());
        hint.findViewById(R.id.share_dlg_btn_right).performClick();
        assertFalse(hint.isShowing());

        // The five-argument form takes a title, which type 5 shows.
        ShareAlertDialog update = new ShareAlertDialog(act, listener, 5, "新版本", "有新版本");
        update.show();
        TextView title = (TextView) update.findViewById(R.id.share_dlg_title);
        assertTrue(title.getVisibility() == View.VISIBLE && "新版本".equals(title.getText().toString()));
    }
}
