/*
 * Seeds the MsgWallController singleton with two suggestions, lets SuggestionsBar read them
 * through getDates, and checks the pager it builds: one page and one indicator dot per item, the
 * waiting view hidden, and each page's tap target starting the right screen.
 */
package com.quaviro.fangarden.two_pm.suggestions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.activity.WebViewActivity;
import com.quaviro.starapp.StarAppMain;
import com.quaviro.starapp.controller.MsgWallController;
import com.quaviro.starapp.entity.SuggestionsItem;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsBarTest
{
    /**
     * Builds a suggestion with only the fields the bar reads here; the type decides between a web
     * page and a download.
     */
    private static SuggestionsItem item(int id, String type, String url)
    {
        SuggestionsItem item = new SuggestionsItem();
        item.setId(id);
        item.setType(type);
        item.setUrl(url);
        return item;
    }

    @Test
    public void pagerShowsTheWallSuggestionsAndOpensTheirLinks()
    {
        // Set before anything else is created, so code that reads StarAppMain.mContext sees the
        // test application.
        StarAppMain.mContext = RuntimeEnvironment.getApplication();
        Activity act = Robolectric.setupActivity(Activity.class);
        SuggestionsBar bar = new SuggestionsBar(act);
        act.setContentView(bar);
        MsgWallController.getInstance().setSuggestionsList(Arrays.asList(
                item(1, "web", "http://www.musicsite.example/a"),
                item(2, "download", "http://www.musicsite.example/b.apk")));
        // getDates takes the list seeded above; idling the main looper then runs any UI work it
        // posted.
        bar.getDates();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) bar.findViewById(R.id.vp_guanggao);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) bar.findViewById(R.id.ll_vp_point)).getChildCount());
        assertEquals(View.GONE, bar.findViewById(R.id.vp_wait).getVisibility());

        View first = pager.getChildAt(0), second = pager.getChildAt(1);
        // A web item hides its download button, so the page itself is the click target.
        assertEquals(View.GONE, first.findViewById(R.id.downloadbtn).getVisibility());
        first.performClick();
        Intent web = shadowOf(act).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.musicsite.example/a", web.getStringExtra(WebViewActivity.WEB_URL));

        // A download item opens its URL with ACTION_VIEW, handing the file to whatever app handles
        // it, instead of the in-app web view.
        second.findViewById(R.id.downloadbtn).performClick();
        Intent download = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://www.musicsite.example/b.apk", download.getDataString());
    }
}
