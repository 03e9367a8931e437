/*
 * Converts focus modes between Android Camera.Parameters names and this enum's ordinals, which are
 * the codes exchanged with native code. PVCameraFocusMode_CLOSEUP stands for the Android "macro"
 * mode.
 */
package com.zalsario.zsystem.jni;

import android.util.Log;

public enum ZPlatformCamPreviewCallback$ZPVCameraFocusModeCode {
	PVCameraFocusMode_AUTO,             //  Camera.Parameters.FOCUS_MODE_AUTO
	PVCameraFocusMode_CLOSEUP,          //  Camera.Parameters.FOCUS_MODE_MACRO
	PVCameraFocusMode_INFINITY,         //  Camera.Parameters.FOCUS_MODE_INFINITY
	PVCameraFocusMode_FIXED,            //  Camera.Parameters.FOCUS_MODE_FIXED
	PVCameraFocusMode_CONTINUOUS,       //  Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
	PVCameraFocusMode_EDOF,             //  Camera.Parameters.FOCUS_MODE_EDOF
	PVCameraFocusMode_UNKNOWN;

/**
 * Exact string match: "macro" gives 1 and "continuous-video" gives 4. A name outside the six, such
 * as "continuous-picture", is logged and gives 6, the UNKNOWN ordinal. Null gives -1, which
 * getAttribute and queryAll pass on unchanged.
 */
public static int indexFromAndroid(String name) {
    int index = -1;
    if(name == null)
        index = -1;
    else
    if(name.compareTo("auto") == 0)
        index = PVCameraFocusMode_AUTO.ordinal();
    else
    if(name.compareTo("macro") == 0)
        index = PVCameraFocusMode_CLOSEUP.ordinal();
    else
    if(name.compareTo("infinity") == 0)
        index = PVCameraFocusMode_INFINITY.ordinal();
    else
    if(name.compareTo("fixed") == 0)
        index = PVCameraFocusMode_FIXED.ordinal();
    else
    if(name.compareTo("continuous-video") == 0)
        index = PVCameraFocusMode_CONTINUOUS.ordinal();
    else
    if(name.compareTo("edof") == 0) {
        index = PVCameraFocusMode_EDOF.ordinal();
    } else {
        Log.w(ZPlatformCamPreviewCallback.TAG, " ******** Unknown ZPVCameraFocusModeCode.IndexFromAndroid " + name);
        index = PVCameraFocusMode_UNKNOWN.ordinal();
    } 
    return index;
}

/**
 * Maps codes 0 to 5 back to the Camera.Parameters constants. UNKNOWN (6), -1 and any other value
 * give null, and applyParameters then skips setFocusMode.
 */
public static String toAndroidName(int index)
{
	String name;
	switch(index)
	{
		case 0:
		name = android.hardware.Camera.Parameters.FOCUS_MODE_AUTO;
		break;
		case 1:
		name = android.hardware.Camera.Parameters.FOCUS_MODE_MACRO;
		break;
		case 2:
		name = android.hardware.Camera.Parameters.FOCUS_MODE_INFINITY;
		break;
		case 3:
		name = android.hardware.Camera.Parameters.FOCUS_MODE_FIXED;
		break;
		case 4:
		name = android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
		break;
		case 5:
		name = android.hardware.Camera.Parameters.FOCUS_MODE_EDOF;
		break;
		default:
		name = null;
		break;
	}
	return name;
}
}
