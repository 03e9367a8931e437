/*
 * Gathers facts about the device's input hardware and answers numeric attribute queries about
 * them. The constructor reads the keyboard type from the configuration and scans input devices for
 * touchpad and touchscreen sources and their axis ranges, caching the results in fields. If the
 * InputDevice calls fail to link, it falls back to package-manager touchscreen features and fixed
 * ranges. query maps attribute codes to these cached values or to live lookups of the window, key
 * maps and gamepads, and passes unknown codes to the superclass. getKeyChars and getKeyCode
 * convert between key codes and text through key character map 0, and both return nothing when no
 * keyboard was detected.
 */
package com.zalsario.zsystem.jni;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class ZActivityInput extends ZPlatformActivityInput {

    /**
     * The ordinals are what query attribute 10 returns (None 0, Full 1, NonAlphabetic 2), so the
     * order of the constants must not change.
     */
    enum ZKeyboardType {
        None,
        Full,
        NonAlphabetic
    }

    /**
     * The field initializers at the bottom of the class run after super(context) and before the
     * rest of this body, so they do not reset the assignments made here.
     */
    public ZActivityInput(Context context) {
        super(context);
        
        // The whole scan sits in one try block so that a LinkageError from InputDevice methods
        // missing on older platforms lands in the fallback below; packageManager is fetched first
        // so the fallback can use it.
        try {
            // init query data
            packageManager = context.getPackageManager();
            if (packageManager == null)
                Log.e(logTag, "Failed to retrieve PackageManager");

            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null)
                Log.e(logTag, "Failed to retrieve WindowManager");

            // determine keyboard type
            Configuration config = this.context.getResources().getConfiguration();
            // If the configuration is null, keyboardType keeps its initial value None.
            if (config != null) {
                // Unknown keyboard kinds map to None, which also makes getKeyChars and getKeyCode
                // return nothing.
                switch (config.keyboard) {
                    case Configuration.KEYBOARD_NOKEYS:
                        keyboardType = ZKeyboardType.None;
                        break;

                    case Configuration.KEYBOARD_QWERTY:
                        keyboardType = ZKeyboardType.Full;
                        break;

                    case Configuration.KEYBOARD_12KEY:
                        keyboardType = ZKeyboardType.NonAlphabetic;
                        break;

                    default:
                        keyboardType = ZKeyboardType.None;
                        break;
                }
            }

            // determine whether touchpad and touchscreen devices are present
            // note that we are assuming one of each
            int[] inputDeviceIds = InputDevice.getDeviceIds();

            // Each matching device overwrites the earlier values, so with several devices of one
            // kind, the last one with both axis ranges wins.
            for (int i = 0; i < inputDeviceIds.length; i++) {
                InputDevice device = InputDevice.getDevice(inputDeviceIds[i]);
                if (device != null) {
                    // getSources is a bit mask, and a device counts only if every SOURCE_TOUCHPAD
                    // bit is set. Because the touchscreen test is an else-if, a device that passes
                    // the touchpad test is not checked again as a touchscreen.
                    if ((device.getSources() & InputDevice.SOURCE_TOUCHPAD) ==
                            InputDevice.SOURCE_TOUCHPAD) {
                        // A touchpad source sets hasJoystick, and its X and Y ranges (max minus
                        // min, kept as float) become axisXRange and axisYRange for query
                        // attributes 4 and 5.
                        hasJoystick = true;

                        InputDevice.MotionRange xAxisRange = device.getMotionRange(MotionEvent.AXIS_X);
                        InputDevice.MotionRange yAxisRange = device.getMotionRange(MotionEvent.AXIS_Y);

                        if (xAxisRange != null && yAxisRange != null) {
                            axisXRange = xAxisRange.getRange();
                            axisYRange = yAxisRange.getRange();
                        }
                    } else if ((device.getSources() & InputDevice.SOURCE_TOUCHSCREEN) ==
                            InputDevice.SOURCE_TOUCHSCREEN) {
                        // A touchscreen source sets hasTouchpad, and its ranges are truncated to
                        // int as touchpadWidth and touchpadHeight; for example, a range of 1079.0
                        // becomes 1079.
                        hasTouchpad = true;

                        InputDevice.MotionRange xAxisRange = device.getMotionRange(MotionEvent.AXIS_X);
                        InputDevice.MotionRange yAxisRange = device.getMotionRange(MotionEvent.AXIS_Y);

                        if (xAxisRange != null && yAxisRange != null) {
                            touchpadWidth = (int)xAxisRange.getRange();
                            touchpadHeight = (int)yAxisRange.getRange();
                        }
                    }
                }
            }
        } catch (LinkageError le) {
            // fallback checks for older devices
            if (packageManager != null) {
                // Any of the three touchscreen features sets hasTouchpad, and both axis ranges are
                // then set to 2 in place of any measured values.
                if (packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT)
                        || packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
                        || packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN))
                    hasTouchpad = true;
            }

            axisXRange = 2;
            axisYRange = 2;
        }
    }
    
    // Returns the id of the first known gamepad, or 0 if none is connected
    private static int findGamepadDeviceId() {
    	// Matches devices whose sources include every SOURCE_GAMEPAD bit and whose name equals a
    	// listed controller name, ignoring case. A device that disappears between getDeviceIds and
    	// getDevice comes back null and is skipped, and a LinkageError on platforms without these
    	// methods also gives 0.
    	int gamePadId = 0;
		try {
		    int[] inputDeviceIds = InputDevice.getDeviceIds();
		    

		    for (int i=0; i<inputDeviceIds.length; ++i) {
		        InputDevice dev = InputDevice.getDevice(inputDeviceIds[i]);
		        if( dev == null ) {
		            continue;
		        }
		        if((dev.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) {
		            // These are exact, case-insensitive name matches against the same names that
		            // getControllerType sorts into types 1 to 3, so both lists must be kept in
		            // step.
		            if (dev.getName().compareToIgnoreCase("Sony PLAYSTATION(R)3 Controller") == 0 ||
		            	dev.getName().compareToIgnoreCase("PLAYSTATION(R)3 Controller") == 0 ||
		            	dev.getName().compareToIgnoreCase("Sony Computer Entertainment Wireless Controller") == 0 ||
		            	dev.getName().compareToIgnoreCase("Logitech Logitech Dual Action") == 0 ||	
		            	dev.getName().compareToIgnoreCase("Xbox 360 Wireless Receiver") == 0 ||	
		            	dev.getName().compareToIgnoreCase("Xbox360 Wireless Controller") == 0 ||	
		            	dev.getName().compareToIgnoreCase("Microsoft X-Box 360 pad") == 0 
		            	) {
		            	
		            	// We return the device ID
		            	gamePadId = inputDeviceIds[i];
		            	return gamePadId;
		            }
		        }
		    }
	    }
	    catch(LinkageError ex) {
	    
	    }
	    return 0;

    }

    // 1: PlayStation controller, 2: Logitech Dual Action, 3: Xbox 360 controller, 0: other
    private static int getControllerType(int gamepadDeviceId) {

		// Looks the device up again by id; an unknown id, an unlisted name or a LinkageError all
		// give 0.
		try {
	    	InputDevice device = InputDevice.getDevice(gamepadDeviceId);
	    	if( device != null ){
	            if (device.getName().compareToIgnoreCase("Sony PLAYSTATION(R)3 Controller") == 0 ||
	            	device.getName().compareToIgnoreCase("PLAYSTATION(R)3 Controller") == 0 ||
	    			device.getName().compareToIgnoreCase("Sony Computer Entertainment Wireless Controller") == 0
	            	) {
	            	return 1;
	            } else if (device.getName().compareToIgnoreCase("Logitech Logitech Dual Action") == 0) {
	            	return 2;
	            } else if (device.getName().compareToIgnoreCase("Xbox 360 Wireless Receiver") == 0 ||
	            	device.getName().compareToIgnoreCase("Xbox360 Wireless Controller") == 0 || 
	            	device.getName().compareToIgnoreCase("Microsoft X-Box 360 pad") == 0) {
	            	return 3;
	            }
	    	}
	    }
	    catch(LinkageError ex) {
	    
	    }
	    
	    return 0;
    }
    
    // 1 if the device's X axis comes from a gamepad or joystick source
    private static int hasXAxis(int gamepadDeviceId) {
		try {
	    	InputDevice device = InputDevice.getDevice(gamepadDeviceId);
	    	if( device != null ){
		        InputDevice.MotionRange xAxisRange = device.getMotionRange(MotionEvent.AXIS_X);
		        if (xAxisRange == null)
		        	return 0;
		        
		        // The axis source must equal SOURCE_GAMEPAD or SOURCE_JOYSTICK exactly, not merely
		        // contain one of them.
		        if (xAxisRange.getSource()==InputDevice.SOURCE_GAMEPAD
		        	|| xAxisRange.getSource()==InputDevice.SOURCE_JOYSTICK) {
		        
		            return 1;
		        }
	    	}
	    }
	    catch(LinkageError ex) {
	    
	    }
	    
	    return 0;
    }
    

    // 1 if the device's Z axis comes from a gamepad or joystick source
    private static int hasZAxis(int gamepadDeviceId) {
        // Applies the same test as hasXAxis to AXIS_Z; a missing Z range gives 0.
        try {
            InputDevice device = InputDevice.getDevice(gamepadDeviceId);
	    	if( device != null ){
                InputDevice.MotionRange zAxisRange = device.getMotionRange(MotionEvent.AXIS_Z);
                if (zAxisRange == null)
                    return 0;

                if (zAxisRange.getSource()==InputDevice.SOURCE_GAMEPAD
		        	|| zAxisRange.getSource()==InputDevice.SOURCE_JOYSTICK) {

	            return 1;
	        }
	    	}
	    }
	    catch(LinkageError ex) {

	    }

	    return 0;
    }

    /**
     * Answers attribute code attr, where arg is a key code for attribute 7 and a device id for
     * attributes 13 to 15; codes outside 1 to 16 go to the superclass.
     */
    @Override
    public float query(int attr, int arg) {
        float value;

        // fallback
        switch(attr) {
            case 1: { // screen width
                // context must be an Activity here, or the cast throws ClassCastException.
                View gameWindow = ((Activity)context).getWindow().getDecorView();

                // The decor view width is used when a view is present. Without it, the display
                // width stands in only if no touchscreen width was cached: touchpadWidth 0 gives
                // the display width, while a cached 1079 is returned as is.
                if (gameWindow != null) {
                    value = gameWindow.getWidth();
                } else if (windowManager != null && touchpadWidth == 0) {
                    // if we don't have the window or touchpad, return display width
                    value = windowManager.getDefaultDisplay().getWidth();
                } else {
                    value = touchpadWidth;
                }

                break;
            }

            case 2: // screen height
            {
                // Follows the same order as attribute 1, applied to height.
                View gameWindow = ((Activity)context).getWindow().getDecorView();

                if (gameWindow != null) {
                    value = gameWindow.getHeight();
                } else if (windowManager != null && touchpadHeight == 0) {
                    // if we don't have the window or touchpad, return display height
                    value = windowManager.getDefaultDisplay().getHeight();
                } else {
                    value = touchpadHeight;
                }

                break;
            }

            case 3: // touchpad type
                // Returns 4 for distinct multitouch, 2 for plain multitouch, 1 for single touch or
                // no touchscreen feature, and 0 when no PackageManager was obtained.
                if (packageManager != null) {
                    // determine touchpad type (single, double or more)
                    if (packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT))
                        value = 4;
                    else if (packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH))
                        value = 2;
                    else if (packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN))
                        value = 1;
                    else
                        value = 1;
                } else
                    value = 0;
                break;

            case 4:
                // Axis ranges measured from a touchpad source: 1.0 by default and 2 after the
                // linkage fallback.
                value = axisXRange;
                break;

            case 5:
                value = axisYRange;
                break;

            case 6:
                value = fallbackRange;
                break;

            case 7: // key exists
                value = KeyCharacterMap.deviceHasKey(arg) ? 1 : 0;
                break;

            case 8:
                value = hasTouchpad ? 1 : 0;
                break;

            case 9:
                value = hasJoystick ? 1 : 0;
                break;

            case 10: // keyboard type
                value = keyboardType.ordinal();
                break;

            case 11: // last key code
                // Largest key code defined by the running platform.
                value = KeyEvent.getMaxKeyCode();
                break;
                
            case 12: // gamepad device id
            	// Gamepad lookups are skipped below API 12 and report 0, the same value that means
            	// no gamepad was found.
            	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {// Needs API level 12 or above.
            		value = 0;
            	} else {
                	value = findGamepadDeviceId();
            	}
            	break;
            case 13: // gamepad type
            	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {// Needs API level 12 or above.
            		value = 0;
            	}
            	else {
                	value = getControllerType(arg);
            	}
            	break;
            case 14: // gamepad has X axis
            {
                	// Attributes 14 and 15 have no API-level check; hasXAxis and hasZAxis catch
                	// LinkageError themselves and then return 0.
                	value = hasXAxis(arg);
            	
            	break;

            }
            case 15: // gamepad has Z axis
            {
                    value = hasZAxis(arg);
                
                break;

            }
            // Scans every input device's key map and returns 1 as soon as one labels DPAD_CENTER
            // with the circle symbol, otherwise 0.
            case 16: // O and X buttons swapped
            	// Check if O is mapped with DPAD_CENTER
            	int[] deviceIds = InputDevice.getDeviceIds();
            	value = 0;
            	for (int idx = 0; deviceIds != null && idx < deviceIds.length; ++idx) {
            		KeyCharacterMap map = KeyCharacterMap.load(deviceIds[idx]);
            		if (map != null) {					
            			int unicodeChar = map.getDisplayLabel(KeyEvent.KEYCODE_DPAD_CENTER);
            			if ('\u25CB' == unicodeChar) {	// Unicode value for 'O'.
            				Log.i(logTag, " O button is mapped with DPAD_CENTER! X and O are swapped!");
            				// Let the user know X and O are mapped to the opposite
            				value = 1;
            				// This break leaves only the for loop; the break after it then leaves
            				// the switch.
            				break; // Break out and return 1. No need to loop through all devices.
            			}
            		}
            	}
            	break;
            	
            default:
                // Codes this class does not handle are answered by ZPlatformActivityInput.
                value = super.query(attr, arg);
                break;
        }

        return value;
    }

    /**
     * Converts a key code plus meta state to text using key map 0. It returns an empty string when
     * no keyboard was detected or the lookup throws, and a key with no mapping yields a
     * one-character string holding U+0000.
     */
    public String getKeyChars(int keyCode, int metaState) {
        // ignore if no keyboard present
        if (keyboardType == ZKeyboardType.None)
            return new String();

        // IllegalArgumentException is caught before its superclass RuntimeException, because Java
        // requires the narrower catch to come first.
        try {
            KeyCharacterMap characterMap = KeyCharacterMap.load(0);

            int unicodeChar = characterMap.get(keyCode, metaState);

            // A dead key comes back with the COMBINING_ACCENT flag set; the flag is masked off,
            // and getDeadChar combines the accent with a space to give a standalone character, or
            // 0 if the map knows no such combination.
            if ((unicodeChar & KeyCharacterMap.COMBINING_ACCENT) != 0)
                unicodeChar = KeyCharacterMap.getDeadChar(
                        unicodeChar & KeyCharacterMap.COMBINING_ACCENT_MASK,
                        ' ');

            // The string is built from a code point, so a character outside the Basic Multilingual
            // Plane becomes a surrogate pair.
            return new String(new int[] {
                unicodeChar,
            }, 0, 1);
        } catch (IllegalArgumentException e) {
            Log.e(logTag, " error getting char", e);
        } catch (RuntimeException e) {
            Log.e(logTag, " keyboard unavailable", e);
        }
        return new String();
    }

    /**
     * Turns a string into the key events that type it on key map 0. It returns null when no
     * keyboard was detected, when getEvents cannot produce the characters, or when a runtime
     * exception is caught, including the NullPointerException from a null keyChars.
     */
    public KeyEvent[] getKeyCode(String keyChars) {
        if (keyboardType == ZKeyboardType.None)
            return null;

        try {
            Log.i(logTag, "key code for string: " + keyChars);

            KeyCharacterMap characterMap = KeyCharacterMap.load(0);

            return characterMap.getEvents(keyChars.toCharArray());
        } catch (RuntimeException e) {
            Log.i(logTag, " keyboard unavailable", e);
        }
        return null;
    }

    public native boolean onTextInput(String mInputText, int lengthLimit);

    /**
     * Both can stay null if the lookups fail; the constructor fallback and query check them before
     * use.
     */
    private PackageManager packageManager = null;
    private WindowManager windowManager = null;

    // cached values
    private boolean hasTouchpad = false;
    /**
     * True when a touchpad source was found; query reports it as attribute 9.
     */
    private boolean hasJoystick = false;
    private ZKeyboardType keyboardType = ZKeyboardType.None;
    /**
     * Touchscreen size in whole units from the scan; 0 means nothing was measured, which lets
     * query fall back to the display size.
     */
    private int touchpadWidth = 0;
    private int touchpadHeight = 0;
    /**
     * Touchpad axis ranges: 1.0 until measured, and 2 after a linkage failure.
     */
    private float axisXRange = 1.0f;
    private float axisYRange = 1.0f;
    /**
     * Read only by query attribute 6, and nothing in this class changes it.
     */
    private float fallbackRange = 2.0f;
}
