/*
 * Samples the default accelerometer and calls the stored OnShakeListener when readings change fast
 * enough. onSensorChanged keeps only samples at least UPDATE_INTERVAL_TIME ms apart. It compares
 * each kept sample with the last kept reading in lastX, lastY and lastZ, and fires onShake when
 * the scaled change reaches SPEED_THRESHOLD. stop unregisters this object, so a listener should be
 * set before shaking starts.
 */
package com.talrolix.sdk.uitl;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer and reports a shake when the change in acceleration between two
 * samples, scaled by the elapsed time, reaches SPEED_THRESHOLD. Registration starts in the
 * constructor, so a new instance is already listening.
 */
public class SensorManagerHelper implements SensorEventListener {

    private Context context;

    private SensorManager sensorManager;

    private Sensor sensor;

    private OnShakeListener onShakeListener;

    private final int SPEED_THRESHOLD = 5000;

    private final int UPDATE_INTERVAL_TIME = 50;

    /**
     * Starts at zero, as does the stored reading, so the first event's elapsed time is the whole
     * epoch in ms and its speed is near zero; it only primes the state.
     */
    private long lastUpdateTime;

    private float lastX;
    private float lastY;
    private float lastZ;

    public SensorManagerHelper(Context context) {
        this.context = context;
        start();
    }

    //重力感应速度变化回调
    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTimeMillis = System.currentTimeMillis();
        long diffTime = currentTimeMillis - lastUpdateTime;

        //间隔小于阈值直接返回
        if (diffTime < UPDATE_INTERVAL_TIME) {
            return;
        }

        double speed;
        lastUpdateTime = currentTimeMillis;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;
        // Worked example: deltas of 3, 4 and 0 over 50 ms give 5 / 50 * 10000 = 1000, below the
        // threshold; at a 50 ms gap the three deltas must combine to at least 25 to fire.
        speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / diffTime * 10000.0;

        if (speed >= SPEED_THRESHOLD) {
            // Fires again for every kept sample that stays above the threshold, so one shake can
            // call onShake several times.
            onShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    //摇一摇接口
    public interface OnShakeListener {
        void onShake();
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    //开始
    public void start() {
        //获得传感器管理器
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            //获得加速度传感器
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        //注册
        if (sensor != null) {
            // Registration happens only when both the service and an accelerometer exist;
            // otherwise this instance never receives events.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    //停止
    public void stop() {
        sensorManager.unregisterListener(this);
    }
}
