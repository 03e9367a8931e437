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
	 * CLOUDY pairs with the Android name "cloudy-daylight", not "cloudy".
	 */
	PVCameraWhiteBalance_CLOUDY,//        Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT
	PVCameraWhiteBalance_WARM_FLUORESCENT,    //Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT
	PVCameraWhiteBalance_UNKNOWN;

/**
 * Exact, case-sensitive match on Android white balance strings. Null gives -1; anything else
 * unrecognised gives the UNKNOWN ordinal and logs a warning. Every result except -1 is a valid
 * ordinal of this enum.
 */
public static int indexFromAndroid(java.lang.String s) {
    int i = -1;
    if(s == null)
        i = -1;
    else
    if(s.compareTo("auto") == 0)
        i = PVCameraWhiteBalance_AUTO.ordinal();
    else
    if(s.compareTo("daylight") == 0)
        i = PVCameraWhiteBalance_DAYLIGHT.ordinal();
    else
    if(s.compareTo("fluorescent") == 0)
        i = PVCameraWhiteBalance_FLUORESCENT.ordinal();
    else
    if(s.compareTo("incandescent") == 0)
        i = PVCameraWhiteBalance_INCANDESCENT.ordinal();
    else
    if(s.compareTo("twilight") == 0)
        i = PVCameraWhiteBalance_TWILIGHT.ordinal();
    else
    if(s.compareTo("shade") == 0)
        i = PVCameraWhiteBalance_SHADE.ordinal();
    else
    if(s.compareTo("cloudy-daylight") == 0)
        i = PVCameraWhiteBalance_CLOUDY.ordinal();
    else
    if(s.compareTo("warm-fluorescent") == 0) {
        i = PVCameraWhiteBalance_WARM_FLUORESCENT.ordinal();
    } else {
        Log.w(ZPlatformCamPreviewCallback.TAG, (new StringBuilder(" ******** Unknown ZPVCameraWhiteBalanceCode.IndexFromAndroid ")).append(s).toString());
        i = PVCameraWhiteBalance_UNKNOWN.ordinal();
    }
    return i;
}

/**
 * Case numbers are this enum's ordinals, 0 to 7. UNKNOWN or any other value gives null, which
 * applyParameters treats as leaving the white balance unchanged.
 */
public static java.lang.String toAndroidName(int i)
{
	java.lang.String s;
	switch(i)
	{
    		case 0:	
    			s = android.hardware.Camera.Parameters.WHITE_BALANCE_AUTO;
    			break;
	    	case 1:	
	    		s = android.hardware.Camera.Parameters.WHITE_BALANCE_DAYLIGHT;
	    		break;
	    	case 2:	        
	    		s = android.hardware.Camera.Parameters.WHITE_BALANCE_FLUORESCENT;
	    		break;
	    	case 3:	    
	    		s = android.hardware.Camera.Parameters.WHITE_BALANCE_INCANDESCENT;
	    		break;
	    	case 4:	        
	    		s = android.hardware.Camera.Parameters.WHITE_BALANCE_TWILIGHT;
	    		break;
	    	case 5:	        
	    		s = android.hardware.Camera.Parameters.WHITE_BALANCE_SHADE;
	    		break;
	    	case 6:	        
	    		s = android.hardware.Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT;
	    		break;
	    	case 7:	        
	    		s = android.hardware.Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT;
	    		break;
	    	default: 
	    		s = null;
	    		break;
	}
	return s;
}
}
