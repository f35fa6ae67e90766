/*
 * Registers a SimulationView as the listener of a shadow accelerometer and feeds it timed samples,
 * recording the view's sound and shake callbacks in order in mHeard. Gentle tilts must produce
 * nothing, one strong shake exactly one sound followed by one report, and a later shake the same
 * again.
 */
package com.quaviro.fangarden.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.quaviro.fangarden.two_pm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SimulationViewTest
{
    private final StringBuilder mHeard = new StringBuilder();

    @Test
    public void aShakePastTheThresholdPlaysTheSoundAndReportsOnce()
    {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SimulationView view = new SimulationView(activity, R.drawable.shake_center_ball,
                new SimulationView.SimulationListener()
                {
                    @Override
                    public void onShake()
                    {
                        mHeard.append("shake;");
                    }

                    @Override
                    public void playSound(int level)
                    {
                        mHeard.append("sound;");
                    }
                });
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(manager);
        // Robolectric's manager offers no sensors by default, so this one is added and the view is
        // registered on it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadow.addSensor(accelerometer);
        manager.registerListener(view, accelerometer, SensorManager.SENSOR_DELAY_UI);

        // Sensor timestamps are in nanoseconds, so ms is one millisecond and 100 * ms is 100 ms.
        long ms = 1000L * 1000;
        // Tilting the phone is no shake.
        send(shadow, accelerometer, 100 * ms, 5f, 8f, 2f);
        // Both samples have a magnitude near 9.6 (sqrt(25+64+4) for the first), about gravity,
        // though x swings from 5 to -6.
        send(shadow, accelerometer, 160 * ms, -6f, 7f, 3f);
        assertEquals("", mHeard.toString());

        // Three strong samples of one shake: one sound, then one report.
        send(shadow, accelerometer, 220 * ms, 25f, 9f, 3f);
        // Magnitudes near 26 with x flipping sign 60 ms apart; three of them make one shake.
        send(shadow, accelerometer, 280 * ms, -24f, 8f, 2f);
        send(shadow, accelerometer, 340 * ms, 26f, 10f, 1f);
        assertEquals("sound;shake;", mHeard.toString());

        // A new shake well after the first reports again.
        send(shadow, accelerometer, 2000 * ms, 25f, 9f, 3f);
        // A single strong sample 1660 ms after the last is enough for a fresh sound and report.
        assertEquals("sound;shake;sound;shake;", mHeard.toString());
    }

    private static void send(ShadowSensorManager shadow, Sensor sensor, long timestamp, float x, float y, float z)
    {
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[] {x, y, z}).setTimestamp(timestamp).build());
    }
}
