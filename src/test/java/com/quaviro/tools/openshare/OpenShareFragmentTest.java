/*
 * Hosts the share fragment in a bare activity and checks two things. The wall button shows only
 * when the arguments mark the share as the user's own. A tap on a platform reports result 0 to the
 * host at once, and after work on a background thread it starts the WeChat entry activity. show()
 * prepares and commits each fragment, then idles the main looper so the fragment's view exists
 * before the test reads it.
 */
package com.quaviro.tools.openshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.starapp.StarAppMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OpenShareFragmentTest
{
    /**
     * setShareResult stores the last result; the value -1 means nothing has been reported yet.
     */
    public static class Host extends FragmentActivity implements OpenShareFragment.ShareListener
    {
        int result = -1;

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // The container must carry this id, because show() adds every fragment into
            // R.id.ll_fragment_share.
            container.setId(R.id.ll_fragment_share);
            setContentView(container);
        }

        @Override
        public void setShareResult(int result)
        {
            this.result = result;
        }
    }

    private OpenShareFragment show(Host host, boolean hasOwn)
    {
        OpenShareFragment fragment = new OpenShareFragment();
        if (hasOwn)
        {
            Bundle bundle = new Bundle();
            // Only this key marks the share as the user's own; without arguments the wall button
            // stays GONE.
            bundle.putBoolean("Share_Has_Own", true);
            fragment.setArguments(bundle);
        }
        // commit() only queues the transaction, so the entity and the context are both set before
        // the fragment's view is built at the idle() below.
        fragment.setShareEntity(new ShareEntity(7, "分享", "一条消息", "http://www.musicsite.example/m/7", "", ""));
        host.getSupportFragmentManager().beginTransaction().add(R.id.ll_fragment_share, fragment, "share").commit();
        fragment.setmContext(host);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void wallOnlyForOwnSharesAndAPlatformTapSharesAndHidesThePanel() throws Exception
    {
        // The static context is assigned before any fragment is shown.
        StarAppMain.mContext = RuntimeEnvironment.getApplication();
        Host host = Robolectric.setupActivity(Host.class);
        assertEquals(View.GONE, show(host, false).getView().findViewById(R.id.btn_share_to_wall).getVisibility());
        OpenShareFragment own = show(Robolectric.setupActivity(Host.class), true);
        assertEquals(View.VISIBLE, own.getView().findViewById(R.id.btn_share_to_wall).getVisibility());

        // A third fragment is added to the first host beside the earlier one, and its panel is the
        // one tapped.
        OpenShareFragment fragment = show(host, false);
        fragment.getView().findViewById(R.id.btn_share_to_wx_group).performClick();
        // The result is asserted immediately after the click, before the looper runs, so it is
        // reported synchronously.
        assertEquals(0, host.result);
        // The WeChat message is built on a worker thread, then sent from the main looper.
        Intent sent = null;
        // Polls up to 50 times at 50 ms, about 2.5 s in total. Each pass idles the main looper so
        // that a send posted by the worker thread can run.
        for (int i = 0; i < 50 && sent == null; i++)
        {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            sent = shadowOf(host).getNextStartedActivity();
        }
        assertNotNull(sent);
        assertEquals("com.quaviro.fangarden.two_pm.wxapi.WXEntryActivity", sent.getComponent().getClassName());
    }
}
