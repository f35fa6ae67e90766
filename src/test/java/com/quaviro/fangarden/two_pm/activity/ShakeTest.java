/*
 * Drives the shake screen (YIY) under Robolectric against a StubServer, feeding fake accelerometer
 * events. setUp resets the app's singletons by nulling their mInstance fields and saves 1001's
 * login as YytAuthInfo. It also mounts external storage and adds an accelerometer for the screen
 * to listen on. shake() sends one strong reading with a timestamp 2 s after the previous one,
 * using the clock field, and choose() picks a kind of shake in the bottom drawer. The tests
 * compare what the screen shows with the server's shake seed, history, credit, statuses and
 * follows.
 */
package com.quaviro.fangarden.two_pm.activity;

import static com.quaviro.fangarden.two_pm.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quaviro.fangarden.multimedia.MusicControl;
import com.quaviro.fangarden.pullview.PullToLoadBase;
import com.quaviro.fangarden.two_pm.R;
import com.quaviro.starapp.controller.FileController;
import com.quaviro.starapp.controller.PushController;
import com.quaviro.starapp.controller.RadioListController;
import com.quaviro.starapp.controller.StarDataController;
import com.quaviro.starapp.controller.UserDataController;
import com.quaviro.starapp.database.DatabaseManager;
import com.quaviro.starapp.entity.YytAuthInfo;
import com.quaviro.starapp.httputils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.StubServer;

