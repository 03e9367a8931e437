package com.zalsario.zsystem.jni;

import android.hardware.Camera;

public enum ZPlatformCamPreviewCallback$ZPVCameraAttributeType {
    PVCameraATTR_IMFORMAT,
    PVCameraATTR_WIDTH,
    PVCameraATTR_HEIGHT,
    PVCameraATTR_FPS_MIN,
    PVCameraATTR_FPS_MAX,
    PVCameraATTR_WHITEBALANCE,
    PVCameraATTR_FOCUS_MODE,
    PVCameraATTR_FLASH_MODE,
    PVCameraATTR_ZOOM,
    PVCameraATTR_UNKNOWN;

    /**
     * attribute is an ordinal of this enum and each case number matches it. Returns -1 for an unknown type
     * or when parameters cannot be read; a null white balance, focus or flash mode also gives -1.
     */
    public static int getAttribute(Camera camera, int attribute) 
    {
    	Camera.Parameters params = null;  
    	try {
            params = camera.getParameters();
		} catch (Exception e) {
            return -1;
		}       
        switch (attribute)
        {     
	        case 0: /*PVCameraATTR_IMFORMAT*/
	            return ZPlatformCamPreviewCallback$ZPVFormatCode.indexFromAndroid(params.getPreviewFormat());
	
	        case 1: /*PVCameraATTR_WIDTH*/
	            return params.getPreviewSize().width;
	
	        case 2: /*PVCameraATTR_HEIGHT*/
	            return params.getPreviewSize().height;
	
	        // Fps values are frames per second times 1000, as the camera reports them.
	        case 3: /*PVCameraATTR_FPS_MIN*/
	        {	int range[] = { 0, 0 };
	            params.getPreviewFpsRange(range);
	            return range[0];
	        }
	
	        case 4: /*PVCameraATTR_FPS_MAX*/
	            int fpsRange[] = {
	                0, 0
	            };
	            params.getPreviewFpsRange(fpsRange);
	            return fpsRange[fpsRange.length - 1];
	
	        case 5: /*PVCameraATTR_WHITEBALANCE*/
	            return ZPlatformCamPreviewCallback$ZPVCameraWhiteBalanceCode.indexFromAndroid(params.getWhiteBalance());
	
	        case 6: /*PVCameraATTR_FOCUS_MODE*/
	            return ZPlatformCamPreviewCallback$ZPVCameraFocusModeCode.indexFromAndroid(params.getFocusMode());
	
	        case 7: /*PVCameraATTR_FLASH_MODE*/
	            return ZPlatformCamPreviewCallback$ZPVCameraFlashModeCode.indexFromAndroid(params.getFlashMode());
	
	        case 8: /*PVCameraATTR_ZOOM*/
	            // This is the camera's zoom index, not a ratio.
	            return params.getZoom();
	
	        default:
	            return -1;
         }
     }
}
