/*
 * Java side of the input bridge: it keeps the Context it was built with, and its native methods
 * carry key, touch, trackball and joystick events to native code, each returning a boolean from
 * there.
 */
package com.zalsario.zsystem.jni;

import android.content.Context;

// Z-System glue
public class ZPlatformActivityInput {
	
	protected static String logTag = "Z-System input";
	protected Context context = null; 
	
	ZPlatformActivityInput (Context context) {
		this.context = context;
	}
	
	/**
	 * Returns 0 whatever the parameter and type.
	 */
	public float query(int param, int type) {
		return 0.0f;
	}
	
    public native boolean onKeyDown (int modifiers, int deviceId, int keyCode, int repeatCount);
    public native boolean onKeyUp(int modifiers, int deviceId, int keyCode, int repeatCount, int unicodeChar);
    
	public native boolean onTouchDown(int id, int x, int y, int type, float pressure);
	public native boolean onTouchMove(int id, int x, int y, int type, float pressure);
	public native boolean onTouchUp(int id, int x, int y, int type, float pressure, int deviceIdToClear);
	
	public native boolean onTrackballMove(int id, float x, float y);
	public native boolean onJoystick(int id, float x, float y, float z, float rz, float pov_x, float pov_y);
	
}
