package com.quaviro.fangarden.two_pm.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.quaviro.fangarden.multimedia.MusicControl;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.starapp.acthelper.TopMsgHelper;
import com.quaviro.starapp.controller.BoxController;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.MsgWallController;
import com.quaviro.starapp.controller.PushController;
import com.quaviro.starapp.controller.RadioListController;
import com.quaviro.starapp.controller.StarDataController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.DatabaseManager;
import com.quaviro.starapp.entity.YytAuthInfo;
import com.quaviro.starapp.httputils.HttpRequestHelper;
import com.quaviro.starapp.httputils.HttpUtils;
import org.robolectric.shadows.ShadowToast;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the screen tests share: waiting for the app's background work, reading what shows, dragging a list. */
public final class Screens
{
    private Screens()
    {
    }

    /** Waits up to ~10 s for condition; the main looper's clock moves on as it waits, so delayed work runs too. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 200; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.getAsBoolean())
                return;
            Thread.sleep(25);
        }
        fail("timed out");
    }

    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest toast (the app's own toast layout, or a plain one), or null when none was shown. */
    public static String toast()
    {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null)
            return null;
        View view = toast.getView();
        return view != null ? ((TextView) view.findViewById(R.id.toast_text)).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    public static String text(Activity activity, int id)
    {
        View view = activity.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    public static String text(View parent, int id)
    {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The next screen the activity starts, once it has started one. */
    public static Intent nextStarted(Activity activity) throws InterruptedException
    {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A finger drawn down (toY > fromY) or up over the view, as a pull on a list. */
    public static void drag(View view, int fromY, int toY)
    {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 20; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 100,
                    fromY + (toY - fromY) * i / 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /**
     * As when the app's process starts again: its singletons (its HTTP client too: other tests leave connections
     * taken) are made again over the test's prefs and database, and its bearer header starts empty.
     */
    public static void newProcess() throws Exception
    {
        for (Class<?> c : new Class<?>[] { FileController.class, UserDataController.class, DatabaseManager.class,
                MsgWallController.class, StarDataController.class, PushController.class, BoxController.class,
                RadioListController.class, MusicControl.class, HttpRequestHelper.class })
        {
            Field instance = c.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field admin = TopMsgHelper.class.getDeclaredField("topUserId");
        admin.setAccessible(true);
        admin.set(null, 0L);
        HttpUtils.OAUTH_BEARER_HEADER = "";
    }

    /** The login the app keeps after a sign-in, as if this user had signed in before. */
    public static YytAuthInfo saveLogin(long uid, String token)
    {
        YytAuthInfo saved = new YytAuthInfo();
        saved.yytToken = token;
        saved.yytUid = uid;
        saved.logType = YytAuthInfo.USER_YYT_LOGIN;
        saved.isBindYyt = true;
        FileController.getInstance().saveYytToken(saved);
        return saved;
    }
}
