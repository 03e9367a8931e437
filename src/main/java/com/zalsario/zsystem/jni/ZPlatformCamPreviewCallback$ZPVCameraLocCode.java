/*
 * Turns a Camera.CameraInfo facing value into a location code. Only back and front are ever
 * produced; anything else becomes PVCameraId_UNKNOWN (6).
 */
package com.zalsario.zsystem.jni;

public enum ZPlatformCamPreviewCallback$ZPVCameraLocCode {
 PVCameraId_BACK,   //same as Camera.CameraInfo.CAMERA_FACING_BACK
 PVCameraId_FRONT, //same as Camera.CameraInfo.CAMERA_FACING_FRONT
 PVCameraId_BACK_LEFT,
 PVCameraId_BACK_RIGHT,
 PVCameraId_FRONT_LEFT,
 PVCameraId_FRONT_RIGHT,
 PVCameraId_UNKNOWN;

/**
 * Example: CAMERA_FACING_FRONT gives 1.
 */
public static int locFromFacing(int facing) {
    int loc = PVCameraId_UNKNOWN.ordinal();        
    switch(facing)
    {
     
        case android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK: 
        	loc = PVCameraId_BACK.ordinal();
        	break;
        case android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT: 
        	loc = PVCameraId_FRONT.ordinal();
        	break;
    } 
    return loc;
}

}
