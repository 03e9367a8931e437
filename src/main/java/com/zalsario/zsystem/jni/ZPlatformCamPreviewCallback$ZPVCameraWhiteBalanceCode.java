/*
 * Converts white balance settings between the Android Camera.Parameters names and this enum's
 * ordinals. The ordinals are the codes that native code receives from queryAll and getAttribute
 * and passes to setParameters. indexFromAndroid reads a name reported by the camera, and
 * toAndroidName turns a stored code back into a name for applyParameters.
 */
package com.zalsario.zsystem.jni;

import android.util.Log;

public enum ZPlatformCamPreviewCallback$ZPVCameraWhiteBalanceCode {
	PVCameraWhiteBalance_AUTO,//          Camera.Parameters.WHITE_BALANCE_AUTO
	PVCameraWhiteBalance_DAYLIGHT,//      Camera.Parameters.WHITE_BALANCE_DAYLIGHT
	PVCameraWhiteBalance_FLUORESCENT,//   Camera.Parameters.WHITE_BALANCE_FLUORESCENT
	PVCameraWhiteBalance_INCANDESCENT,//  Camera.Parameters.WHITE_BALANCE_INCANDESCENT
	PVCameraWhiteBalance_TWILIGHT,//      Camera.Parameters.WHITE_BALANCE_TWILIGHT
	PVCameraWhiteBalance_SHADE,//         Camera.Parameters.WHITE_BALANCE_SHADE
	/**
	 * Matches the Android name "cloudy-daylight", not "cloudy".
	 */
	PVCameraWhiteBalance_CLOUDY,//        Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT
	PVCameraWhiteBalance_WARM_FLUORESCENT,    //Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT
	PVCameraWhiteBalance_UNKNOWN;

/**
 * Compares the whole name exactly. Example: "shade" gives 5 and "cloudy-daylight" gives 6, while
 * null gives -1. A name that is not one of the eight is logged and gives 8, the UNKNOWN ordinal,
 * so a supported list can hold several 8s.
 */
public static int indexFromAndroid(String name) {
    int index = -1;
    if(name == null)
        index = -1;
    else
    if(name.compareTo("auto") == 0)
        index = PVCameraWhiteBalance_AUTO.ordinal();
    else
    if(name.compareTo("daylight") == 0)
        index = PVCameraWhiteBalance_DAYLIGHT.ordinal();
    else
    if(name.compareTo("fluorescent") == 0)
        index = PVCameraWhiteBalance_FLUORESCENT.ordinal();
    else
    if(name.compareTo("incandescent") == 0)
        index = PVCameraWhiteBalance_INCANDESCENT.ordinal();
    else
    if(name.compareTo("twilight") == 0)
        index = PVCameraWhiteBalance_TWILIGHT.ordinal();
    else
    if(name.compareTo("shade") == 0)
        index = PVCameraWhiteBalance_SHADE.ordinal();
    else
    if(name.compareTo("cloudy-daylight") == 0)
        index = PVCameraWhiteBalance_CLOUDY.ordinal();
    else
    if(name.compareTo("warm-fluorescent") == 0) {
        index = PVCameraWhiteBalance_WARM_FLUORESCENT.ordinal();
    } else {
        Log.w(ZPlatformCamPreviewCallback.TAG, " ******** Unknown ZPVCameraWhiteBalanceCode.IndexFromAndroid " + name);
        index = PVCameraWhiteBalance_UNKNOWN.ordinal();
    }
    return index;
}

/**
 * Inverse for codes 0 to 7: toAndroidName(5) is WHITE_BALANCE_SHADE, which indexFromAndroid maps
 * back to 5. UNKNOWN (8), -1 and out-of-range codes give null, so applyParameters leaves the white
 * balance unchanged.
 */
public static String toAndroidName(int index)
{
	String name;
	switch(index)
	{
    		case 0:	
    			name = android.hardware.Camera.Parameters.WHITE_BALANCE_AUTO;
    			break;
	    	case 1:	
	    		name = android.hardware.Camera.Parameters.WHITE_BALANCE_DAYLIGHT;
	    		break;
	    	case 2:	        
	    		name = android.hardware.Camera.Parameters.WHITE_BALANCE_FLUORESCENT;
	    		break;
	    	case 3:	    
	    		name = android.hardware.Camera.Parameters.WHITE_BALANCE_INCANDESCENT;
	    		break;
	    	case 4:	        
	    		name = android.hardware.Camera.Parameters.WHITE_BALANCE_TWILIGHT;
	    		break;
	    	case 5:	        
	    		name = android.hardware.Camera.Parameters.WHITE_BALANCE_SHADE;
	    		break;
	    	case 6:	        
	    		name = android.hardware.Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT;
	    		break;
	    	case 7:	        
	    		name = android.hardware.Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT;
	    		break;
	    	default: 
	    		name = null;
	    		break;
	}
	return name;
}
}
