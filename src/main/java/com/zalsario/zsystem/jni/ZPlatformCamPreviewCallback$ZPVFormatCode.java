/*
 * Translates preview formats between android.graphics.ImageFormat values and the native format
 * codes. The native codes are fixed numbers, not this enum's ordinals.
 */
package com.zalsario.zsystem.jni;

public enum ZPlatformCamPreviewCallback$ZPVFormatCode {
        PVFormat_NV21,  //ImageFormat.NV21
    	PVFormat_NV16,  //ImageFormat.NV16
    	PVFormat_RGB565,  //ImageFormat.RGB_565
    	PVFormat_YV12,  //ImageFormat.YV12
    	PVFormat_YUY2,  //ImageFormat.YUY2
    	PVFormat_JPEG,  //ImageFormat.JPEG
    	PVFormat_UNKNOWN;  //Unknown

// Maps an android.graphics.ImageFormat value to the native format code
public static int indexFromAndroid(int format)
    {
    	// Example: ImageFormat.RGB_565 gives 12 although PVFormat_RGB565 has ordinal 2, and NV21
    	// gives 0. Any format not listed gives 21.
    	int code;
    	switch(format)
    	{
    		case android.graphics.ImageFormat.RGB_565: 
    			code = 12;
    			break;
	    	case android.graphics.ImageFormat.NV16: 
	    		code = 2;
	    		break;
	    	case android.graphics.ImageFormat.NV21: 
	    		code = 0;
	    		break;
	    	case android.graphics.ImageFormat.YUY2: 
	    		code = 6;
	    		break;
	    	case android.graphics.ImageFormat.JPEG: 
	    		code = 10;
	    		break;
	    	case android.graphics.ImageFormat.YV12: 
	    		code = 3;
	    		break;
			default: 
				code = 21; 
				break;
		}
    	return code;
    	
    }
    	
// Maps a native format code back to an android.graphics.ImageFormat value, 0 if unknown
public static int toAndroidFormat(int pvFormatCode)
    	{
    		// Inverse of indexFromAndroid for its six codes. The codes 21 and -1, and any other
    		// value, give 0, which applyParameters reads as "keep the camera's current format".
    		int format;
    		switch (pvFormatCode) {
		    	case 0: format = android.graphics.ImageFormat.NV21; break;
		    	case 2: format = android.graphics.ImageFormat.NV16; break;
		    	case 3: format = android.graphics.ImageFormat.YV12; break;
		    	case 6: format = android.graphics.ImageFormat.YUY2; break;
		    	case 10: format = android.graphics.ImageFormat.JPEG; break;
		    	case 12: format = android.graphics.ImageFormat.RGB_565; break;
    			default: format = 0; break;
    		}
    		
    		return format;
    	}
}
