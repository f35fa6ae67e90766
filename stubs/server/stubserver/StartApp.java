/*
 * The README's start command (not a test; surefire's default includes don't match it):
 *   mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.user=1001]
 * Starts the stand-in server, opens the launcher under Robolectric as a new user (or, with start.user,
 * with that seeded user's login saved as the app saves it) and prints each screen it reaches with its
 * visible texts. On the guide it taps "开始体验", as a user would.
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviro.fangarden.two_pm.R;
import com.quaviro.fangarden.two_pm.activity.GuideActivity;
import com.quaviro.fangarden.two_pm.activity.SplashActivity;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.entity.YytAuthInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        StubServer server = StubServer.start();
        String uid = System.getProperty("start.user");
        if (uid != null && !uid.isEmpty())
        {
            YytAuthInfo saved = new YytAuthInfo();
            saved.yytUid = Long.parseLong(uid);
            saved.yytToken = server.store.user(saved.yytUid).getString("token");
            saved.logType = YytAuthInfo.USER_YYT_LOGIN;
            saved.isBindYyt = true;
            FileController.getInstance().saveYytToken(saved);
            FileController.getInstance().guideShown();
        }
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(screen);
        ShadowActivity launcher = shadowOf(screen);
        Intent next = next(launcher);
        if (next != null && next.getComponent().getClassName().equals(GuideActivity.class.getName()))
        {
            Activity guide = open(next);
            print(guide);
            guide.findViewById(R.id.tv_start).performClick();
            launcher.receiveResult(next, Activity.RESULT_CANCELED, null);
            next = next(launcher);
        }
        if (next != null)
            print(open(next));
    }

    /** Opens the screen and lets its first requests come back (2 s). */
    private static Activity open(Intent intent) throws Exception
    {
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        for (int i = 0; i < 20; i++)
        {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return screen;
    }

    private static Intent next(ShadowActivity screen) throws InterruptedException
    {
        for (int i = 0; i < 100; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = screen.getNextStartedActivity();
            if (intent != null)
                return intent;
            Thread.sleep(50);
        }
        return null;
    }

    private static void print(Activity screen)
    {
        System.out.println("== " + screen.getClass().getSimpleName());
        texts(screen.getWindow().getDecorView());
    }

    private static void texts(View view)
    {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("   " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i));
    }
}
