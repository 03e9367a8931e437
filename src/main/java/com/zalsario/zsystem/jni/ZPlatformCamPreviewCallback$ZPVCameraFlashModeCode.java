package com.zalsario.zsystem.jni;

import android.util.Log;

public enum ZPlatformCamPreviewCallback$ZPVCameraFlashModeCode {
	PVCameraFlashMode_OFF,              //  Camera.Parameters.FLASH_MODE_OFF
	PVCameraFlashMode_ON,               //  Camera.Parameters.FLASH_MODE_ON
	PVCameraFlashMode_AUTO,             //  Camera.Parameters.FLASH_MODE_AUTO
	PVCameraFlashMode_TORCH,            //  Camera.Parameters.FLASH_MODE_TORCH
	PVCameraFlashMode_RED_EYE,          //  Camera.Parameters.FLASH_MODE_RED_EYE
	PVCameraFlashMode_UNKNOWN;

/**
 * Exact, case-sensitive match on Android flash mode strings. Null gives -1; anything else
 * unrecognised gives the UNKNOWN ordinal and logs a warning.
 */
public static int indexFromAndroid(java.lang.String s) {
    int i = -1;
    if(s == null)
        i = -1;
    else
    if(s.compareTo("off") == 0)
        i = PVCameraFlashMode_OFF.ordinal();
    else
    if(s.compareTo("on") == 0)
        i = PVCameraFlashMode_ON.ordinal();
    else
    if(s.compareTo("auto") == 0)
        i = PVCameraFlashMode_AUTO.ordinal();
    else
    if(s.compareTo("torch") == 0)
        i = PVCameraFlashMode_TORCH.ordinal();
    else
    if(s.compareTo("red-eye") == 0) {
        i = PVCameraFlashMode_RED_EYE.ordinal();
    } else {
        Log.w(ZPlatformCamPreviewCallback.TAG, (new StringBuilder(" ******** Unknown ZPVCameraFlashModeCode.IndexFromAndroid ")).append(s).toString());
        i = PVCameraFlashMode_UNKNOWN.ordinal();
    } 
    return i;
}

/**
 * Case numbers are this enum's ordinals. UNKNOWN or any other value gives null, which
 * applyParameters treats as leaving the flash mode unchanged.
 */
public static java.lang.String toAndroidName(int i)
{
	java.lang.String s;
	switch(i)
	{
		case 0:
		s = android.hardware.Camera.Parameters.FLASH_MODE_OFF;
		break;
		case 1:
		s = android.hardware.Camera.Parameters.FLASH_MODE_ON;
		break;
		case 2:
		s = android.hardware.Camera.Parameters.FLASH_MODE_AUTO;
		break;
		case 3:
		s = android.hardware.Camera.Parameters.FLASH_MODE_TORCH;
		break;
		case 4:
		s = android.hardware.Camera.Parameters.FLASH_MODE_RED_EYE;
		break;
		default:
		s = null;
		break;
	}
	return s;
}
}