/** Shake (YIY) with user 1001's saved login: a CP, a sticker and a user; the settings and the histories. */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest
{
    private StubServer server;

    /**
     * Sensor timestamps in nanoseconds; only shake() moves it forward.
     */
    private long clock = 0;

    @Before
    public void setUp() throws Exception
    {
        server = StubServer.start();
        // Each listed class keeps its singleton in the static mInstance. Nulling them makes the
        // next getInstance build a new one over this test's state.
        for (Class<?> c : new Class<?>[] { FileController.class, UserDataController.class, DatabaseManager.class,
                PushController.class, StarDataController.class, RadioListController.class, MusicControl.class })
        {
            Field instance = c.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        HttpUtils.OAUTH_BEARER_HEADER = "";
        FileController.getInstance().guideShown();
        // The saved login: token, uid 1001, a YYT login type and the bound flag, written before
        // any screen opens.
        YytAuthInfo saved = new YytAuthInfo();
        saved.yytToken = "seedtoken1001";
        saved.yytUid = 1001;
        saved.logType = YytAuthInfo.USER_YYT_LOGIN;
        saved.isBindYyt = true;
        FileController.getInstance().saveYytToken(saved);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the phone's accelerometer
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Without an accelerometer the screen would have no sensor to register on; openShake waits
        // for exactly one listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** The launcher goes on to Home with the saved login; the cabinet's shake tile opens the shake screen. */
    private YIYMainActivity openShake() throws Exception
    {
        HomeActivity home = openHome();
        // Home must have loaded 1001's own info before the shake screen is built.
        waitFor(() -> UserDataController.getInstance().getSelfInfo() != null);
        // CabinetActivity's iv_cabinet_facemode starts it so
        YIYMainActivity yiy = Robolectric.buildActivity(YIYMainActivity.class, new Intent(home, YIYMainActivity.class))
                .setup().get();
        // the buttons come up, 摇CP chosen, and the phone listens for a shake
        waitFor(() -> yiy.findViewById(R.id.tv_yiy_cp) != null && sensors(yiy).getListeners().size() == 1);
        return yiy;
    }

    private static org.robolectric.shadows.ShadowSensorManager sensors(Activity activity)
    {
        return shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
    }

    /** Shakes the phone hard, as the accelerometer reports it. */
    private void shake(Activity activity)
    {
        // 2000 × 1000 × 1000 ns = 2 s, so successive shakes are 2 s apart on the sensor clock;
        // 2000L keeps the product in long.
        clock += 2000L * 1000 * 1000;
        // An x of 26 is well above the 9.81 of gravity alone, a reading strong enough to count as
        // a shake.
        sensors(activity).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] { 26f, 9f, 3f }).setTimestamp(clock).build());
    }

    /** Picks a way to shake in the drawer at the bottom, opening it with a tap on its handle when it is closed. */
    private static void choose(Activity activity, int button) throws InterruptedException
    {
        // The drawer is tapped open only when the button is hidden. Tapping it while open would
        // close it.
        if (!activity.findViewById(button).isShown())
        {
            View drawer = activity.findViewById(R.id.sliding_view);
            View handle = activity.findViewById(R.id.iv_yiy_arrow);
            // The tap goes to the centre of the handle, as a DOWN and an UP 50 ms apart,
            // dispatched through the drawer view.
            float x = handle.getLeft() + handle.getWidth() / 2f, y = handle.getTop() + handle.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            drawer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            waitFor(activity.findViewById(button)::isShown);
        }
        activity.findViewById(button).performClick();
        // Runs a second of main-looper time after the click, so anything the choice posted has run
        // before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private JSONObject history() throws Exception
    {
        // The server keeps 1001's shake history under the key "1001" in the shake seed.
        return server.store.seedObject("shake").getJSONObject("history").getJSONObject("1001");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the CP card is drawn into a copy of its drawing cache, as on a phone
    public void shakeForACpAStickerAndAUser() throws Exception
    {
        // the native graphics' JNI look-ups done once here, not first on task threads at once (where they have
        // failed, and two ImageFetcher threads decoding a file each have hung the VM)
        File warm = File.createTempFile("warm", ".jpg");
        try (FileOutputStream out = new FileOutputStream(warm))
        {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 75, out);
        }
        BitmapFactory.decodeFile(warm.getPath());
        // Clears 1001's follows so the user shaken later is not already followed and the follow
        // check means something.
        server.store.following(1001).clear();
        YIYMainActivity yiy = openShake();

        // a CP: the pair the server drew, with both pictures
        shake(yiy);
        // The searching hint shows as soon as the shake is handled, before any result.
        assertEquals("正在搜索…", text(yiy, R.id.tv_center_hint));
        waitFor(() -> yiy.findViewById(R.id.rl_yiy_cp_view).isShown());
        // The card text must match one seeded pair in the screen's format: name, 是天生一对, the match
        // rate and the description. Failing that, assertTrue shows the text that was drawn.
        String cp = text(yiy, R.id.tv_yiy_cp_info);
        JSONArray cps = server.store.seedObject("shake").getJSONArray("cps");
        boolean seeded = false;
        for (int i = 0; i < cps.length(); i++)
        {
            JSONObject pair = cps.getJSONObject(i);
            seeded |= cp.equals(pair.getString("name") + "  是天生一对\n默契度：" + pair.getString("matchRate") + "\n"
                    + pair.getString("description"));
        }
        assertTrue(cp, seeded);

        // saved to the gallery: a picture file, and the media scanner hears of it
        yiy.findViewById(R.id.iv_yiy_cp_btn_save).performClick();
        // Saving ends with a media-scanner broadcast; the poll checks the list is non-empty before
        // lastBroadcast reads its last entry.
        waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty()
                && Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(lastBroadcast().getAction()));
        assertEquals("图片已保存到相册", toast());
        assertTrue(new File(lastBroadcast().getData().getPath()).length() > 0);

        // shared to the wall: a new status of 1001 with the CP picture
        int statuses = server.store.statuses.size();
        yiy.findViewById(R.id.iv_yiy_cp_btn_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        yiy.findViewById(R.id.btn_share_to_wall).performClick();
        waitFor(() -> server.store.statuses.size() > statuses);
        JSONObject status = server.store.statuses.get(0);
        assertEquals(1001, status.getLong("uid"));
        assertEquals("我在摇一摇里摇到了一对CP，快来看看", status.getString("text"));
        assertFalse(status.optString("thumbnailPic").isEmpty());

        // a sticker costs a credit; a shake while it loads sends nothing more
        yiy.findViewById(R.id.iv_yiy_cp_btn_retry).performClick();
        choose(yiy, R.id.tv_yiy_pic);
        assertFalse(yiy.findViewById(R.id.rl_yiy_cp_view).isShown());
        shake(yiy);
        shake(yiy);
        waitFor(() -> yiy.findViewById(R.id.rl_yiy_pic_view).isShown());
        shake(yiy);
        assertEquals(119, server.store.user(1001).getInt("credit"));
        // Finds the seeded sticker with the same img as the first one in the history, and expects
        // its member as the card's caption.
        JSONObject sticker = history().getJSONArray("stickers").getJSONObject(0);
        JSONArray stickers = server.store.seedObject("shake").getJSONArray("stickers");
        for (int i = 0; i < stickers.length(); i++)
            if (stickers.getJSONObject(i).getString("img").equals(sticker.getString("img")))
                assertEquals(stickers.getJSONObject(i).getString("member"), text(yiy, R.id.tv_yiy_pic_info));

        // a user, then followed
        yiy.findViewById(R.id.iv_yiy_pic_btn_retry).performClick();
        choose(yiy, R.id.tv_yiy_person);
        shake(yiy);
        waitFor(() -> yiy.findViewById(R.id.rl_yiy_user_view).isShown());
        // The first user in the history is the one shown; following it must reach the store and
        // toast 关注成功.
        long uid = history().getJSONArray("users").getLong(0);
        assertEquals(server.store.user(uid).getString("nickName"), text(yiy, R.id.tv_person_name));
        yiy.findViewById(R.id.iv_yiy_user_btn_follow).performClick();
        waitFor(() -> server.store.following(1001).contains(uid));
        waitFor(() -> "关注成功".equals(toast()));
    }

    @Test
    public void settingsTheSoundSwitchAndTheHistories() throws Exception
    {
        YIYMainActivity yiy = openShake();
        // The title's right button starts YIYSettingActivity, built from that intent.
        yiy.findViewById(R.id.iv_title_right).performClick();
        YIYSettingActivity settings = Robolectric.buildActivity(YIYSettingActivity.class,
                shadowOf(yiy).getNextStartedActivity()).setup().get();

        // the sound off: a shake then vibrates instead
        settings.findViewById(R.id.yiy_set_music_btn).performClick();
        assertFalse(FileController.getInstance().getShakeMusic());
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        shake(yiy);
        assertEquals(150, shadowOf(vibrator).getMilliseconds());

        settings.findViewById(R.id.rl_yiy_setting_detail).performClick();
        assertEquals(YIYDescriptionActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // the stickers 1001 shook, each with how often
        settings.findViewById(R.id.rl_yiy_setting_pic).performClick();
        YIYPicListActivity pics = Robolectric.buildActivity(YIYPicListActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        GridView grid = ((PullToLoadBase<GridView>) pics.findViewById(R.id.gv_images)).getRefreshableView();
        waitFor(() -> grid.getAdapter().getCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_yiy_pic_num)).getText().toString());

        // the users 1001 shook; from there a message to all his fans
        settings.findViewById(R.id.rl_yiy_setting_user).performClick();
        YIYUserListActivity users = Robolectric.buildActivity(YIYUserListActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // The user history holds one row, 官方账号. The title's send button opens SendMsgActivity for
        // the message to all his fans.
        ListView list = ((PullToLoadBase<ListView>) users.findViewById(R.id.lv_person_list)).getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("官方账号", ((TextView) list.getChildAt(0).findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(1, list.getAdapter().getCount());
        users.findViewById(R.id.btn_title_send).performClick();
        assertEquals(SendMsgActivity.class.getName(), shadowOf(users).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noStickerWithoutCredit() throws Exception
    {
        // Zero credit before the screen opens, so choosing stickers is refused.
        server.store.user(1001).put("credit", 0);
        YIYMainActivity yiy = openShake();
        // refused: 摇CP stays chosen, and a shake brings a CP
        choose(yiy, R.id.tv_yiy_pic);
        assertEquals("积分不足，不能摇贴图", toast());
        assertTrue(((RadioButton) yiy.findViewById(R.id.tv_yiy_cp)).isChecked());
        shake(yiy);
        waitFor(() -> yiy.findViewById(R.id.rl_yiy_cp_view).isShown());
    }

    private static Intent lastBroadcast()
    {
        // Returns the latest broadcast; callers make sure the list is not empty first, as get
        // would throw on an empty list.
        java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }
}
