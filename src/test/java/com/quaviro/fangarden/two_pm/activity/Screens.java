/*
 * Collects static helpers for the screen tests: resetting the app's singletons as if its process
 * had restarted, saving a login and opening Home through the launcher, waiting while the main
 * looper's clock runs, reading toasts and TextViews, answering a picture picker and its crop
 * screen, fetching a page over HTTP and dispatching drags. openHome(uid, token) depends on order:
 * the guide flag and the saved login are written before the launcher is built, and the
 * connectivity broadcast is sent only after Home exists. Helpers that answer started activities
 * take intents off ShadowActivity's queues, so each call consumes the request it answers.
 */
package com.quaviro.fangarden.two_pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.quaviro.fangarden.cropimage.CropImage;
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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the screen tests share: the way to Home, waiting for the app's background work, reading what shows, a web
 * view's page, dragging a list, picking a picture.
 */
public final class Screens
{
    private Screens()
    {
    }

    /** Waits up to ~10 s for condition; the main looper's clock moves on as it waits, so delayed work runs too. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException
    {
        // Runs 200 rounds of 25 ms on the looper clock plus 25 ms of real sleep: about 10 s of
        // wall time and 5 s of looper time. The condition is first checked after one idle, so due
        // work always runs first.
        for (int i = 0; i < 200; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.getAsBoolean())
                return;
            // The real sleep lets background threads make progress between rounds, which the
            // looper clock alone cannot do.
            Thread.sleep(25);
        }
        fail("timed out");
    }

    public static void idle()
    {
        // Runs only what is due now; unlike waitFor, it does not move the clock on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest toast (the app's own toast layout, or a plain one), or null when none was shown. */
    public static String toast()
    {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null)
            return null;
        View view = toast.getView();
        // The app's own toast view is read through its toast_text TextView; a toast without a view
        // falls back to its plain text.
        return view != null ? ((TextView) view.findViewById(R.id.toast_text)).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    public static String text(Activity activity, int id)
    {
        View view = activity.findViewById(id);
        // Returns null rather than throwing when the id is missing or the view is not a TextView.
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    public static String text(View parent, int id)
    {
        // Unlike the Activity form, this casts directly, so a missing view throws.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The next screen the activity starts, once it has started one. */
    public static Intent nextStarted(Activity activity) throws InterruptedException
    {
        // A one-slot array lets the lambda keep the intent it found. getNextStartedActivity
        // removes that intent from the queue.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The launcher, which goes on to Home with the saved login. */
    public static HomeActivity openHome() throws InterruptedException
    {
        // The splash must go on to Home; anything else fails before Home is built.
        Intent next = nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    /**
     * Home for a user who signed in before: the guide was seen, the system tells the app it is online (Home loads
     * the official admin's id then) and Home has the user's own profile (from the database, or star/user/show).
     */
    public static HomeActivity openHome(long uid, String token) throws InterruptedException
    {
        // The guide flag and the login are written before openHome builds the launcher, which
        // reads them.
        FileController.getInstance().guideShown();
        saveLogin(uid, token);
        HomeActivity home = openHome();
        // Sent only once Home exists, so Home is there to receive it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The self profile may come from the database or from the server, and the wait covers
        // either source.
        waitFor(() -> UserDataController.getInstance().getSelfInfo() != null);
        return home;
    }

    /** The screen's picture picker, as the gallery hands back a picture of one colour and the crop screen saves it. */
    public static void pickPicture(Activity screen, int width, int height, int color) throws IOException
    {
        ShadowActivity shadow = shadowOf(screen);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File picked = new File(Environment.getExternalStorageDirectory(), "picked.png");
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(picked))
        {
            // Saved as PNG at quality 100, so the single colour survives exactly.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file's Uri is the gallery's answer, after which the screen is expected to start the
        // crop screen.
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        CropImage cropScreen = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        // Save sets the crop screen's result, which is then handed back under the crop request.
        cropScreen.findViewById(R.id.save).performClick();
        shadow.receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
    }

    /** A page as the web view would load it (with the Authorization header, when one is given). */
    public static String page(String url, String authorization) throws IOException
    {
        URLConnection http = new URL(url).openConnection();
        if (authorization != null)
            http.setRequestProperty("Authorization", authorization);
        try (InputStream in = http.getInputStream())
        {
            // The body is decoded as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A finger drawn down (toY > fromY) or up over the view, as a pull on a list. */
    public static void drag(View view, int fromY, int toY)
    {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // Twenty evenly spaced moves. The multiply comes before the integer divide, so the last
        // move lands exactly on toY; 200 to 900 gives 235, 270, and so on up to 900.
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
            // Each class keeps its singleton in a static mInstance; clearing it makes the next
            // getInstance build a new one.
            Field instance = c.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field admin = TopMsgHelper.class.getDeclaredField("topUserId");
        admin.setAccessible(true);
        // The official admin's id goes back to 0, so Home has to load it again.
        admin.set(null, 0L);
        // Starts with an empty bearer header, as a fresh process has before a login is read.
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
        // Stored as a bound account of the app's own login type, where the launcher reads it as an
        // earlier sign-in.
        FileController.getInstance().saveYytToken(saved);
        return saved;
    }
}
