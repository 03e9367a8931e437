/*
 * Tests ZActivitySensor. query calls switch accelerometer, compass, vibration and battery
 * reporting on and off, and sensor events pushed through ShadowSensorManager come out as engine
 * calls with axes remapped for the requested screen orientation. setUp always registers an
 * accelerometer. Each test adds its other sensor before constructing ZActivitySensor.
 */
package com.zalsario.zsystem.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Surface;

import host.Device;
import host.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class ZActivitySensorTest {
    private ZActivity activity;
    private ShadowSensorManager sensors;
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    @Before
    public void setUp() {
        Device.setUp();
        activity = Robolectric.buildActivity(ZActivity.class).setup().get();
        sensors = shadowOf(activity.getSystemService(SensorManager.class));
        sensors.addSensor(accelerometer);
    }

    /**
     * Every event carries accuracy 2, which shows up as the last compass value in the
     * orientation-sensor test.
     */
    private void send(Sensor sensor, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).setAccuracy(2).build());
    }

    /**
     * Returns the most recent call with this name; it throws if there is none.
     */
    private Object[] last(String name) {
        return Engine.calls(name).get(Engine.calls(name).size() - 1);
    }

    @Test
    public void accelerometerAndCompassShareTheAccelerometer() {
        sensors.addSensor(magnetometer);
        ZActivitySensor sensor = new ZActivitySensor(activity);
        assertEquals(1, sensor.query(3, 0), 0);
        assertEquals(1, sensor.query(2, 1), 0);
        assertEquals(1, sensor.query(1, 1), 0);
        assertTrue(sensors.hasListener(sensor, magnetometer));
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        send(magnetometer, 0, 30, -40);
        assertTrue(Engine.calls("onCompass").isEmpty());

        send(accelerometer, 0, 0, 9.8f);
        sensor.onAccuracyChanged(magnetometer, 3);
        send(magnetometer, 30, 0, -40);
        Object[] compass = last("onCompass");
        assertEquals(270f, (Float) compass[0], 0.01f);
        assertEquals(-90f, (Float) compass[1], 0.01f);
        assertEquals(3, compass[4]);

        // In landscape, accelerometer (1, 2, 3) becomes (-2, 1, 3): x takes -y and y takes x.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        send(accelerometer, 1, 2, 3);
        assertArrayEquals(new Object[] { -2f, 1f, 3f }, last("onAccelerometer"));

        // The accelerometer listener stays after query(2, 0) and goes only when query(1, 0)
        // switches off the other user too.
        sensor.query(2, 0);
        assertTrue(sensors.hasListener(sensor, accelerometer));
        sensor.query(1, 0);
        assertFalse(sensors.hasListener(sensor));
    }

    @Test
    public void aNaturallyLandscapeDeviceKeepsItsAxes() {
        // An 800 x 480 display at rotation 0 is landscape by nature. query 3 then answers 0 and
        // query 4 answers 1, and a landscape request leaves (1, 2, 3) unchanged.
        ShadowDisplay display = shadowOf(activity.getWindowManager().getDefaultDisplay());
        display.setRotation(Surface.ROTATION_0);
        display.setWidth(800);
        display.setHeight(480);
        ZActivitySensor sensor = new ZActivitySensor(activity);
        assertEquals(0, sensor.query(3, 0), 0);
        assertEquals(1, sensor.query(4, 0), 0);
        sensor.query(2, 1);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        send(accelerometer, 1, 2, 3);
        assertArrayEquals(new Object[] { 1f, 2f, 3f }, last("onAccelerometer"));
    }

    @Test
    public void withoutAMagnetometerTheCompassUsesTheOrientationSensor() {
        // Without a magnetometer, the compass listens to the orientation sensor alone. The event
        // (90, 10, 5) becomes -90, 90, 5, 10 followed by the accuracy 2.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        sensors.addSensor(orientation);
        ZActivitySensor sensor = new ZActivitySensor(activity);
        sensor.query(1, 1);
        assertTrue(sensors.hasListener(sensor, orientation));
        assertFalse(sensors.hasListener(sensor, accelerometer));
        send(orientation, 90, 10, 5);
        assertArrayEquals(new Object[] { -90f, 90f, 5f, 10f, 2 }, last("onCompass"));
    }

    @Test
    public void vibrationAndBattery() {
        // query(10, 500) vibrates for 500 ms and answers 1, query(10, 0) cancels, and query 12
        // answers 1 only while a vibrator is present.
        ZActivitySensor sensor = new ZActivitySensor(activity);
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        assertEquals(1, sensor.query(10, 500), 0);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        sensor.query(10, 0);
        assertTrue(shadowOf(vibrator).isCancelled());
        assertEquals(1, sensor.query(12, 0), 0);
        shadowOf(vibrator).setHasVibrator(false);
        assertEquals(0, sensor.query(12, 0), 0);

        // Level 50 of scale 200 is reported as 50 * 100 / 200 = 25, with 1 for charging. After
        // query(11, 0) a second broadcast adds no call.
        sensor.query(11, 1);
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
                .putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        activity.sendBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Object[] { 25, 1 }, last("onBattery"));
        sensor.query(11, 0);
        activity.sendBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Engine.calls("onBattery").size());
    }
}
