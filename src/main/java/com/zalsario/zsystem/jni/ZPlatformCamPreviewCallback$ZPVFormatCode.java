package com.zalsario.zsystem.jni;

public enum ZPlatformCamPreviewCallback$ZPVFormatCode {
        /**
         * The format codes exchanged with native code are not these ordinals; indexFromAndroid and
         * toAndroidFormat hold the actual numbers.
         */
        PVFormat_NV21,  //ImageFormat.NV21
    	PVFormat_NV16,  //ImageFormat.NV16
    	PVFormat_RGB565,  //ImageFormat.RGB_565
    	PVFormat_YV12,  //ImageFormat.YV12
    	PVFormat_YUY2,  //ImageFormat.YUY2
    	PVFormat_JPEG,  //ImageFormat.JPEG
    	PVFormat_UNKNOWN;  //Unknown

// Maps an android.graphics.ImageFormat value to the native format code
public static int indexFromAndroid(int i)
    {
    	int tmp;
    	// Any unlisted Android format gives 21, which toAndroidFormat maps to 0.
    	switch(i)
    	{
    		case android.graphics.ImageFormat.RGB_565: 
    			tmp = 12;
    			break;
	    	case android.graphics.ImageFormat.NV16: 
	    		tmp = 2;
	    		break;
	    	case android.graphics.ImageFormat.NV21: 
	    		tmp = 0;
	    		break;
	    	case android.graphics.ImageFormat.YUY2: 
	    		tmp = 6;
	    		break;
	    	case android.graphics.ImageFormat.JPEG: 
	    		tmp = 10;
	    		break;
	    	case android.graphics.ImageFormat.YV12: 
	    		tmp = 3;
	    		break;
			default: 
				tmp = 21; 
				break;
		}
    	return tmp;
    	
    }
    	
// Maps a native format code back to an android.graphics.ImageFormat value, 0 if unknown
public static int toAndroidFormat(int pvFormatCode)
    	{
    		int tmp;
    		// Inverse of indexFromAndroid for the six known formats. A result of 0 makes
    		// applyParameters keep the camera's current format.
    		switch (pvFormatCode) {
		    	case 0: tmp = android.graphics.ImageFormat.NV21; break;
		    	case 2: tmp = android.graphics.ImageFormat.NV16; break;
		    	case 3: tmp = android.graphics.ImageFormat.YV12; break;
		    	case 6: tmp = android.graphics.ImageFormat.YUY2; break;
		    	case 10: tmp = android.graphics.ImageFormat.JPEG; break;
		    	case 12: tmp = android.graphics.ImageFormat.RGB_565; break;
    			default: tmp = 0; break;
    		}
    		
    		return tmp;
    	}
}
