/*
 * Adds vibration, battery and orientation handling to the platform sensor class. The constructor
 * looks up the vibrator and works out whether the device's natural orientation is portrait. query
 * handles ids 10, 11 and 12 itself and passes every other id to the superclass. While it is
 * registered through id 11, the battery receiver turns each ACTION_BATTERY_CHANGED broadcast into
 * a percentage and a charging flag for the native onBattery.
 */
package com.zalsario.zsystem.jni;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class ZActivitySensor extends ZPlatformActivitySensor {

  private Vibrator vibrator = null;
  /**
   * Both stay at 100 until the first battery broadcast arrives.
   */
  float batteryLevel = 100;
  float batteryScale = 100;
  private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
    @Override
    public final void onReceive(Context context, Intent intent) {
      int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
      int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
      intent.getIntExtra("plugged", 0);
      int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
      // Only the CHARGING status sends 1; a full or discharging battery sends 0.
      boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING;
      batteryScale = scale;
      // For example, level 50 on scale 200 gives 50 * (100 / 200) = 25 percent.
      batteryLevel = level * (100f / batteryScale);
      onBattery((int) batteryLevel, charging ? 1 : 0);
    }
  };

  public ZActivitySensor(Activity activity) {
    super(activity);

    vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    if (vibrator == null) {
      Log.e(logTag, "Failed to retrieve VibratorService");
    }

    boolean isPortrait = false;
    // API level 7 and below are taken as portrait without checking.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
      isPortrait = true;
    } else {
      WindowManager wManager = activity.getWindowManager();
      Display display = wManager.getDefaultDisplay();
      // At 0 and 180 the reported size is the natural size; at 90 and 270 width and height are
      // swapped. So a 480x800 phone turned to 90 reports width 800 and height 480, and the height
      // <= width check still finds portrait.
      switch (display.getRotation()) {
      case Surface.ROTATION_0:
        if (display.getWidth() <= display.getHeight()) {
          isPortrait = true;
        }
        break;
      case Surface.ROTATION_90:
        if (display.getHeight() <= display.getWidth()) {
          isPortrait = true;
        }
        break;
      case Surface.ROTATION_180:
        if (display.getWidth() <= display.getHeight()) {
          isPortrait = true;
        }
        break;
      case Surface.ROTATION_270:
        if (display.getHeight() <= display.getWidth()) {
          isPortrait = true;
        }
        break;
      default:
        isPortrait = true;
        break;
      }
    }

    this.portraitDevice = isPortrait;
  }

  @Override
  public float query(int id, int param) {
    switch (id) {
    case 11: // battery change notifications on (param > 0) or off
      if (param > 0) {
        activity.registerReceiver(this.batteryReceiver,
          new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
      } else {
        // Unregistering a receiver that is not registered throws, so an off request must follow an
        // on request.
        activity.unregisterReceiver(this.batteryReceiver);
      }
      return 1;

    case 10: // vibrate for param milliseconds, cancel when param <= 0
      if (vibrator != null) {
        if (param <= 0) {
          vibrator.cancel();
        } else {
          vibrator.vibrate(param);
        }
        return 1;
      } else {
        return 0;
      }

    case 12: // whether a vibrator is present
      // hasVibrator exists only from Honeycomb; on earlier versions the presence of the service is
      // the answer.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
        && this.vibrator != null) {
        return vibrator.hasVibrator() ? 1 : 0;
      } else {
        return this.vibrator != null ? 1 : 0;
      }
    default:
      return super.query(id, param);
    }
  }

  native public boolean onBattery(int chargePercent, int charging);
}
