/*
 * Converts flash modes between Android Camera.Parameters names and this enum's ordinals, which are
 * the codes exchanged with native code.
 */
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
 * Exact, case-sensitive match on the Android names: "auto" gives 2, null gives -1, and any other
 * name is logged and gives 5, the UNKNOWN ordinal.
 */
public static int indexFromAndroid(String name) {
    int index = -1;
    if(name == null)
        index = -1;
    else
    if(name.compareTo("off") == 0)
        index = PVCameraFlashMode_OFF.ordinal();
    else
    if(name.compareTo("on") == 0)
        index = PVCameraFlashMode_ON.ordinal();
    else
    if(name.compareTo("auto") == 0)
        index = PVCameraFlashMode_AUTO.ordinal();
    else
    if(name.compareTo("torch") == 0)
        index = PVCameraFlashMode_TORCH.ordinal();
    else
    if(name.compareTo("red-eye") == 0) {
        index = PVCameraFlashMode_RED_EYE.ordinal();
    } else {
        Log.w(ZPlatformCamPreviewCallback.TAG, " ******** Unknown ZPVCameraFlashModeCode.IndexFromAndroid " + name);
        index = PVCameraFlashMode_UNKNOWN.ordinal();
    } 
    return index;
}

/**
 * Inverse for codes 0 to 4, so toAndroidName(2) gives "auto" again. The codes 5 and -1, and any
 * other value, give null, which applyParameters takes as "leave the flash mode unchanged".
 */
public static String toAndroidName(int index)
{
	String name;
	switch(index)
	{
		case 0:
		name = android.hardware.Camera.Parameters.FLASH_MODE_OFF;
		break;
		case 1:
		name = android.hardware.Camera.Parameters.FLASH_MODE_ON;
		break;
		case 2:
		name = android.hardware.Camera.Parameters.FLASH_MODE_AUTO;
		break;
		case 3:
		name = android.hardware.Camera.Parameters.FLASH_MODE_TORCH;
		break;
		case 4:
		name = android.hardware.Camera.Parameters.FLASH_MODE_RED_EYE;
		break;
		default:
		name = null;
		break;
	}
	return name;
}
}
