/*
 * Feeds each accelerometer sample twice. First it moves a ball across the view by the x and y
 * components over the time since the previous sample. Then it checks the sample's total magnitude
 * in g against the threshold. Once a shake is reported, further samples over the threshold are
 * ignored for one second, and the listener receives playSound before onShake.
 */
package com.quaviro.fangarden.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

/**
 * The shake screen's centre: a ball that rolls with the tilt of the phone and bounces off the
 * edges. Registered by its host as the accelerometer listener; an acceleration past the shake
 * threshold plays the shake sound and reports one shake.
 */
public class SimulationView extends View implements SensorEventListener
{
    public interface SimulationListener
    {
        void onShake();

        /**
         * level runs from 1 to 3, depending on how far past the threshold the shake went.
         */
        void playSound(int level);
    }

    /** Total acceleration, in g, above which the phone counts as shaken. */
    static final float SHAKE_THRESHOLD = 2.2f;

    /** Samples past the threshold within this time of a reported shake belong to that shake. */
    static final long SHAKE_GAP_NS = 1000L * 1000 * 1000;

    /** Pixels per second gained for each m/s² of tilt. */
    private static final float ROLL_SPEED = 120f;

    private final SimulationListener mListener;

    private final Bitmap mBall;

    /**
     * Ball centre in px and speed in px/s, both in view coordinates.
     */
    private float mBallX, mBallY, mSpeedX, mSpeedY;

    /**
     * Timestamp in ns of the previous processed sample. 0 means none, so the first sample only
     * records its time.
     */
    private long mLastTime = 0;

    private long mLastShakeTime = 0;

    /**
     * Lets the first shake be reported regardless of mLastShakeTime.
     */
    private boolean mHasShaken = false;

    public SimulationView(Context context, int ballResId, SimulationListener listener)
    {
        super(context);
        mListener = listener;
        mBall = BitmapFactory.decodeResource(context.getResources(), ballResId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Takes all the room the centre area gives; on its own, three balls wide and high.
        int size = mBall == null ? 0 : mBall.getWidth() * 3;
        // resolveSize keeps the result within an AT_MOST or EXACTLY limit. With UNSPECIFIED, it is
        // the larger of three ball widths and the given size.
        setMeasuredDimension(resolveSize(Math.max(size, MeasureSpec.getSize(widthMeasureSpec)), widthMeasureSpec),
                resolveSize(Math.max(size, MeasureSpec.getSize(heightMeasureSpec)), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Re-centres the ball on every size change, dropping its old position.
        mBallX = w / 2f;
        mBallY = h / 2f;
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // An event with no sensor is treated as accelerometer data.
        if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
        {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // x is negated so that a lowered edge pulls the ball toward it. y already points down the
        // screen.
        roll(-x, y, event.timestamp);

        // At rest the magnitude is about 9.81 m/s², which is about 1 g. A jolt of 25 m/s² gives
        // about 2.55, past the threshold.
        float g = (float) Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        if (g > SHAKE_THRESHOLD && (!mHasShaken || event.timestamp - mLastShakeTime > SHAKE_GAP_NS))
        {
            mHasShaken = true;
            mLastShakeTime = event.timestamp;
            if (mListener != null)
            {
                // The sound comes first: the host stops listening as soon as it hears of the shake.
                mListener.playSound(Math.min(3, 1 + (int) ((g - SHAKE_THRESHOLD) / 0.5f)));
                mListener.onShake();
            }
        }
    }

    /**
     * Moves the ball by the tilt (ax, ay in screen directions) over the time since the last
     * sample; at an edge it bounces back with half its speed.
     */
    private void roll(float ax, float ay, long timestamp)
    {
        // Nothing moves before layout or without a ball, and mLastTime stays unchanged.
        if (mBall == null || getWidth() == 0)
        {
            return;
        }
        if (mLastTime != 0 && timestamp > mLastTime)
        {
            // Capped at 0.1 s so that a long gap between samples can't fling the ball.
            float dt = Math.min(0.1f, (timestamp - mLastTime) / 1e9f);
            // Example: a 2 m/s² tilt over 0.02 s adds 2*120*0.02 = 4.8 px/s.
            mSpeedX += ax * ROLL_SPEED * dt;
            mSpeedY += ay * ROLL_SPEED * dt;
            mBallX += mSpeedX * dt;
            mBallY += mSpeedY * dt;
            float rx = mBall.getWidth() / 2f;
            float ry = mBall.getHeight() / 2f;
            if (mBallX < rx || mBallX > getWidth() - rx)
            {
                // Clamped so the whole ball stays inside. The reversed, halved speed makes each
                // bounce lose energy.
                mBallX = Math.max(rx, Math.min(getWidth() - rx, mBallX));
                mSpeedX = -mSpeedX / 2;
            }
            if (mBallY < ry || mBallY > getHeight() - ry)
            {
                mBallY = Math.max(ry, Math.min(getHeight() - ry, mBallY));
                mSpeedY = -mSpeedY / 2;
            }
            invalidate();
        }
        // A timestamp that doesn't advance moves nothing, but it still becomes the new base.
        mLastTime = timestamp;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (mBall != null)
        {
            canvas.drawBitmap(mBall, mBallX - mBall.getWidth() / 2f, mBallY - mBall.getHeight() / 2f, null);
        }
    }
}
