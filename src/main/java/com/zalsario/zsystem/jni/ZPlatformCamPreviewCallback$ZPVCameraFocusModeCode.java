package com.zalsario.zsystem.jni;

import android.util.Log;

public enum ZPlatformCamPreviewCallback$ZPVCameraFocusModeCode {
	/**
	 * CLOSEUP corresponds to "macro" and CONTINUOUS only to "continuous-video"; any other
	 * continuous mode reads back as UNKNOWN.
	 */
	PVCameraFocusMode_AUTO,             //  Camera.Parameters.FOCUS_MODE_AUTO
	PVCameraFocusMode_CLOSEUP,          //  Camera.Parameters.FOCUS_MODE_MACRO
	PVCameraFocusMode_INFINITY,         //  Camera.Parameters.FOCUS_MODE_INFINITY
	PVCameraFocusMode_FIXED,            //  Camera.Parameters.FOCUS_MODE_FIXED
	PVCameraFocusMode_CONTINUOUS,       //  Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
	PVCameraFocusMode_EDOF,             //  Camera.Parameters.FOCUS_MODE_EDOF
	PVCameraFocusMode_UNKNOWN;

/**
 * Exact, case-sensitive match on Android focus mode strings. Null gives -1; anything else
 * unrecognised gives the UNKNOWN ordinal and logs a warning.
 */
public static int indexFromAndroid(java.lang.String s) {
    int i = -1;
    if(s == null)
        i = -1;
    else
    if(s.compareTo("auto") == 0)
        i = PVCameraFocusMode_AUTO.ordinal();
    else
    if(s.compareTo("macro") == 0)
        i = PVCameraFocusMode_CLOSEUP.ordinal();
    else
    if(s.compareTo("infinity") == 0)
        i = PVCameraFocusMode_INFINITY.ordinal();
    else
    if(s.compareTo("fixed") == 0)
        i = PVCameraFocusMode_FIXED.ordinal();
    else
    if(s.compareTo("continuous-video") == 0)
        i = PVCameraFocusMode_CONTINUOUS.ordinal();
    else
    if(s.compareTo("edof") == 0) {
        i = PVCameraFocusMode_EDOF.ordinal();
    } else {
        Log.w(ZPlatformCamPreviewCallback.TAG, (new StringBuilder(" ******** Unknown ZPVCameraFocusModeCode.IndexFromAndroid ")).append(s).toString());
        i = PVCameraFocusMode_UNKNOWN.ordinal();
    } 
    return i;
}

/**
 * Case numbers are this enum's ordinals. UNKNOWN or any other value gives null, so applyParameters
 * leaves the focus mode unchanged.
 */
public static java.lang.String toAndroidName(int i)
{
	java.lang.String s;
	switch(i)
	{
		case 0:
		s = android.hardware.Camera.Parameters.FOCUS_MODE_AUTO;
		break;
		case 1:
		s = android.hardware.Camera.Parameters.FOCUS_MODE_MACRO;
		break;
		case 2:
		s = android.hardware.Camera.Parameters.FOCUS_MODE_INFINITY;
		break;
		case 3:
		s = android.hardware.Camera.Parameters.FOCUS_MODE_FIXED;
		break;
		case 4:
		s = android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
		break;
		case 5:
		s = android.hardware.Camera.Parameters.FOCUS_MODE_EDOF;
		break;
		default:
		s = null;
		break;
	}
	return s;
}
}
