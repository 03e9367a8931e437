package com.zalsario.zsystem.jni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Turns battery broadcasts into a percentage for native code.
 */
final class ZActivitySensor$1 extends BroadcastReceiver {
    private ZActivitySensor sensor;

    ZActivitySensor$1(ZActivitySensor sensor) {
        super();
        this.sensor = sensor;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        intent.getIntExtra("plugged", 0);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING ? true : false;
        this.sensor.batteryScale = ((float)scale);
        // Level 50 on scale 200 gives 25 percent; a missing scale of 0 divides by zero and yields
        // infinity or NaN.
        this.sensor.batteryLevel = ((float)level) * (100f / this.sensor.batteryScale);
        // Second argument is 1 while charging, 0 otherwise, not a time.
        this.sensor.onBattery(((int)this.sensor.batteryLevel), (charging ? 1 : 0));
    }
}
