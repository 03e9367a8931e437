/*
 * Activity that answers integer-coded queries and commands from its caller. getSystemString turns
 * codes into strings holding build, package, telephony, display, audio and locale facts.
 * setSystemString writes music volume and the volume-UI flag, and passes other codes to the
 * superclass. Text entry uses a dialog around an EditText: showSIP builds it on the UI thread and
 * waits until it is shown, then commitSIP or cancelSIP tears it down and reports to input with
 * code 1 or 2. A license service made by initLicense is driven by lifecycle callbacks, and while
 * paused but not finishing the activity posts ongoing notification 1, which resume, finish and
 * destroy cancel.
 */
package com.zalsario.zsystem.jni;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ZSystemActivity extends ZPlatformActivity {

  private static DownloadManager.Request downloadRequest = null;
  private static Cursor downloadCursor = null;
  EditText sipEditText = null;
  AlertDialog sipDialog = null;
  /**
   * sipFlags and sipText carry showSIP's arguments to the runnable that builds the dialog on the
   * UI thread.
   */
  int sipFlags = 0;
  String sipText = "";
  /**
   * Written on the UI thread and polled by the thread inside showSIP; volatile makes the write
   * visible to that loop.
   */
  volatile boolean sipShown = false;
  private ClipboardManager clipboardManager = null;
  private DownloadManager downloadManager = null;
  private ZActivityService service = null;
  /**
   * Starts true; code 31 reads and writes it, and setting volume (code 28) shows the system volume
   * UI only while it is true.
   */
  private boolean showVolumeUi = true;
  /**
   * Set by finish so that the onPause which follows does not post the status notification.
   */
  private boolean finishing = false;
  /**
   * Stay null and 0 unless the launching intent carries a string array extra named "argv".
   */
  private String[] argv = null;
  private int argc = 0;

  /**
   * Id 1 is the same id onPause uses for its notification, so this removes exactly that one.
   */
  private void cancelNotification() {
    final NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    nm.cancel(1);
  }

  /**
   * Ends text entry and hands the typed text to input with code 1. With no edit text present, for
   * example on a second call, the dialog is still dismissed but nothing is reported. Always
   * returns true.
   */
  public final boolean commitSIP() {
    int postEvent = 0;
    final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    if (sipEditText != null) {
      // Hide the soft input method.
      imm.hideSoftInputFromWindow(sipEditText.getWindowToken(), 0);
    }

    String textString = null;
    if (sipEditText != null) {
      textString = sipEditText.getText().toString();
      // Cleared before the dialog is dismissed, so the edit text's onDetachedFromWindow finds it
      // null and does not call cancelSIP as well.
      sipEditText = null;
      postEvent = 1;
    }

    if (sipDialog != null) {
      sipDialog.dismiss();
      sipDialog = null;
    }

    if (input != null) {
      if (postEvent == 1) {

        input.onTextInput(textString, 1);
      }
    }

    return true;
  }

  /**
   * Same teardown as commitSIP, but the text is dropped and input receives an empty string with
   * code 2. The edit text is nulled before dismissal for the same reason as in commitSIP.
   */
  public boolean cancelSIP() {
    int postEvent = 0;
    final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    if (sipEditText != null) {
      // Hide the soft input method.
      imm.hideSoftInputFromWindow(sipEditText.getWindowToken(), 0);
    }

    if (sipEditText != null) {
      sipEditText = null;
      postEvent = 1;
    }

    if (sipDialog != null) {
      sipDialog.dismiss();
      sipDialog = null;
    }

    if (input != null) {
      if (postEvent == 1) {

        input.onTextInput("", 2);
      }
    }

    return true;
  }

  /**
   * Returns 0 when performCheck completes, and -1 when no service exists or the check throws; the
   * exception is only logged.
   */
  public int doServiceCheck() {
    int retVal = 0;

    if (service != null) {
      try {
        service.performCheck();
      } catch (Exception e) {
        Log.e("Z-System java-activity", "Exception caught = " + e.getMessage());
        retVal = -1;
      }
    } else {
      retVal = -1;
    }
    return retVal;
  }

  @Override
  public void finish()
  {
    // Must be set before super.finish so that the pause which follows skips the notification; any
    // notification already shown is cancelled here.
    finishing = true;
    cancelNotification();
    super.finish();
  }

  public int getArgc() {
    return argc;
  }

  public String[] getArgv() {
    return argv;
  }

  /**
   * Both service getters return -1 when initLicense has not created a service.
   */
  public int getServiceErrorCode() {
    if (service != null) {
      return service.getErrorCode();
    } else {
      return -1;
    }
  }

  public int getServiceStatus() {
    if (service != null) {
      return service.getLicenseState();
    } else {
      return -1;
    }
  }

  /**
   * Returns null for any code without a case, and many cases can give null too, such as a failed
   * package lookup or a missing telephony service.
   */
  public String getSystemString(int n) {
    PackageInfo pinfo;
    String retVal = null;

    switch (n) {
      case 3: {
        retVal = "" + Build.VERSION.SDK_INT;
        break;
      }
      case 2: {
        // Matches SDK_INT against named releases up to HONEYCOMB. For example 8 gives "froyo" and
        // 10 gives "gingerbread_mr1", while any unmatched level, such as 14, falls through to
        // "gingerbread".
        retVal = Build.VERSION.SDK_INT == Build.VERSION_CODES.CUPCAKE ? "cupcake" : Build.VERSION.SDK_INT == Build.VERSION_CODES.DONUT ? "donut" : Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR ? "eclair" : Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_0_1 ? "eclair_0_1" : Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1 ? "eclair_mr1" : Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO ? "froyo" : Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD ? "gingerbread" : Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1 ? "gingerbread_mr1" : Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB ? "honeycomb" : "gingerbread";
        break;
      }
      case 1: {
        retVal = "android";
        break;
      }
      case 4: {
        retVal = getPackageName();
        break;
      }
      case 6: {
        pinfo = null;
        try {
          // A lookup failure is swallowed, leaving pinfo null, so cases 6 and 7 both return null.
          pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
        }
        retVal = (pinfo == null ? null : ("" + pinfo.versionCode));
        break;
      }
      case 7: {
        pinfo = null;
        try {
          pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
        }
        retVal = (pinfo == null ? null : pinfo.versionName);
        break;
      }

      case 8: {
        retVal = Build.MANUFACTURER;
        break;
      }
      case 9: {
        retVal = Build.MODEL;
        break;
      }
      case 10: {
        retVal = Build.PRODUCT;
        break;
      }
      case 11: {
        retVal = Build.BRAND;
        break;
      }

      case 12: {
        final TelephonyManager tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Device id, network and SIM cases share this pattern: null when the telephony service is
        // unavailable, else the manager's value as is.
        retVal = tManager == null ? null : tManager.getDeviceId();
        break;
      }
      case 13: {
        final TelephonyManager tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        retVal = tManager == null ? null : tManager.getNetworkCountryIso();
        break;
      }
      case 14: {
        final TelephonyManager tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        retVal = tManager == null ? null : tManager.getNetworkOperator();
        break;
      }
      case 15: {
        final TelephonyManager tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        retVal = tManager == null ? null : tManager.getNetworkOperatorName();
        break;
      }
      case 16: {
        final TelephonyManager tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tManager == null) {
          retVal = null;
        } else {
          int type = tManager.getPhoneType();
          // Only GSM and CDMA get names; any other phone type gives null.
          retVal = type == TelephonyManager.PHONE_TYPE_GSM ? "gsm" : type == TelephonyManager.PHONE_TYPE_CDMA ? "cdma" : null;
        }
        break;
      }
      case 17: {
        final TelephonyManager tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        retVal = tManager == null ? null : tManager.getSimCountryIso();
        break;
      }
      case 18: {
        final TelephonyManager tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        retVal = tManager == null ? null : tManager.getSimOperator();
        break;
      }
      case 19: {
        final TelephonyManager tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        retVal = tManager == null ? null : tManager.getSimOperatorName();
        break;
      }
      case 20: {
        final TelephonyManager tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tManager == null) {
          retVal = null;
        } else {
          int type = tManager.getNetworkType();
          // Only the eleven listed network types are named; any other, such as
          // NETWORK_TYPE_UNKNOWN, gives null.
          retVal = type == TelephonyManager.NETWORK_TYPE_GPRS ? "gprs" : type == TelephonyManager.NETWORK_TYPE_EDGE ? "edge" : type == TelephonyManager.NETWORK_TYPE_UMTS ? "umts" : type == TelephonyManager.NETWORK_TYPE_HSDPA ? "hsdpa" : type == TelephonyManager.NETWORK_TYPE_HSUPA ? "hsupa" : type == TelephonyManager.NETWORK_TYPE_HSPA ? "hspa" : type == TelephonyManager.NETWORK_TYPE_CDMA ? "cdma" : type == TelephonyManager.NETWORK_TYPE_EVDO_0 ? "evdo0" : type == TelephonyManager.NETWORK_TYPE_EVDO_A ? "evdoa" : type == TelephonyManager.NETWORK_TYPE_EVDO_B ? "evdob" : type == TelephonyManager.NETWORK_TYPE_1xRTT ? "1xrtt" : null;
        }
        break;
      }

      case 21: {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Physical dots per inch as float text, for example "320.0"; case 22 does the same for the
        // vertical axis.
        retVal = "" + metrics.xdpi;
        break;
      }
      case 22: {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        retVal = "" + metrics.ydpi;
        break;
      }
      case 23: {
        // Display.getSize exists from HONEYCOMB_MR2 (API 13); older systems read widthPixels from
        // DisplayMetrics instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
          Point size = new Point();
          getWindowManager().getDefaultDisplay().getSize(size);
          retVal = "" + size.x;
        } else {
          DisplayMetrics metrics = new DisplayMetrics();
          getWindowManager().getDefaultDisplay().getMetrics(metrics);
          retVal = "" + metrics.widthPixels;
        }
        break;
      }
      case 24: {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
          Point size = new Point();
          getWindowManager().getDefaultDisplay().getSize(size);
          retVal = "" + size.y;
        } else {
          DisplayMetrics metrics = new DisplayMetrics();
          getWindowManager().getDefaultDisplay().getMetrics(metrics);
          retVal = "" + metrics.heightPixels;
        }
        break;
      }
      case 25: {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Logical density factor as float text, for example "2.0" on a 320 dpi class screen.
        retVal = "" + metrics.density;
        break;
      }

      case 26: {
        boolean is = IsBOK();
        // When the button meaning is overloaded, the answer comes from IsBOK. Otherwise any input
        // device whose centre key is labelled '○' makes the answer true.
        if (IsButtonMeaningOverloaded()) {
          // Normalize.
          retVal = is ? "true" : "false";
        } else {
          retVal = "false";
          int ids[] = InputDevice.getDeviceIds();
          for (int i = 0; ids != null && i < ids.length; i++) {
            final KeyCharacterMap m = KeyCharacterMap.load(ids[i]);
            if (m != null) {
              if ('○' == m.getDisplayLabel(KeyEvent.KEYCODE_DPAD_CENTER))
              {
                retVal = "true";
                break;
              }
            }
          }
        }
        break;
      }
      case 27: {
        final View root = getWindow().getDecorView();
        // Reports whether the window's decor view has keep-screen-on set; a null root counts as
        // "false".
        retVal = (root != null && root.getKeepScreenOn()) ? "true" : "false";
        break;
      }
      case 28: {
        final AudioManager audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
        retVal = (audioMgr == null ? null : ("" + audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC)));
        break;
      }
      case 29: {
        final AudioManager audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
        retVal = (audioMgr == null ? null : ("" + audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC)));
        break;
      }
      case 30: {
        final AudioManager audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Only reports whether an audio manager exists: "1" if so, null otherwise.
        retVal = (audioMgr == null ? null : "1");
        break;
      }
      case 31: {
        retVal = showVolumeUi ? "true" : "false";
        break;
      }
      case 32: {
        // "24" or "12" following the user's clock setting.
        retVal = "" + (DateFormat.is24HourFormat(this) ? 24 : 12);
        break;
      }
      case 33: {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
          Point size = new Point();
          getWindowManager().getDefaultDisplay().getSize(size);
          retVal = "" + size.x;
        } else {
          // Before API 13 this uses Display.getWidth directly, while case 23 reads DisplayMetrics;
          // on newer systems both use getSize.
          retVal = "" + getWindowManager().getDefaultDisplay().getWidth();
        }
        break;
      }
      case 34: {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
          Point size = new Point();
          getWindowManager().getDefaultDisplay().getSize(size);
          retVal = "" + size.y;
        } else {
          retVal = "" + getWindowManager().getDefaultDisplay().getHeight();
        }
        break;
      }
      case 35: {
        // Turns the char array of date field order into a string of day, month and year letters.
        retVal = new String(DateFormat.getDateFormatOrder(this));
        break;
      }
      case 5: {
        retVal = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        break;
      }
      case 36: {
        // If the app_name string resource is absent, getIdentifier gives 0 and getString throws
        // instead of returning null; case 37 behaves the same for app_desc.
        retVal = getString(getResources().getIdentifier(getPackageName() + ":string/app_name", null, null));
        break;
      }
      case 37: {
        retVal = getString(getResources().getIdentifier(getPackageName() + ":string/app_desc", null, null));
        break;
      }

    }

    return retVal;
  }

  /**
   * True only when both a touchpad source and all six gamepad buttons are found; below GINGERBREAD
   * it always returns false.
   */
  public boolean hasTouchpadAndGamepadButtons() {
    boolean retVal = false;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      int count = 0;
      // Count one if a touchpad is present.
      int devices[] = InputDevice.getDeviceIds();
      for (int i = 0; i < devices.length; ++i) {
        final InputDevice inputDevice = InputDevice.getDevice(devices[i]);
        if (inputDevice == null) {
          continue;
        }
        final int sources = inputDevice.getSources();
        if ((sources & InputDevice.SOURCE_TOUCHPAD) != 0)
        {
          ++count;
          // One touchpad is enough, so the loop stops and adds at most 1 to count.
          break;
        }
      }

      // If there's buttons present 1 more.
      if (KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BUTTON_X) && KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BUTTON_Y) && KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BUTTON_START) && KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BUTTON_SELECT) && KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BUTTON_L1) && KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BUTTON_R1)) {
        ++count;
      }

      // For example, a touchpad with only X and Y buttons reaches count 1 and gives false; a
      // touchpad plus X, Y, Start, Select, L1 and R1 gives 2 and true.
      retVal = count >= 2;
    }

    return retVal;
  }

  public int initLicense(String licenseKey, String tmpDirUri) {
    // Replaces any earlier service; the result is always 0 whether or not initialization succeeds.
    service = new ZActivityService(licenseKey, tmpDirUri);
    service.initialize(this);

    return 0;
  }

  /**
   * With a dialog, active means it is showing; before the dialog is built it falls back to whether
   * the edit text exists.
   */
  public boolean isSIPActive() {
    if (sipDialog != null) {
      return sipDialog.isShowing();
    } else {
      return (sipEditText != null);
    }
  }

  @Override
        public void onBackPressed() {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // systemActivity is assigned before super.onCreate; the SIP runnable reads its dialog context
    // from it.
    systemActivity = this;

    try {
      getSystemService(CLIPBOARD_SERVICE);
    } catch (Exception e) {
      Log.e("Z-System java-activity", "Exception caught = " + e.getMessage());
    }

    // Initializes the service with this activity when one was already created.
    if (service != null) {
      service.initialize(this);
    }

    // Check if command-line arguments were given.
    String[] args = this.getIntent().getStringArrayExtra("argv");
    if (args != null) {
      argv = args;
      // argc is kept equal to argv.length so callers can read the count without the array.
      argc = argv.length;
    }

    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onDestroy() {
    // Removes the paused-state notification and lets the service run its license check before the
    // superclass teardown.
    cancelNotification();
    if (service != null) {
      service.checkLicense();
    }

    super.onDestroy();
  }

  @Override
  protected void onPause() {
    // The notification is posted only when the pause is not caused by finish, so it marks an app
    // left running in the background.
    if (!finishing) {
      int icon = getResources().getIdentifier(getPackageName() + ":drawable/statusbar_icon", null, null);
      int title = getResources().getIdentifier(getPackageName() + ":string/statusbar_title", null, null);
      int desc = getResources().getIdentifier(getPackageName() + ":string/statusbar_desc", null, null);

      // getIdentifier returns 0 for a missing resource, so each statusbar resource falls back to
      // the icon, app_name or app_desc one.
      if (icon == 0) {
        icon = getResources().getIdentifier(getPackageName() + ":drawable/icon", null, null);
      }
      if (title == 0) {
        title = getResources().getIdentifier(getPackageName() + ":string/app_name", null, null);
      }
      if (desc == 0) {
        desc = getResources().getIdentifier(getPackageName() + ":string/app_desc", null, null);
      }
      final NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      final Notification notification = new Notification(icon, /* tickerTitle */null, 0);
      notification.flags |= Notification.FLAG_ONGOING_EVENT;
      notification.flags |= Notification.FLAG_NO_CLEAR;
      notification.flags |= Notification.FLAG_AUTO_CANCEL;

      Intent notificationIntent = new Intent(this, ZActivity.class);
      notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
      // Tapping the notification brings ZActivity back to the front instead of stacking a new
      // instance.
      PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

      notification.setLatestEventInfo(this, getResources().getString(title), getResources().getString(desc), contentIntent);

      nm.notify(1, notification);
    }
    super.onPause();
  }

  @Override
  protected void onResume() {
    // Returning to the foreground removes the notification posted in onPause.
    cancelNotification();
    super.onResume();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  /**
   * Gives the same value as getSystemString code 5, the secure ANDROID_ID setting.
   */
  public String readSystemVars() {
    return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  /**
   * Handles only codes 28 and 31 and returns true for them; any other code's result comes from the
   * superclass.
   */
  @Override
  public boolean setSystemString(int n, String value) {
    boolean retVal = false;

    switch (n) {
      case 28: {
        final AudioManager audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioMgr != null) {
          // Throws NumberFormatException when the value is not an integer.
          audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, Integer.parseInt(value), showVolumeUi ? AudioManager.FLAG_SHOW_UI : 0);
          retVal = true;
        }
        break;
      }
      case 31: {
        // Convert boolean.
        String isValueString = value.trim();
        // After trimming, " TRUE " or "1" enables the volume UI; any other text, such as "yes" or
        // "0", disables it.
        if (isValueString.equalsIgnoreCase("true") || isValueString.equals("1")) {
          showVolumeUi = true;
        } else {
          showVolumeUi = false;
        }
        retVal = true;
        break;
      }

      default:
        retVal = super.setSystemString(n, value);
        break;
    }

    return retVal;
  }

  /**
   * Stores the flags and text, discards any previous dialog, posts the build to the UI thread and
   * blocks until it is shown. Flag bits: 2 numeric, 4 password, 8 multi-line.
   */
  public boolean showSIP(int flags, String text) {
    // Set properties for the asynchronous call.
    sipFlags = flags;
    sipText = text;

    if (sipEditText != null) {
      // Nulled before the old dialog is dismissed so its edit text's detach handler does not fire
      // cancelSIP.
      sipEditText = null;
    }
    if (sipDialog != null) {
      sipDialog.dismiss();
      sipDialog = null;
    }

    // Now really show it.
    sipShown = false;

    runOnUiThread(new Runnable()
    {
      final ZSystemActivity owner = ZSystemActivity.this;
      // The dialog, edit text and callbacks all use this activity reference as their context.
      public ZSystemActivity context = owner.systemActivity;

      @Override
      public final void run() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        sipEditText = new EditText(context)
        {
          @Override
          protected void onDetachedFromWindow() {
            // Detach while the field is still set means the dialog went away by some other path
            // than commit or cancel, so the entry is cancelled.
            if (sipEditText != null) {
              context.cancelSIP();
            }
            super.onDetachedFromWindow();
          }

          @Override
          public boolean onKeyDown(int keyCode, KeyEvent event)
          {
            // Editor action, back and search are consumed on key down so the actions below run
            // once, on key up.
            if ((event.getFlags() & KeyEvent.FLAG_EDITOR_ACTION) != 0) {
              return true;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
              return true;
            }
            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
              return true;
            }
            return super.onKeyDown(keyCode, event);
          }

          @Override
          public boolean onKeyUp(int keyCode, KeyEvent event)
          {
            // The keyboard's editor action commits the text, back cancels it, and search is
            // ignored.
            if ((event.getFlags() & KeyEvent.FLAG_EDITOR_ACTION) != 0) {
              context.commitSIP();
              return true;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
              context.cancelSIP();
              return true;
            }
            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
              return true;
            }
            return super.onKeyUp(keyCode, event);
          }
        };

        // Numeric input.
        if ((sipFlags & 2) != 0) {
          sipEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // Multi-line input.
        if ((sipFlags & 8) != 0) {
          sipEditText.setSingleLine(false);
        } else {
          sipEditText.setSingleLine(true);
        }
        // Masked (password) input.
        if ((sipFlags & 4) != 0) {
          // Runs after the numeric setting and replaces the whole input type, so flags 6 give a
          // text password field, not a numeric one.
          sipEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        sipEditText.setHint("                                ");
        sipEditText.setText(sipText);

        builder.setView(sipEditText);
        sipDialog = builder.create();
        // On any dismissal the soft keyboard is hidden using the activity window's token, since
        // the edit text may already be gone.
        sipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog)
          {
            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(owner.getWindow().getDecorView().getWindowToken(), 0);
          }
        });
        sipDialog.show();

        // Focus must land on the field before the forced showSoftInput, or the keyboard has no
        // target for its text.
        sipEditText.requestFocus();
        sipEditText.requestFocusFromTouch();
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(context.getWindow().getDecorView(), InputMethodManager.SHOW_FORCED);
        // Set last, after the dialog is shown, so the waiting caller never returns before the
        // dialog exists.
        owner.sipShown = true;
      }
    });
    boolean err = false;

    // Called on the UI thread, runOnUiThread runs the runnable at once and this loop ends
    // immediately; from another thread the caller polls every 33 ms.
    while (!sipShown) {
      try {
        Thread.sleep(33L);
      } catch (Exception e) {
        err = true;
      }
    }
    // Returns false if any sleep was interrupted, though the loop still waits until the dialog is
    // shown.
    return !err;
  }
}
