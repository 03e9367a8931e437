/*
 * Camera lifecycle states; Idle is only the starting value and is never set again.
 */
package com.zalsario.zsystem.jni;

public enum ZPlatformCamPreviewCallback$ZPVCameraState {
	PVCameraStateIdle,
	PVCameraStateOpened,
	PVCameraStateStarted,
	PVCameraStateClosed;  
}
